package com.obtalio.tbcommon.event;

/**
 * Posted on EventBus when the user logs in (true) or is logged out (false), e.g. when the server
 * reports an expired token.
 */
public class UserLoginStatusChange {
    private final boolean isLogin;

    public UserLoginStatusChange(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isLogin() {
        return isLogin;
    }
}
