// Stand-in for the XXPermissions library (com.hjq.permissions, not served by any registry): only the members this app calls.
package com.hjq.permissions;

public final class Permission {
    private Permission() {
    }

    /** A special permission: granted in the system settings, not by a runtime dialog. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
}
