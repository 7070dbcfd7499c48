package com.obnelix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Whether the app behind a share platform is installed, asked of the PackageManager. (From Android
 * 11 on, the manifest must list these packages under queries to see them.)
 */
public class AppIsInstalledUtils {

    private static final String PACKAGE_WECHAT = "com.tencent.mm";
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WEIBO = "com.sina.weibo";

    public static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        String packageName = getPackageName(platform);
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * null for a platform this app does not share to.
     */
    private static String getPackageName(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return PACKAGE_WECHAT;
        } else if (platform == SHARE_MEDIA.QQ) {
            return PACKAGE_QQ;
        } else if (platform == SHARE_MEDIA.SINA) {
            return PACKAGE_WEIBO;
        }
        return null;
    }
}
