package com.obnelix.im.location;

import java.io.Serializable;

/**
 * One row of the location search list: a place (title and address snippet), or, when current is
 * set, the row of the user's current location.
 */
public class SearchLocationPoiEntity implements Serializable {
    public String current;
    public String title;
    public String snippet;
}
