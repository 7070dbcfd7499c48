package com.obnelix.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One card of the flip clock of the home list (hours, minutes or seconds). The adapter's
 * FriendHomeAdapter.start(hour, minute, second) takes three of them; nothing is drawn by the
 * card itself, its content comes from its layout.
 */
public class FlipLayout extends FrameLayout {

    public FlipLayout(Context context) {
        super(context);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
