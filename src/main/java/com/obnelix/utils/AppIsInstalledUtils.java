package com.obnelix.utils;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Whether the app behind a share platform is installed, as the share SDK tells it (see
 * AccountNewActivity).
 */
public class AppIsInstalledUtils {

    public static boolean isInstalled(Activity activity, SHARE_MEDIA platform) {
        return UMShareAPI.get(activity).isInstall(activity, platform);
    }
}
