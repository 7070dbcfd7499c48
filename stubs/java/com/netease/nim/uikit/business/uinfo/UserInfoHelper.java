// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.api.wrapper.NimUserInfoProvider;
import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public class UserInfoHelper {
    /** The name in the account's IM profile (from SDKOptions.userInfoProvider), else the account. */
    public static String getUserDisplayName(String account) {
        UserInfoProvider provider = LocalIm.get().getUserInfoProvider();
        if (provider == null) {
            provider = new NimUserInfoProvider(null);
        }
        UserInfo info = provider.getUserInfo(account);
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : account;
    }
}
