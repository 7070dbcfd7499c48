// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;

public interface AuthService {
    /** Succeeds when account and token are non-empty, else fails with code 302. */
    InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
