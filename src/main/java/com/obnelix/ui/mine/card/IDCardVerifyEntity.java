package com.obnelix.ui.mine.card;

import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.util.List;

/**
 * 身份证认证返回值
 */
public class IDCardVerifyEntity extends CommonEntity<List<IDCardVerifyEntity>> {
}
