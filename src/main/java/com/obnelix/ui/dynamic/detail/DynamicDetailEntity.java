/*
 * Full detail of a single dynamic post, parsed from JSON into public fields. It covers content and
 * images, location, counters, the author's profile and verification status, share settings and
 * linked topics. Every counter here is a String, while age is an int.
 */
package com.obnelix.ui.dynamic.detail;

import com.obnelix.ui.square.TopicsListEntity;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class DynamicDetailEntity extends CommonEntity<DynamicDetailEntity> {
    public String id;
    public String user_id;
    public String type;
    public String category;
    public String title;
    public String content;
    public List<String> images;
    public String address;
    public String city;
    public String is_delete;
    public String comment_num;
    public String collect_num;
    public String like_num;
    public String share_num;
    public String browse_num;
    public String be_report_num;

    public String username;
    public String nickname;
    public String avatar;

    public int age;
    public String profession_name;
    public String is_like;
    public String is_collect;
    public String status;
    public String status_text;
    public String address_text;
    public String publish_time;

    /**
     * Holds the title, description and icon for sharing this post. It stays null when the response
     * has no share_config object.
     */
    public ShareConfig share_config;

    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;
    public List<TopicsListEntity> topics;
    public String new_user;

    public String type_text;

    /**
     * Serializable so that the share settings can be passed through Java serialization on their
     * own.
     */
    public static class ShareConfig implements Serializable{
        public String title;
        public String description;
        public String icon;
    }

    public static class TopicsEntity implements Serializable{
        public String id;
        public String name;
    }
}
