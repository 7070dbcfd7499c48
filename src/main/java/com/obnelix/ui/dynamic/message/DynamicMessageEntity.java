/*
 * One message about activity on a dynamic post. Because CommonEntity is parameterised with a List
 * of this class, a response yields a list of messages. Each message references the post, the
 * comment and its parent content, and carries the acting user's profile and verification fields.
 */
package com.obnelix.ui.dynamic.message;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;
import java.util.List;

public class DynamicMessageEntity extends CommonEntity<List<DynamicMessageEntity>> {
    public String id;
    public String title;
    public String content;
    public String dynamic_id;
    public String type;
    public String status;
    public String dynamic_title;
    public String dynamic_content;
    public String dynamic_comment_id;
    public String dynamic_comment_content;
    public String dynamic_comment_pcontent;
    public String is_mycomment;
    public CommentEntity comment;
    public String user_id;
    public String username;
    public String nickname;
    public String avatar;
    public String status_text;
    public String type_text;
    public String created_at;

    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;
    public String new_user;

    /**
     * Holds the like state plus the parent and reply ids of the comment the message refers to.
     */
    public static class CommentEntity implements Serializable {
        public String is_like;
        public String parent_id;
        public String reply_id;
    }
}
