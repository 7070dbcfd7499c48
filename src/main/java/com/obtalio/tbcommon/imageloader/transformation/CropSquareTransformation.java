package com.obtalio.tbcommon.imageloader.transformation;

/**
 * Center-crops to a size x size pixel square and rounds all four corners by radius pixels.
 */
public class CropSquareTransformation extends CropModeSquareTransformation {

    public CropSquareTransformation(int size, int radius) {
        super(size, radius, 0);
    }
}
