/*
 * Draws a light grey 270° track and, over it, a gradient arc whose sweep grows with the value,
 * with the value's text centred inside. setCurrentValues clamps the value and asks for a redraw.
 * onSizeChanged derives the square arc bounds, the gradient shader and the text size from the
 * view's size, so onDraw relies on a size change having happened first.
 */
package com.obnelix.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A 270° arc that fills with a colour gradient up to the current value (0..100), with the value
 * as "n%" in its middle: the completion of the user's profile.
 */
public class ColorArcProgressBar extends View {

    /**
     * Canvas angles run clockwise from three o'clock, so 135° is lower left and 135 + 270 = 405°,
     * that is 45°, is lower right, leaving the open gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int MAX_VALUES = 100;
    /**
     * The first colour is repeated at the end so the sweep gradient meets itself at 0°/360°
     * without a visible seam.
     */
    private static final int[] COLORS = {Color.parseColor("#FF8A9B"), Color.parseColor("#FF4D6A"), Color.parseColor("#FF8A9B")};

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mCurrentValues;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(stroke);
        mBackgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackgroundPaint.setColor(Color.parseColor("#F0F0F0"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setFakeBoldText(true);
    }

    /**
     * The value to show, 0..100 (values outside are clamped).
     */
    public void setCurrentValues(int currentValues) {
        mCurrentValues = Math.max(0, Math.min(MAX_VALUES, currentValues));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rect is inset by half the stroke so the stroke stays inside the padded square, e.g.
        // a 200×150 view with no padding and a 24px stroke gives size 150, left 25, top 0 and the
        // rect (37, 12, 163, 138).
        float half = mBackgroundPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        mArcRect.set(left + half, top + half, left + size - half, top + size - half);
        SweepGradient gradient = new SweepGradient(mArcRect.centerX(), mArcRect.centerY(), COLORS, null);
        mProgressPaint.setShader(gradient);
        mTextPaint.setTextSize(size / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mBackgroundPaint);
        // At 0 only the track is drawn.
        if (mCurrentValues > 0) {
            // The float angle keeps the sweep exact, e.g. a value of 40 sweeps 270 × 40 / 100 =
            // 108°.
            canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * mCurrentValues / MAX_VALUES, false, mProgressPaint);
        }
        // Ascent is negative, so this shifts the baseline to put the text's middle on the centre,
        // e.g. ascent -30 and descent 8 give centreY + 11.
        float textY = mArcRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mCurrentValues + "%", mArcRect.centerX(), textY, mTextPaint);
    }
}
