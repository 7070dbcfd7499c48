package com.obtalio.tbcommon.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops to width x height pixels and rounds all four corners by radius pixels. A width or
 * height of 0 or less (a view not laid out yet) uses the target size instead.
 */
public class CropRoundTransformation extends KeyedTransformation {

    private final int width;
    private final int height;
    private final int radius;

    public CropRoundTransformation(int width, int height, int radius) {
        this.width = width;
        this.height = height;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = width > 0 ? width : outWidth;
        int h = height > 0 ? height : outHeight;
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, w, h);
        return roundCorners(pool, toTransform, cropped, w, h, 0, radius);
    }

    @Override
    String key() {
        return "CropRoundTransformation(" + width + "," + height + "," + radius + ")";
    }
}
