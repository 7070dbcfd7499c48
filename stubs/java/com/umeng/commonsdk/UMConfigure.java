// Stand-in for Umeng's common SDK (the served SDK's bytecode fails verification on the JVM host):
// there is no Umeng service here, so the consent and the settings go nowhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
    }
}
