/*
 * Describes one collected post, holding dynamic_-prefixed post fields alongside user fields, with
 * CommonEntity typed to a List of this class. The counters such as dynamic_like_num are Strings
 * while age is an int. Images arrive as a list of strings, and topics as a list of nested
 * DynamicTopicsEntity records.
 */
package com.obnelix.ui.mine.post;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的收藏对象
 */
public class PostCollectEntity extends CommonEntity<List<PostCollectEntity>> {

    public String id;
    public String user_id;
    public String dynamic_content;
    public String avatar;
    public String nickname;
    public String username;
    public String address_text;
    public int age;
    public String new_user;
    public String dynamic_id;
    public String dynamic_title;
    public String created_at;
    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;
    public String province_text;
    public String dynamic_be_report_num;
    public String dynamic_browse_num;
    public String dynamic_collect_num;
    public String dynamic_comment_num;
    public String dynamic_is_collect;
    public String dynamic_is_delete;
    public String dynamic_like_num;
    public String dynamic_share_num;
    public List<String> dynamic_images;
    public List<DynamicTopicsEntity> dynamic_topics;

    /**
     * Static nested and Serializable, so a topic can be created without an outer
     * PostCollectEntity; its id is a boxed Integer and may be null.
     */
    public static class DynamicTopicsEntity implements Serializable {
        public Integer id;
        public String name;
    }

    /**
     * isExtra starts false on every new instance.
     */
    public boolean isExtra = false;

}
