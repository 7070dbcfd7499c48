/*
 * Implements MultiItemEntity with no fields of its own.
 */
package com.obnelix.ui.mine.look;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 我喜欢的Item第一级
 */
public class MyLikeEntity implements MultiItemEntity {

    /**
     * Always reports item type 0, so every instance maps to the same view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
