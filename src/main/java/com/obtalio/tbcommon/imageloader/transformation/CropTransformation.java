package com.obtalio.tbcommon.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.obtalio.tbcommon.utils.BitmapUtils;

/**
 * Brings the image to width x height pixels, then rounds the corners chosen by mode (the modes of
 * BitmapUtils.crop: 0 all, 1 top, 2 left, 3 right, 4 bottom, 5-8 one corner) by radius pixels.
 * With centerCrop the image keeps its proportions and is cropped; without, it is stretched.
 */
public class CropTransformation extends KeyedTransformation {

    private final int width;
    private final int height;
    private final int radius;
    private final int mode;
    private final boolean centerCrop;

    public CropTransformation(int width, int height, int radius, int mode, boolean centerCrop) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.mode = cornerMode(mode);
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = width > 0 ? width : outWidth;
        int h = height > 0 ? height : outHeight;
        Bitmap sized = centerCrop
                ? TransformationUtils.centerCrop(pool, toTransform, w, h)
                : BitmapUtils.resizeBitmap(toTransform, w, h);
        return roundCorners(pool, toTransform, sized, w, h, mode, radius);
    }

    @Override
    String key() {
        return "CropTransformation(" + width + "," + height + "," + radius + "," + mode + "," + centerCrop + ")";
    }
}
