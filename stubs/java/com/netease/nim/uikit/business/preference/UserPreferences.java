// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.business.preference;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/** The UIKit's per-account settings. */
public class UserPreferences {
    private static final String KEY_EAR_PHONE_MODE = "KEY_EAR_PHONE_MODE";

    /** Whether voice plays through the earpiece; off unless the user turned it on. */
    public static boolean isEarPhoneModeEnable() {
        Context context = NimUIKit.getContext();
        if (context == null) {
            return false;
        }
        return context.getSharedPreferences("UIKit." + NimUIKit.getAccount(), Context.MODE_PRIVATE)
                .getBoolean(KEY_EAR_PHONE_MODE, false);
    }
}
