/*
 * Carries a single int count, zero unless assigned.
 */
package com.obnelix.ui.square;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class DynamicMessageCountEntity extends CommonEntity<DynamicMessageCountEntity> {

    public int count;
}
