// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner 2.1.x, not served by any registry): only the members this app calls.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** One page of the banner. The banner calls initView once, right after createHolder. */
public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }

    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
