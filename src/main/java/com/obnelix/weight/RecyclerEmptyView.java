/*
 * Shows an empty-list placeholder, a picture with a description, inflated from a layout and added
 * as this view's child. Every constructor reaches initView through the four-argument one. Only the
 * (context, id, str) constructor sets content, calling setData after the chain returns so the
 * child views already exist. Views built from XML keep the layout's default picture and text.
 */
package com.obnelix.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelix.R;

public class RecyclerEmptyView extends LinearLayout {

    private ImageView mIvPic;
    private TextView mTvDesc;

    public RecyclerEmptyView(Context context, int id, String str) {
        this(context);
        setData(id, str);
    }

    public RecyclerEmptyView(Context context) {
        this(context, null);
    }

    public RecyclerEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecyclerEmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_empty_view, null, false);
        mIvPic = view.findViewById(R.id.mIvPic);
        mTvDesc = view.findViewById(R.id.mTvDesc);
        addView(view);
    }

    /**
     * Private, so the picture and text can only be set once, at construction; id must be a
     * drawable resource.
     */
    private void setData(int id, String str) {
        mIvPic.setImageResource(id);
        mTvDesc.setText(str);
    }
}
