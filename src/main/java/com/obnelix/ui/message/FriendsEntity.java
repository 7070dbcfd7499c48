/*
 * Friend list item: both id and user_id, names, avatar, province text, online flag and its text,
 * online_time and created_at. Its CommonEntity type argument is a list of this class.
 */
package com.obnelix.ui.message;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class FriendsEntity extends CommonEntity<List<FriendsEntity>> {

    public String id;
    public String user_id;
    public String username;
    public String nickname;
    public String avatar;
    public String province_text;
    public String is_online;
    public String is_online_text;
    public String online_time;
    public String created_at;
}
