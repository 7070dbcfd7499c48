/*
 * Carries one float score, on a CommonEntity typed with this class itself.
 */
package com.obnelix.ui.mine.card;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * 个人认证返回值
 */
public class PersonVerifyEntity extends CommonEntity<PersonVerifyEntity> {
   public float score;
}
