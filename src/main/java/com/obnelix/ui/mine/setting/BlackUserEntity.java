/*
 * Describes one blocked user with profile strings and an int age, with CommonEntity typed to a
 * List of this class.
 */
package com.obnelix.ui.mine.setting;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 黑名单对象
 */
public class BlackUserEntity extends CommonEntity<List<BlackUserEntity>> {
    public String address_text;
    public int age;
    public String avatar;
    public String created_at;
    public String id;
    public String new_user;
    public String nickname;
    public String sex;
    public String sex_text;
    public String user_id;
}
