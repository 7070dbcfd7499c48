/*
 * Holds a single completion rate, kept as a String rather than a number.
 */
package com.obnelix.ui.mine;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * 个人信息完整
 */
public class UserInfoPerfectEntity extends CommonEntity<UserInfoPerfectEntity> {
    public String complete_rate; //完成率
}
