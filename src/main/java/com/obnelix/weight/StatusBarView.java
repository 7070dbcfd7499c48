/*
 * Empty view with no drawing or logic; its size and background come from layout attributes or
 * callers.
 */
package com.obnelix.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context) {
        super(context);
    }
}
