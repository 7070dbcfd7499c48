/*
 * One membership level with display text, images and a list of privileges; each privilege carries
 * an IconEntity holding three strings, level_1 to level_3.
 */
package com.obnelix.ui.vip;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class VipLevelPrivilegeEntity extends CommonEntity<List<VipLevelPrivilegeEntity>> {

    public String id;
    public String name;
    public String description;
    public String privilege_count;
    public String backgorup_image;
    public String avatar_mark;
    public String subtitle;
    public String note;
    public String icon;
    public String desciption;
    public String note_image;
    public List<PrivilegesEntity> privileges;
    /**
     * swiper is a single string, not a list.
     */
    public String swiper;

    public static class PrivilegesEntity implements Serializable {

        public String id;
        public String name;
        public IconEntity icon;

        /**
         * Static and Serializable like PrivilegesEntity; reach it as
         * VipLevelPrivilegeEntity.PrivilegesEntity.IconEntity.
         */
        public static class IconEntity implements Serializable {

            public String level_1;
            public String level_2;
            public String level_3;
        }
    }
}
