package com.obtalio.tbcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalio.tbcommon.CommonApplication;

/**
 * Key-value storage in one SharedPreferences file of the application. Writes use apply(), so they
 * are visible to reads at once and reach the disk in the background.
 */
public class SPUtils {

    private static final String SP_NAME = "tb_common_sp";

    private static final String KEY_APPLY_SKIN_NAME = "apply_app_skin_name";

    private static SharedPreferences getSp() {
        return CommonApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void saveString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    /**
     * Never returns null: a missing or null value gives defValue, and a null defValue gives "".
     */
    public static String getString(String key, String defValue) {
        String value = getSp().getString(key, defValue);
        if (value == null) {
            return defValue == null ? "" : defValue;
        }
        return value;
    }

    public static void saveLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public static void saveInt(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    /**
     * The name of the skin in use; "" is the built-in default skin.
     */
    public static String getApplyAppSkinName() {
        return getString(KEY_APPLY_SKIN_NAME, "");
    }

    public static void saveApplySkinName(String skinName) {
        saveString(KEY_APPLY_SKIN_NAME, skinName);
    }
}
