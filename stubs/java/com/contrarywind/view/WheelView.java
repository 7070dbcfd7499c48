// Stand-in for the WheelView library (com.contrarywind wheelview 4.1.x, not served by any registry): only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel of the adapter's items (their toString()). The item on the centre line is the
 * current one. Dragging and flinging turn the wheel; when it comes to rest it settles on an item
 * and tells the OnItemSelectedListener. Tapping an item above or below the centre turns to it.
 */
public class WheelView extends View {
    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    private static final int VISIBLE_ITEMS = 7;
    private static final float LINE_SPACING = 1.8f;
    private static final int SNAP_DURATION = 250;

    private static final int IDLE = 0;
    private static final int DRAG = 1;
    private static final int FLING = 2;
    private static final int SNAP = 3;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int textColorCenter = 0xFF2A2A2A;
    private int textColorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private DividerType dividerType = DividerType.FILL;
    private String label;
    private boolean cyclic = true;
    private boolean alphaGradient;

    /** Position of the wheel in items: 0 puts item 0 on the centre line. */
    private float position;
    private int state = IDLE;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean moved;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float h = itemHeight();
            if (scroller.computeScrollOffset()) {
                position = clamp(scroller.getCurrY() / h);
                invalidate();
                postOnAnimation(this);
            } else if (state == FLING) {
                snapTo(Math.round(position));
            } else if (state == SNAP) {
                position = clamp(Math.round(position));
                state = IDLE;
                invalidate();
                notifySelected();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(20f);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** New items start from the first one. */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        stop();
        position = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(position);
        return cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    public void setCurrentItem(int currentItem) {
        stop();
        position = clamp(currentItem);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setTextColorCenter(int color) {
        textColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        textColorOut = color;
        invalidate();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Shown after the centre item, e.g. "年". */
    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Size in dp. */
    public final void setTextSize(float size) {
        if (size > 0) {
            textPaint.setTextSize(getResources().getDisplayMetrics().density * size);
            requestLayout();
            invalidate();
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        position = clamp(position);
        invalidate();
    }

    /** Items fade towards the top and bottom edges. */
    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The text size's metrics, read again (into this one object) with each item height. */
    private final Paint.FontMetrics metrics = new Paint.FontMetrics();

    private float itemHeight() {
        textPaint.getFontMetrics(metrics);
        return (metrics.descent - metrics.ascent) * LINE_SPACING;
    }

    private float clamp(float p) {
        if (cyclic) {
            return p;
        }
        return Math.max(0, Math.min(Math.max(0, itemCount() - 1), p));
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (int i = 0; i < itemCount(); i++) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(textOf(i) + (label == null ? "" : label)));
        }
        int w = (int) maxWidth + getPaddingLeft() + getPaddingRight() + (int) textPaint.getTextSize() * 2;
        int h = (int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemCount();
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int half = VISIBLE_ITEMS / 2;
        float wrapWidth = 0;
        if (count > 0) {
            int base = (int) Math.floor(position);
            float frac = position - base;
            for (int k = -half - 1; k <= half + 1; k++) {
                int index = base + k;
                if (!cyclic && (index < 0 || index >= count)) {
                    continue;
                }
                int real = ((index % count) + count) % count;
                float y = centerY + (k - frac) * h;
                boolean center = Math.abs(y - centerY) < h / 2f;
                String text = textOf(real);
                // In this stub the label is added to the centre item's own text, so it scrolls
                // with that item. The library's WheelView, with its centre-label option on (the
                // default), draws the label once at a fixed place to the right of the centre line
                // instead.
                if (center && label != null) {
                    text = text + label;
                }
                int color = center ? textColorCenter : textColorOut;
                if (alphaGradient) {
                    float dist = Math.min(1f, Math.abs(y - centerY) / (h * (half + 0.5f)));
                    int alpha = (int) (Color.alpha(color) * (1f - dist));
                    color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
                }
                textPaint.setColor(color);
                canvas.drawText(text, centerX, y + baselineShift, textPaint);
                if (center) {
                    wrapWidth = textPaint.measureText(text);
                }
            }
        }
        dividerPaint.setColor(dividerColor);
        float top = centerY - h / 2f;
        float bottom = centerY + h / 2f;
        if (dividerType == DividerType.CIRCLE) {
            dividerPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, h / 2f, dividerPaint);
        } else {
            float left = 0;
            float right = getWidth();
            if (dividerType == DividerType.WRAP) {
                float pad = textPaint.getTextSize() / 2f;
                left = Math.max(0, centerX - wrapWidth / 2f - pad);
                right = Math.min(getWidth(), centerX + wrapWidth / 2f + pad);
            }
            canvas.drawLine(left, top, right, top, dividerPaint);
            canvas.drawLine(left, bottom, right, bottom, dividerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stop();
                state = DRAG;
                downY = event.getY();
                lastY = downY;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                position = clamp(position - (event.getY() - lastY) / h);
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int offset = Math.round((event.getY() - getHeight() / 2f) / h);
                    snapTo(Math.round(position) + offset);
                } else if (Math.abs(vy) > minFling) {
                    fling(-vy);
                } else {
                    snapTo(Math.round(position));
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void fling(float velocity) {
        float h = itemHeight();
        int minY = cyclic ? Integer.MIN_VALUE / 2 : 0;
        int maxY = cyclic ? Integer.MAX_VALUE / 2 : (int) ((itemCount() - 1) * h);
        state = FLING;
        scroller.fling(0, (int) (position * h), 0, (int) velocity, 0, 0, minY, maxY);
        postOnAnimation(step);
    }

    private void snapTo(int target) {
        float h = itemHeight();
        target = (int) clamp(target);
        int from = (int) (position * h);
        int to = (int) (target * h);
        state = SNAP;
        if (from == to) {
            position = target;
            scroller.forceFinished(true);
        } else {
            scroller.startScroll(0, from, 0, to - from, SNAP_DURATION);
        }
        postOnAnimation(step);
    }

    private void stop() {
        scroller.forceFinished(true);
        removeCallbacks(step);
        state = IDLE;
    }

    /**
     * In this stub the listener is called at once, on the frame where the wheel comes to rest. The
     * library's WheelView posts that call with a short delay (200 ms), so the callback arrives a
     * little later there.
     */
    private void notifySelected() {
        if (onItemSelectedListener != null && itemCount() > 0) {
            onItemSelectedListener.onItemSelected(getCurrentItem());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
