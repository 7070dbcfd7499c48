package com.obnelix.im;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.obnelix.utils.CacheDataUtils;

/**
 * What the IM code needs app-wide: the application context, the logged-in IM account and the
 * notification settings given to the SDK.
 */
public class DemoCache {

    private static Context context;

    private static StatusBarNotificationConfig notificationConfig;

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The IM account of the logged-in user, or null when nobody is logged in.
     */
    public static String getAccount() {
        YunxinLoginInfo info = CacheDataUtils.INSTANCE.getImLoginInfo();
        return info == null ? null : info.getAccount();
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }
}
