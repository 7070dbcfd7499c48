package com.obtalio.tbcommon.base.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.obtalio.tbcommon.weight.BaseActionBarView;

/**
 * A BaseActivity with a title bar. The bar is created on the first createActionBar call and put
 * above the UIController root view; later calls return the same bar.
 */
public abstract class BaseActionBarActivity extends BaseActivity {

    private BaseActionBarView mActionBarView = null;

    /**
     * The content and the bar share a RelativeLayout. The content is added first, so
     * findViewById finds a view of the page before a bar view with the same id name (mTvTitle,
     * mTvRight, ...). The content is laid out below the bar, or from the top once the bar is gone.
     */
    public BaseActionBarView createActionBar() {
        if (mActionBarView != null) {
            return mActionBarView;
        }
        mActionBarView = new BaseActionBarView(this);
        mActionBarView.setId(View.generateViewId());

        View rootView = getRootView();
        if (rootView == null) {
            // After onDestroy there is no content to attach to; the bar stays detached.
            return mActionBarView;
        }
        RelativeLayout layout = new RelativeLayout(this);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, mActionBarView.getId());
        contentParams.alignWithParent = true;

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        ViewGroup parent = (ViewGroup) rootView.getParent();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(rootView);
            parent.removeView(rootView);
        }
        layout.addView(rootView, contentParams);
        layout.addView(mActionBarView, barParams);
        if (parent != null) {
            parent.addView(layout, index, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            setContentView(layout);
        }
        return mActionBarView;
    }

    public BaseActionBarView setTitleContent(CharSequence charSequence) {
        return createActionBar().setTitleContent(charSequence);
    }

    public BaseActionBarView setLeftImage(@DrawableRes int imageResourceId, View.OnClickListener onClickListener) {
        return createActionBar().setLeftImage(imageResourceId, onClickListener);
    }

    public BaseActionBarView setRightTextContent(CharSequence charSequence, View.OnClickListener onClickListener) {
        return createActionBar().setRightTextContent(charSequence, onClickListener);
    }

    public TextView getRightTextView() {
        return createActionBar().getRightTextView();
    }
}
