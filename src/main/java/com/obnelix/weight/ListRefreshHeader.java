/*
 * Builds its views in code: a horizontal row holding a small spinner and a column of a state line
 * and a last-refresh time line. The refresh view drives it through the IHeaderCallBack callbacks,
 * each state callback setting the spinner's visibility and the state text. The constructor ends by
 * entering the normal state, so the header has text before any callback arrives. The time line
 * stays hidden until setRefreshTime gets a positive time.
 */
package com.obnelix.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pull-to-refresh header of the lists: a spinner and a line of text that follows the pull
 * (下拉刷新 / 松开刷新 / 正在刷新 / 刷新完成), and the time of the last refresh.
 */
public class ListRefreshHeader extends LinearLayout implements IHeaderCallBack {

    private final ProgressBar mProgressBar;
    private final TextView mTvState;
    private final TextView mTvTime;

    public ListRefreshHeader(Context context) {
        this(context, null);
    }

    public ListRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Only vertical padding; the row is centred horizontally by the gravity.
        int padding = dp(14);
        setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        // A fixed 20dp spinner with an 8dp gap before the texts.
        LayoutParams progressParams = new LayoutParams(dp(20), dp(20));
        progressParams.rightMargin = dp(8);
        addView(mProgressBar, progressParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTvState = new TextView(context);
        mTvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTvState.setTextColor(Color.parseColor("#666666"));
        texts.addView(mTvState);
        mTvTime = new TextView(context);
        mTvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTvTime.setTextColor(Color.parseColor("#999999"));
        // Hidden until a positive refresh time arrives.
        mTvTime.setVisibility(GONE);
        texts.addView(mTvTime);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Sets the initial text and hides the spinner.
        onStateNormal();
    }

    /**
     * The cast truncates, e.g. 14dp at density 2.75 is 38.5px and becomes 38.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void onStateNormal() {
        mProgressBar.setVisibility(GONE);
        mTvState.setText("下拉刷新");
    }

    @Override
    public void onStateReady() {
        mProgressBar.setVisibility(GONE);
        mTvState.setText("松开刷新");
    }

    @Override
    public void onStateRefreshing() {
        // The spinner is visible only while refreshing; every other state hides it.
        mProgressBar.setVisibility(VISIBLE);
        mTvState.setText("正在刷新...");
    }

    @Override
    public void onStateFinish(boolean success) {
        mProgressBar.setVisibility(GONE);
        mTvState.setText(success ? "刷新完成" : "刷新失败");
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
        // The texts already follow the states; the header itself is moved by the refresh view.
    }

    /**
     * 0 = never refreshed: no time is shown.
     */
    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // Negative times are treated like 0.
        if (lastRefreshTime <= 0) {
            mTvTime.setVisibility(GONE);
            return;
        }
        // Only the 24-hour time is shown, with no date, e.g. 09:05; a refresh on an earlier day
        // shows just its time of day.
        mTvTime.setText("上次更新 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastRefreshTime)));
        mTvTime.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        // Before the first measure pass this is 0.
        return getMeasuredHeight();
    }
}
