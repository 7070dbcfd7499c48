package com.obtalio.tbcommon.imageloader.transformation;

/**
 * Center-crops to width x height pixels and rounds all four corners by radius pixels. A width or
 * height of 0 or less (a view not laid out yet) uses the target size instead.
 */
public class CropRoundTransformation extends CropTransformation {

    public CropRoundTransformation(int width, int height, int radius) {
        super(width, height, radius, 0, true);
    }
}
