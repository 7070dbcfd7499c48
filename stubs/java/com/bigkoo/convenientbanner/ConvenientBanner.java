// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner 2.1.x, not served by any registry): only the members this app calls.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal pager of pages made by a {@link CBViewHolderCreator}, over a RecyclerView with
 * page snapping. With looping on, the pages repeat in both directions; startTurning moves to the
 * next page every given number of milliseconds. The dots sit in a LinearLayout that carries the
 * app's id {@code loPageTurningPoint}.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    /** Pages repeat this many times when looping; the pager starts in the middle. */
    private static final int LOOP_TIMES = 200;

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final RecyclerView recyclerView;
    private final LinearLayout indicatorLayout;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final PageAdapter adapter = new PageAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> datas = new ArrayList<>();
    private final List<ImageView> dots = new ArrayList<>();

    private CBViewHolderCreator creator;
    private int[] indicatorIds;
    private boolean pointViewVisible = true;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;
    private int lastRealPosition = -1;
    /** The adapter position asked for last, used until the pager has laid out its pages. */
    private int pendingPosition;
    private OnItemClickListener onItemClickListener;
    private OnPageChangeListener onPageChangeListener;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (!turning) {
                return;
            }
            if (canTurn()) {
                recyclerView.smoothScrollToPosition(currentAdapterPosition() + 1);
            }
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConvenientBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    pageSettled();
                }
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrollStateChanged(rv, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onScrolled(rv, dx, dy);
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Unlike the library, whose dots row comes from its own layout with the id
        // loPageTurningPoint, this stub builds the row in code and looks that id up among the
        // app's resources; getIdentifier returns 0 when the app defines no such id, and then the
        // row is left without an id.
        int id = context.getResources().getIdentifier("loPageTurningPoint", "id", context.getPackageName());
        if (id != 0) {
            indicatorLayout.setId(id);
        }
        int pad = Math.round(10 * context.getResources().getDisplayMetrics().density);
        indicatorLayout.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, lp);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> list) {
        creator = holderCreator;
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        lastRealPosition = -1;
        adapter.notifyDataSetChanged();
        buildDots();
        moveTo(0, false);
        return this;
    }

    /** ids[0] is the dot of a page not shown, ids[1] the dot of the page shown. */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        pointViewVisible = visible;
        indicatorLayout.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean loop) {
        if (canLoop == loop) {
            return this;
        }
        int real = getCurrentItem();
        canLoop = loop;
        adapter.notifyDataSetChanged();
        moveTo(real, false);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    /** Shows the page at {@code page} of the data list (taken modulo the page count). */
    public ConvenientBanner<T> setCurrentItem(int page, boolean smoothScroll) {
        moveTo(page, smoothScroll);
        return this;
    }

    public int getCurrentItem() {
        return datas.isEmpty() ? -1 : currentAdapterPosition() % datas.size();
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        if (autoTurningTime <= 0) {
            return this;
        }
        turningTime = autoTurningTime;
        turning = true;
        handler.postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the turning; lifting it starts the wait again.
        if (turning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(turnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(turnTask);
                handler.postDelayed(turnTask, turningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            handler.removeCallbacks(turnTask);
            handler.postDelayed(turnTask, turningTime);
        }
    }

    private boolean looping() {
        return canLoop && datas.size() > 1;
    }

    private boolean canTurn() {
        return looping() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    private int currentAdapterPosition() {
        View snap = snapHelper.findSnapView(layoutManager);
        return snap == null ? pendingPosition : layoutManager.getPosition(snap);
    }

    private void moveTo(int page, boolean smooth) {
        if (datas.isEmpty()) {
            return;
        }
        int real = ((page % datas.size()) + datas.size()) % datas.size();
        int target = looping() ? datas.size() * (LOOP_TIMES / 2) + real : real;
        pendingPosition = target;
        if (smooth) {
            recyclerView.smoothScrollToPosition(target);
        } else {
            layoutManager.scrollToPositionWithOffset(target, 0);
            selectPage(real);
        }
    }

    /** After a scroll stops: re-centre a looping pager and report the page. */
    private void pageSettled() {
        if (datas.isEmpty()) {
            return;
        }
        int position = currentAdapterPosition();
        int real = position % datas.size();
        pendingPosition = position;
        if (looping() && (position < datas.size() || position >= adapter.getItemCount() - datas.size())) {
            moveTo(real, false);
        }
        selectPage(real);
    }

    private void selectPage(int real) {
        if (real == lastRealPosition) {
            return;
        }
        lastRealPosition = real;
        updateDots(real);
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(real);
        }
    }

    private void buildDots() {
        indicatorLayout.removeAllViews();
        dots.clear();
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        int margin = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            indicatorLayout.addView(dot, lp);
            dots.add(dot);
        }
        indicatorLayout.setVisibility(pointViewVisible ? VISIBLE : GONE);
        updateDots(Math.max(0, getCurrentItem()));
    }

    private void updateDots(int real) {
        if (indicatorIds == null || indicatorIds.length < 2) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(i == real ? indicatorIds[1] : indicatorIds[0]);
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<Holder<T>> {
        @Override
        public Holder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
            @SuppressWarnings("unchecked")
            Holder<T> holder = (Holder<T>) creator.createHolder(view);
            holder.initView(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder<T> holder, int position) {
            final int real = position % datas.size();
            holder.updateUI(datas.get(real));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(real);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            if (creator == null) {
                return 0;
            }
            return looping() ? datas.size() * LOOP_TIMES : datas.size();
        }
    }
}
