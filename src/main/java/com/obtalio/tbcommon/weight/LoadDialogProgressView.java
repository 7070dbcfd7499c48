/*
 * Draws a faint full ring with a brighter 270-degree arc over it. The arc's start angle follows
 * the time since spin() began, so the arc turns once per second. onSizeChanged fits the ring into
 * the largest centered square inside the padding.
 */
package com.obtalio.tbcommon.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc. spin() starts the rotation and stopSpinning() stops it; the arc is drawn only
 * while spinning. Each frame is requested from onDraw, so a hidden or detached view costs nothing.
 */
public class LoadDialogProgressView extends View {

    /**
     * Length of one full turn; with 250 ms elapsed, the arc has turned 90 degrees.
     */
    private static final long ROUND_MILLIS = 1000;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    private boolean isSpinning = false;
    private long mStartTime;

    public LoadDialogProgressView(Context context) {
        this(context, null);
    }

    public LoadDialogProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadDialogProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float barWidth = 3 * getResources().getDisplayMetrics().density;
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setStrokeWidth(barWidth);
        mBarPaint.setColor(0xFF15AACA);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(barWidth);
        mRimPaint.setColor(Color.argb(0x33, 0x15, 0xAA, 0xCA));
    }

    public void spin() {
        // A repeated call keeps the first start time, so calling spin() while already spinning
        // does not make the arc jump back.
        if (!isSpinning) {
            isSpinning = true;
            mStartTime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    public void stopSpinning() {
        isSpinning = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the stroke is inset because the stroke is centered on the oval and would otherwise
        // spill past the square. For a 100x80 view with no padding and a 6 px stroke, size is 80,
        // left is 10, and the bounds become 13 to 87 across and 3 to 77 down.
        float inset = mBarPaint.getStrokeWidth() / 2f;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSpinning) {
            return;
        }
        long elapsed = (SystemClock.uptimeMillis() - mStartTime) % ROUND_MILLIS;
        // Subtracting 90 degrees puts elapsed 0 at the top of the circle, since Canvas angle 0
        // points right.
        float startAngle = 360f * elapsed / ROUND_MILLIS - 90f;
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        canvas.drawArc(mBounds, startAngle, SWEEP_ANGLE, false, mBarPaint);
        postInvalidateOnAnimation();
    }
}
