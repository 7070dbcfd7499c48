/*
 * Login response payload, parsed into public fields: the session token, a separate wyyx_token,
 * account identifiers, a type string and a numeric self flag.
 */
package com.obnelix.ui.account.entity;

import com.obtalio.tbcommon.base.entity.CommonEntity;

public class PasswordLoginEntity extends CommonEntity<PasswordLoginEntity> {
    public String type;
    public String token;
    public String wyyx_token;
    public String accid;
    public String unionid;
    public int self;
}
