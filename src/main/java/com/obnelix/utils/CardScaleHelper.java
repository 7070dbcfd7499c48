/*
 * Adds scaling on top of the inherited pager snapping. Once a list is attached, a scroll listener
 * and a layout listener both call scaleChildren, which resizes each visible child by how far its
 * centre lies from the list's centre.
 */
package com.obnelix.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Card paging for a horizontal list: one card per fling, the card in the middle at full size and
 * the cards beside it smaller, scaled by their distance from the middle while scrolling.
 */
public class CardScaleHelper extends PagerSnapHelper {
    private static final float MIN_SCALE = 0.9f;

    @Nullable
    private RecyclerView mRecyclerView;

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            scaleChildren(recyclerView);
        }
    };

    private final View.OnLayoutChangeListener mLayoutListener =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scaleChildren((RecyclerView) v);

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        // Attaching the same list again returns here, so its listeners are never added twice.
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
            mRecyclerView.removeOnLayoutChangeListener(mLayoutListener);
        }
        super.attachToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(mScrollListener);
            recyclerView.addOnLayoutChangeListener(mLayoutListener);
        }
    }

    private static void scaleChildren(RecyclerView recyclerView) {
        int width = recyclerView.getWidth();
        // Before layout the width is 0, and the distance below divides by it.
        if (width == 0) {
            return;
        }
        float center = width / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            float childCenter = (child.getLeft() + child.getRight()) / 2f;
            // Distance is a fraction of the width, capped at 1. With width 1000 and a child centre
            // at 800, distance is 0.3 and scale is 1 - 0.1 * 0.3 = 0.97. A child whose centre is a
            // full width or more away gets 0.9.
            float distance = Math.min(1f, Math.abs(childCenter - center) / width);
            float scale = 1f - (1f - MIN_SCALE) * distance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
