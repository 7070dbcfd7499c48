/*
 * Holds one entrance image and a list of banners, each banner with type, image and url strings.
 */
package com.obnelix.ui.square;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class PersonalsImageEntity extends CommonEntity<PersonalsImageEntity> {

    public EntranceEntity entrance;
    public List<BannerEntity> banner;

    /**
     * Static nested and Serializable, so instances exist without an outer object and can be
     * serialized on their own.
     */
    public static class EntranceEntity implements Serializable {

        public String image;

    }

    public static class BannerEntity implements Serializable {

        public String type;
        public String image;
        public String url;

    }
}
