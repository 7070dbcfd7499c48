package com.obtalio.tbcommon.imageloader.transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Center-crops to a size x size pixel square and rounds only the corners chosen by mode, for
 * image grids: 0 all, 1 top, 2 left, 3 right, 4 bottom, 5 top-left, 6 top-right, 7 bottom-left,
 * 8 bottom-right (the modes of BitmapUtils.crop).
 */
public class CropModeSquareTransformation extends KeyedTransformation {

    private final int size;
    private final int radius;
    private final int mode;

    public CropModeSquareTransformation(int size, int radius, int mode) {
        this.size = size;
        this.radius = radius;
        this.mode = cornerMode(mode);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int edge = size > 0 ? size : Math.min(outWidth, outHeight);
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, edge, edge);
        return roundCorners(pool, toTransform, cropped, edge, edge, mode, radius);
    }

    @Override
    String key() {
        return "CropModeSquareTransformation(" + size + "," + radius + "," + mode + ")";
    }
}
