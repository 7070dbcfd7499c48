package com.obtalio.tbcommon.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * App-private storage paths. External app storage is used when mounted, internal storage
 * otherwise; neither needs a storage permission.
 */
public class FileUtils {

    /**
     * The root folder for downloaded data (city list, voice files).
     */
    public static String getRootPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The folder dirName under the app's files, created when missing.
     */
    public static File getExternalFilesDir(Context context, String dirName) {
        File dir = context.getExternalFilesDir(dirName);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirName);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The cache folder for generated files such as saved bitmaps, created when missing.
     */
    public static String getFileCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes one file. Returns false for an empty path, a missing file or a directory.
     */
    public static boolean deleteSingleFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile() && file.delete();
    }
}
