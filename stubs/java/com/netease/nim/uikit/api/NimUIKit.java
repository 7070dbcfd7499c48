// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.local.LocalIm;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public final class NimUIKit {
    private static Context context;

    private NimUIKit() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** Logs in to the IM; the callback runs on the main thread (code 302 when account or token is empty). */
    public static void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
    }

    /** The logged-in IM account, or null. */
    public static String getAccount() {
        return LocalIm.get().getAccount();
    }

    /** Messages whose attachment is of attachClass are shown by viewHolderClass (constructor (BaseMultiItemFetchLoadAdapter)). */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachClass,
                                                 Class<? extends MsgViewHolderBase> viewHolderClass) {
        MsgViewHolderFactory.register(attachClass, viewHolderClass);
    }
}
