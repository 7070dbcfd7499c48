// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Map;

public interface UserService {
    /** Stores the fields as the logged-in account's profile. */
    InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields);

    /** The profile last stored for account, or null. */
    NimUserInfo getUserInfo(String account);
}
