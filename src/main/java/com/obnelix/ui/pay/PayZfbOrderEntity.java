/*
 * Carries a single string field, pay_json, as its whole payload.
 */
package com.obnelix.ui.pay;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class PayZfbOrderEntity extends CommonEntity<PayZfbOrderEntity>{
    public String pay_json;
}
