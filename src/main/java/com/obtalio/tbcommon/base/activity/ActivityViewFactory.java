/*
 * Passes each view inflation request to the owning activity's delegate and returns the delegate's
 * view unchanged. The form without a parent returns null, so the inflater falls back to its normal
 * way of creating that view.
 */
package com.obtalio.tbcommon.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

class ActivityViewFactory implements LayoutInflater.Factory2 {

    final BaseActivity activity;

    ActivityViewFactory(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View superObject = activity.getDelegate().createView(parent, name, context, attrs);
        if (superObject != null && superObject instanceof TextView) {
            // TextView is returned unchanged
        }
        return superObject;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return null;
    }
}
