/*
 * Clips the image's drawing to a path rebuilt on every draw from the current size and type. The
 * canvas is then restored, so later drawing is not clipped. setType redraws only when the type
 * really changes.
 */
package com.obtalio.tbcommon.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView clipped to a circle (type 1) or to a rectangle with rounded corners (any other
 * type, the default).
 */
public class RoundImageView extends AppCompatImageView {

    private static final int TYPE_ROUND = 0;
    private static final int TYPE_CIRCLE = 1;

    /**
     * In dp; converted once to pixels in the constructor, so at density 3 the corners have a 24 px
     * radius.
     */
    private static final float DEFAULT_RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final float mRadius;
    private int mType = TYPE_ROUND;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = DEFAULT_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        if (mType != type) {
            mType = type;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout there is no area to build a path from, so the image is drawn without
        // clipping.
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        mClipPath.reset();
        if (mType == TYPE_CIRCLE) {
            // The circle uses the shorter side, so a 200x100 view shows a centered circle of
            // radius 50.
            mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else {
            mRect.set(0, 0, width, height);
            mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
