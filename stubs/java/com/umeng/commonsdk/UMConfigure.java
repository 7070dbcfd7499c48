// Stand-in for Umeng's common SDK (the served SDK's bytecode fails verification on the JVM host):
// keeps the consent and the settings; there is no Umeng service here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean policyGranted;
    private static String appKey;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
    }

    public static boolean isInit() {
        return policyGranted && appKey != null;
    }
}
