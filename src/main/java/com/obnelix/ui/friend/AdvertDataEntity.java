/*
 * Advert item with a type, a url and an image; its CommonEntity type argument is a list of itself.
 */
package com.obnelix.ui.friend;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class AdvertDataEntity extends CommonEntity<List<AdvertDataEntity>> {
    public String type;
    public String url;
    public String image;
}
