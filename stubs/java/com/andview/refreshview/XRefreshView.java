// Stand-in for the XRefreshView library (com.andview.refreshview, not served by any registry): only the members this app calls.
package com.andview.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;


import com.andview.refreshview.callback.IHeaderCallBack;

/**
 * Pull-to-refresh around one content view (the layout's child). Pulling the content down from its
 * top slides the header in; letting go past the header's height refreshes. The header is laid
 * over the content; unless the content is pinned, the content moves down with it. Loading more
 * is left to the lists themselves: every screen turns this view's own load-more off.
 */
public class XRefreshView extends FrameLayout {
    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        /** direction > 0: let go while pulling down. */
        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIM_DURATION = 300;

    private final int touchSlop;
    private View header;
    private IHeaderCallBack headerCallBack;
    private View content;
    private XRefreshViewListener listener;

    private boolean pinnedContent;
    private boolean moveForHorizontal;
    private boolean pullRefreshEnable = true;
    private boolean disallowIntercept;

    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastY;
    private int offset;
    private long lastRefreshTime = -1;
    private ValueAnimator animator;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                setContent(getChildAt(i));
                break;
            }
        }
    }

    private void setContent(View view) {
        content = view;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setCustomHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        headerCallBack = headerView instanceof IHeaderCallBack ? (IHeaderCallBack) headerView : null;
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (content == null) {
            findContent();
        }
        if (headerCallBack != null) {
            headerCallBack.show();
            headerCallBack.onStateNormal();
        }
        applyOffset();
    }

    /** Shows the given view in place of the content. */
    public void setEmptyView(View emptyView) {
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (content != null) {
            content.setVisibility(GONE);
        }
    }

    public void setPinnedContent(boolean pinned) {
        pinnedContent = pinned;
        applyOffset();
    }

    public boolean getPinnedContent() {
        return pinnedContent;
    }

    /**
     * Ignores its argument in this stub, whereas the library's XRefreshView uses it to load more
     * on its own when the list reaches its end.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }

    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /**
     * Does nothing in this stub, whereas in the library it marks all data as loaded, so the footer
     * stops loading more.
     */
    public void setLoadComplete(boolean complete) {
    }

    /** While true, the refresh view leaves every gesture to its content. */
    public void disallowInterceptTouchEvent(boolean disallow) {
        disallowIntercept = disallow;
    }

    public void startRefresh() {
        if (refreshing || !pullRefreshEnable) {
            return;
        }
        beginRefresh();
    }

    public void stopRefresh() {
        stopRefresh(true);
    }

    public void stopRefresh(boolean success) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        lastRefreshTime = System.currentTimeMillis();
        if (headerCallBack != null) {
            headerCallBack.onStateFinish(success);
            headerCallBack.setRefreshTime(lastRefreshTime);
        }
        animateOffsetTo(0);
    }

    private void beginRefresh() {
        refreshing = true;
        if (headerCallBack != null) {
            headerCallBack.onStateRefreshing();
        }
        animateOffsetTo(headerHeight());
        if (listener != null) {
            listener.onRefresh();
            listener.onRefresh(true);
        }
    }

    private int headerHeight() {
        if (header == null) {
            return 0;
        }
        int h = headerCallBack != null ? headerCallBack.getHeaderHeight() : 0;
        return h > 0 ? h : header.getMeasuredHeight();
    }

    private boolean contentCanScrollUp() {
        return content != null && content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (disallowIntercept || !pullRefreshEnable || refreshing) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                boolean vertical = moveForHorizontal ? Math.abs(dy) > Math.abs(dx) : true;
                if (vertical && dy > touchSlop && !contentCanScrollUp()) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (disallowIntercept || !pullRefreshEnable || refreshing
                            || ev.getY() - downY <= touchSlop || contentCanScrollUp()) {
                        return true;
                    }
                    dragging = true;
                    lastY = ev.getY();
                }
                int delta = (int) ((ev.getY() - lastY) * DRAG_RATE);
                lastY = ev.getY();
                moveHeader(Math.max(0, offset + delta), delta);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getY() - downY);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveHeader(int newOffset, int delta) {
        offset = newOffset;
        applyOffset();
        int h = headerHeight();
        double percent = h > 0 ? (double) offset / h : 0;
        if (headerCallBack != null) {
            if (offset >= h && h > 0) {
                headerCallBack.onStateReady();
            } else {
                headerCallBack.onStateNormal();
            }
            headerCallBack.onHeaderMove(percent, offset, delta);
        }
        if (listener != null) {
            listener.onHeaderMove(percent, offset);
        }
    }

    private void release(float direction) {
        if (listener != null) {
            listener.onRelease(direction);
        }
        int h = headerHeight();
        if (offset >= h && offset > 0) {
            beginRefresh();
        } else {
            animateOffsetTo(0);
        }
    }

    private void animateOffsetTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (refreshing && !dragging && (animator == null || !animator.isRunning())) {
            // A refresh started before the header was measured shows the header once it is.
            offset = headerHeight();
        }
        applyOffset();
    }

    private void applyOffset() {
        if (header != null) {
            header.setTranslationY(offset - header.getMeasuredHeight());
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (content != null) {
            content.setTranslationY(pinnedContent ? 0 : offset);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
