/*
 * Carries one string field, order_no, as its whole payload.
 */
package com.obnelix.ui.vip;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class BuyVipOrderEntity extends CommonEntity<BuyVipOrderEntity> {
    public String order_no;
}
