/*
 * Pairs a starting index with a list of LocalMedia images; the constructor stores the list
 * reference itself, not a copy.
 */
package com.obnelix.ui.mine.user.edit;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 预览图片 对象
 */
public class ToPerviewEntity {
    public ToPerviewEntity(int index, List<LocalMedia> image) {
        this.index = index;
        this.image = image;
    }

    public int index;
    public List<LocalMedia> image;
}
