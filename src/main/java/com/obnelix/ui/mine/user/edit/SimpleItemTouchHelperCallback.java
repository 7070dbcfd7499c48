/*
 * Lets a RecyclerView's items be reordered by long-press drag, passing each move to an
 * ItemTouchHelperAdapter. ItemTouchHelper first calls getMovementFlags to learn the allowed
 * directions. While the item is dragged, it then calls onMove for each step, handing over the
 * source and target positions.
 */
package com.obnelix.ui.mine.user.edit;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Set once in the constructor and used on every move.
     */
    private ItemTouchHelperAdapter mAdapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press, so no drag handle is needed.
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // 允许向四个方向拖动，不允许滑动删除
        int dragFlags = ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT
                | ItemTouchHelper.UP
                | ItemTouchHelper.DOWN;
        // The zero swipe flags allow no swipe direction, so only dragging is possible.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // getBindingAdapterPosition gives each holder's position within this adapter; it can
        // return RecyclerView.NO_POSITION while a layout is pending.
        mAdapter.onItemMove(viewHolder.getBindingAdapterPosition(), target.getBindingAdapterPosition());
        // Resets the dragged item's background to transparent on every move step.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true reports the move as done, so ItemTouchHelper treats the target position
        // as the item's new place.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDissmiss(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

}
