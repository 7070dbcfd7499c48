package com.obtalio.tbcommon.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops to a size x size pixel square and rounds all four corners by radius pixels.
 */
public class CropSquareTransformation extends KeyedTransformation {

    private final int size;
    private final int radius;

    public CropSquareTransformation(int size, int radius) {
        this.size = size;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int edge = size > 0 ? size : Math.min(outWidth, outHeight);
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, edge, edge);
        return roundCorners(pool, toTransform, cropped, edge, edge, 0, radius);
    }

    @Override
    String key() {
        return "CropSquareTransformation(" + size + "," + radius + ")";
    }
}
