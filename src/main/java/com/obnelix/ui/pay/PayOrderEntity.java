package com.obnelix.ui.pay;

import com.google.gson.annotations.SerializedName;
import com.obtalio.tbcommon.base.entity.CommonEntity;

import java.io.Serializable;

/**
 * A WeChat pay order (POST pay/initiatePay with payment_type "2"): pay_json holds the fields of the
 * WeChat PayReq. Compare PayZfbOrderEntity, where pay_json is the Alipay order string.
 */
public class PayOrderEntity extends CommonEntity<PayOrderEntity> {

    public PayJsonEntity pay_json;

    public static class PayJsonEntity implements Serializable {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * "package" is a Java keyword, so the field takes another name.
         */
        @SerializedName("package")
        public String packageX;
        public String sign;
    }
}
