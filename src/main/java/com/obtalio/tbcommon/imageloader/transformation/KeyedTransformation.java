package com.obtalio.tbcommon.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obtalio.tbcommon.utils.BitmapUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Cache identity for the crop transformations: two instances are equal when their class and
 * parameters, written into key(), are equal.
 */
abstract class KeyedTransformation extends BitmapTransformation {

    abstract String key();

    /**
     * BitmapUtils.crop knows the corner modes 0 to 8; any other value rounds all corners.
     */
    static int cornerMode(int mode) {
        return mode < 0 || mode > 8 ? 0 : mode;
    }

    /**
     * Rounds the corners of sized (already width x height) into a new bitmap, and gives sized back
     * to the pool unless it is the source bitmap, which Glide still owns.
     */
    static Bitmap roundCorners(BitmapPool pool, Bitmap source, Bitmap sized, int width, int height, int mode, int radius) {
        Bitmap result = BitmapUtils.crop(width, height, mode, radius, sized);
        if (sized != source) {
            pool.put(sized);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((KeyedTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
    }
}
