package com.obtalio.tbcommon.base.entity;

import java.io.Serializable;

/**
 * The response envelope {"code": "...", "msg": "..."}. The server answers "200" on success; any
 * other code is a business failure whose msg is shown to the user.
 */
public class BaseEntity implements Serializable {

    private static final String SUCCESS_CODE = "200";

    public String code;

    public String msg;

    public boolean isReqSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
