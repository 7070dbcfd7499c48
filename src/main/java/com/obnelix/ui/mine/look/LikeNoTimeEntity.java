/*
 * Describes one person in a like list, holding profile strings plus an int count, a boolean isShow
 * and its own time field.
 */
package com.obnelix.ui.mine.look;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 喜欢我的 中 的 人员
 */
public class LikeNoTimeEntity extends CommonEntity<List<LikeNoTimeEntity>> {
    public String address_text;
    public String age;
    public String avatar;
    public int count;
    public String id;
    /**
     * isShow is the only boolean here and starts false until it is set.
     */
    public boolean isShow;
    public String like_status;
    public String new_user;
    public String nickname;
    public String province_text;
    public String sex;
    public String sex_text;
    public String time;
    public String user_id;
}
