// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A RecyclerView adapter over a list of items of several view types. */
public abstract class BaseMultiItemFetchLoadAdapter<T, K extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<K> {
    protected final List<T> data;

    public BaseMultiItemFetchLoadAdapter(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
