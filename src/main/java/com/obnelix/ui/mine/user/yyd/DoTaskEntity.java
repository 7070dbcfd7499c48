/*
 * Carries one int, yyd, and is typed against itself as a single record.
 */
package com.obnelix.ui.mine.user.yyd;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class DoTaskEntity extends CommonEntity<DoTaskEntity>{

    public int yyd;
}
