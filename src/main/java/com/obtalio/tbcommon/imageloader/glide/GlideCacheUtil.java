package com.obtalio.tbcommon.imageloader.glide;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Glide cache helpers.
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    private GlideCacheUtil() {
    }

    public static synchronized GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * Frees Glide's memory cache. Glide only allows this on the main thread; elsewhere it does
     * nothing.
     */
    public void clearImageMemoryCache(Context context) {
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }
}
