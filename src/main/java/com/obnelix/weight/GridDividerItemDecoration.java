package com.obnelix.weight;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid (GridLayoutManager) of pictures: a gap of spaceWidth between the columns, and
 * at the outer left and right edges too when edgeSpace is set; a gap of bottomHeight below each
 * row except the last (unless lastRowSpace); firstRowTop above the first row. The gaps stay
 * unpainted (every caller passes color 0).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceWidth;
    private final boolean mEdgeSpace;
    private final boolean mLastRowSpace;
    private final int mFirstRowTop;
    private int mBottomHeight;

    public GridDividerItemDecoration(Context context, int spaceWidth, int color, boolean edgeSpace, boolean lastRowSpace, int firstRowTop) {
        mSpaceWidth = spaceWidth;
        mEdgeSpace = edgeSpace;
        mLastRowSpace = lastRowSpace;
        mFirstRowTop = firstRowTop;
        mBottomHeight = spaceWidth;
    }

    /**
     * The gap below each row, in px (it defaults to spaceWidth).
     */
    public void setmBottomHeight(int bottomHeight) {
        mBottomHeight = bottomHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        int column = position % spanCount;
        // Every item gives up the same width, so the columns stay equal.
        if (mEdgeSpace) {
            outRect.left = mSpaceWidth - column * mSpaceWidth / spanCount;
            outRect.right = (column + 1) * mSpaceWidth / spanCount;
        } else {
            outRect.left = column * mSpaceWidth / spanCount;
            outRect.right = mSpaceWidth - (column + 1) * mSpaceWidth / spanCount;
        }
        int row = position / spanCount;
        int lastRow = (itemCount - 1) / spanCount;
        outRect.top = row == 0 ? mFirstRowTop : 0;
        outRect.bottom = row < lastRow || mLastRowSpace ? mBottomHeight : 0;
    }

    private static int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }
}
