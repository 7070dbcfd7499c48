/*
 * Keeps one banner row's image view, found by the ivImg id and cast to AppCompatImageView once,
 * when the holder is created.
 */
package com.obnelix.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.obnelix.R;

public class BannerImageHolder extends RecyclerView.ViewHolder {
    public AppCompatImageView imageView;

    public BannerImageHolder(View view) {
        super(view);
        this.imageView = (AppCompatImageView) view.findViewById(R.id.ivImg);
    }
}
