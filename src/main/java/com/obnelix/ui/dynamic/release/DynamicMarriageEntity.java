/*
 * Holds one keyed form entry: its type, its text value and a list of images.
 */
package com.obnelix.ui.dynamic.release;

import java.util.List;

public class DynamicMarriageEntity {
    public String key;
    public String type;
    public String value;
    public List<String> images;
}
