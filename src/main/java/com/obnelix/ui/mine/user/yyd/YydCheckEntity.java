/*
 * Carries a single boolean flag, which is false unless assigned.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class YydCheckEntity extends CommonEntity<YydCheckEntity> {
    public boolean flag;
}
