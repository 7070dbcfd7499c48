// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Entry of the SDK. Every service is one in-process object (LocalIm) that keeps the IM state of
 * this device in memory; there is no IM server.
 */
public class NIMClient {
    /** Same as config. */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        config(context, loginInfo, options);
    }

    /** Keeps the options; a non-null loginInfo logs in with it at once (auto log-in). */
    public static void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        LocalIm.get().setOptions(options);
        if (loginInfo != null) {
            LocalIm.get().login(loginInfo);
        }
    }

    public static <T> T getService(Class<T> serviceClass) {
        LocalIm im = LocalIm.get();
        if (!serviceClass.isInstance(im)) {
            throw new IllegalArgumentException("no NIM service " + serviceClass.getName());
        }
        return serviceClass.cast(im);
    }

    public static StatusCode getStatus() {
        return LocalIm.get().getStatus();
    }
}
