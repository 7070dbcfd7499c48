/*
 * Comment entry for a dynamic post. Because CommonEntity is parameterised with a List of this
 * class, one response carries many comments. Each comment holds its author, counters, status texts
 * and a nested list of replies, and the replies add who they answer.
 */
package com.obnelix.ui.dynamic.detail;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class DynamicCommentEntity extends CommonEntity<List<DynamicCommentEntity>> {
    public String id;
    public String user_id;
    public String dynamic_id;
    public String parent_id;
    public String is_delete;
    public String content;
    public String created_at;

    public String dynamic_title;
    public String dynamic_content;
    public List<String> dynamic_images;

    /**
     * like_num is an int while reply_num stays a String, so any arithmetic on reply counts has to
     * parse it first.
     */
    public int like_num;
    public String reply_num;

    public String username;
    public String nickname;
    public String avatar;

    public String is_author;
    public String is_like;
    public String status;
    public String status_text;

    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;

    public List<RepliesEntity> replies;
    public String new_user;

    /**
     * This is the only boolean field. It is false after parsing unless the JSON sends an isExpand
     * key, and callers can change it locally.
     */
    public boolean isExpand;

    /**
     * Replies are Serializable, so a reply can go through Java serialization, for example as an
     * Intent extra. Besides fields that mirror the parent comment, they add the reply_to_user_*
     * group, which identifies the user being answered.
     */
    public static class RepliesEntity implements Serializable{
        public String id;
        public String user_id;
        public String dynamic_id;
        public String parent_id;
        public String content;
        public String created_at;

        public String is_like;
        public int like_num;
        public String reply_num;
        public String status;
        public String status_text;
        public String is_delete;
        public String is_author;

        public String dynamic_title;
        public String dynamic_content;
        public List<String> dynamic_images;

        public String reply_to_user_nickname;
        public String reply_to_user_id;
        public String reply_to_user_username;
        public String reply_to_user_avatar;

        public String nickname;
        public String username;
        public String avatar;

        public String identity_status;
        public String identity_status_text;
        public String information_status;
        public String information_status_text;
    }
}
