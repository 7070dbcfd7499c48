/*
 * Holds five public string fields for one customer-service contact, on a CommonEntity typed with
 * this same class.
 */
package com.obnelix.ui.mine;

import com.obtalio.tbcommon.base.entity.CommonEntity;

/**
 * 客服对象
 */
public class CustomerServiceEntity extends CommonEntity<CustomerServiceEntity> {
    public String avatar;
    public String email;
    public String nickname;
    public String user_id;
    public String username;
}
