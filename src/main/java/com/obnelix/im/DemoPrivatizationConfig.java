package com.obnelix.im;

import android.content.Context;

import com.netease.nimlib.sdk.ServerAddresses;

/**
 * Private IM deployment settings. This app uses the IM cloud's own servers and the app key of the
 * SDK options, so there is no override: null and "" tell NimSDKOptionConfig to keep the defaults.
 */
public class DemoPrivatizationConfig {

    public static ServerAddresses getServerAddresses(Context context) {
        return null;
    }

    public static String getAppKey(Context context) {
        return "";
    }
}
