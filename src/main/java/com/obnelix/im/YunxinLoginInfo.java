package com.obnelix.im;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * The IM (云信) account and token the server gave at log-in. It is filled field by field and kept
 * in CacheDataUtils, and it is handed to NimUIKit.login as the LoginInfo it extends.
 */
public class YunxinLoginInfo extends LoginInfo {
    private String account;
    private String token;

    public YunxinLoginInfo() {
        super(null, null);
    }

    @Override
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
