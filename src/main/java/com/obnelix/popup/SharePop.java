/*
 * Builds a popup window whose content is the dynamic-detail share layout; callers must use the
 * static factory because the constructor is private.
 */
package com.obnelix.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obnelix.R;

public class SharePop extends PopupWindow {

    private SharePop(Context context) {
        this.context = context;
        initView(context);
    }

    public static SharePop create(Context context) {
        return new SharePop(context);
    }

    Context context;

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A null root with attachToRoot false means no parent applies layout params to the
        // inflated root here.
        View view = inflater.inflate(R.layout.popup_dynamic_detail_share, null, false);
        setContentView(view);
    }
}
