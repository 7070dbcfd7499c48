/*
 * One matched user profile with identity, contact, education, location and online state, every
 * field a string; the type argument is a list of such profiles.
 */
package com.obnelix.ui.vip;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

public class FilterMatchingEntity extends CommonEntity<List<FilterMatchingEntity>> {

    public String id;
    public String identity_status;
    public String salary;
    public String height;
    public String username;
    public String nickname;
    public String avatar;
    /**
     * Several values come paired with a _text companion, such as sex with sex_text and is_online
     * with is_online_text, so both forms are held side by side.
     */
    public String sex;
    public String birthday;
    public String tel;
    public String mobile;
    public String email;
    public String age;
    public String sex_text;
    public String constellation_name;
    public String constellation_icon;
    public String identity_status_text;
    public String profession_name;
    public String education_status;
    public String education_status_text;
    public String education_name;
    public String address_text;
    public String frontimage;
    public String is_online;
    public String is_online_text;
    public String province_text;
}
