/*
 * Response payload carrying one integer that reports whether basic profile setup is complete.
 */
package com.obnelix.ui.account.entity;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class UserSetStepEntity extends CommonEntity<UserSetStepEntity> {
    public int info_step;   //基本信息引导 0-未完善 1-完善
}
