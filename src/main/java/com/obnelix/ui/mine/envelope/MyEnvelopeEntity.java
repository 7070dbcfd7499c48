/*
 * Describes one envelope entry, with CommonEntity typed to a List of this class. Every field is a
 * String, including flags such as is_reply, and each status field (identity_status,
 * information_status, status) has a matching _text field.
 */
package com.obnelix.ui.mine.envelope;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 我的信封对象
 */
public class MyEnvelopeEntity extends CommonEntity<List<MyEnvelopeEntity>> {
    public String avatar;
    public String content;
    public String created_at;
    public String id;
    public String identity_status;
    public String identity_status_text;
    public String information_status;
    public String information_status_text;
    public String is_reply;
    public String new_user;
    public String nickname;
    public String status;
    public String status_text;
    public String user_id;
    public String username;
}
