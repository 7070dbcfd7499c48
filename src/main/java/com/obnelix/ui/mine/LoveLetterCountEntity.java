/*
 * Carries one integer count, on a CommonEntity typed with this class itself.
 */
package com.obnelix.ui.mine;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class LoveLetterCountEntity extends CommonEntity<LoveLetterCountEntity> {
    public int count;
}
