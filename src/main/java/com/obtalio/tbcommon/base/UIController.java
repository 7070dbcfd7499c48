/*
 * Drives the shared screen shell for a BaseActivity or BaseFragment, switching between three
 * states: loading, error and main content. Each state lives in a ViewStub of layout_base_view and
 * is inflated on first use. init must run before any show method, because it is what finds the
 * stubs. A single main-thread Handler and Runnable form a 10 s fallback from the loading state to
 * content, which showErrorView and unBind cancel. A single reused LoadDialog gives a modal
 * progress indicator. unBind releases every view and owner reference.
 */
package com.obtalio.tbcommon.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.obtalio.tbcommon.CommonApplication;
import com.obtalio.tbcommon.R;
import com.obtalio.tbcommon.base.activity.BaseActivity;
import com.obtalio.tbcommon.base.fragment.BaseFragment;
import com.obtalio.tbcommon.dialog.LoadDialog;
import com.obtalio.tbcommon.net.HttpController;
import com.obtalio.tbcommon.utils.ToastUtils;
import com.obtalio.tbcommon.weight.LoadDialogProgressView;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

public class UIController {

    private BaseActivity mActivity = null;
    private BaseFragment mFragment = null;
    private Context mContext = null;

    private View mRootView = null;

    private ViewStub mLoadViewStub = null;
    private ViewStub mErrorViewStub = null;
    private ViewStub mMainContentViewStub = null;

    private View mLoadView = null;
    private View mErrorView = null;
    private TextView mTvErrorText = null;

    private View mMainContentView = null;

    private LoadDialog mLoadDialog = null;

    private LoadDialogProgressView mLoadDialogProgressView;
    private TextView mTvLoadMsg;
    private AppCompatImageView mIvLoading;

    /**
     * Bound to the main looper so the delayed fallback touches views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks can match and cancel the exact callback
     * that postDelayed queued.
     */
    private final Runnable mShowContentRunnable = this::showContentView;

    public static UIController bind(BaseActivity activity) {
        return new UIController(activity);
    }

    public static UIController bind(BaseFragment fragment) {
        return new UIController(fragment);
    }

    private UIController(BaseActivity activity) {
        Objects.requireNonNull(activity, "bind Activity is Null");
        this.mActivity = activity;
        this.mContext = activity;
    }

    /**
     * The context is read from the fragment once, at bind time, and kept for every later inflate,
     * dialog and resource lookup.
     */
    private UIController(BaseFragment fragment) {
        Objects.requireNonNull(fragment, "bind Activity is Null");
        this.mFragment = fragment;
        this.mContext = fragment.getContext();
    }

    /**
     * Cancels the pending fallback before clearing views, so the runnable cannot run against
     * released references.
     */
    public void unBind() {
        mHandler.removeCallbacks(mShowContentRunnable);
        dismissLoadDialog();
        mLoadView = null;
        mErrorView = null;
        mMainContentView = null;
        mLoadViewStub = null;
        mErrorViewStub = null;
        mMainContentViewStub = null;
        mRootView = null;
        mContext = null;
        mActivity = null;
        mFragment = null;
    }

    public View init() {
        // A null parent means the root has no layout params from a container; the caller attaches
        // it as content.
        View root_view = LayoutInflater.from(mContext).inflate(R.layout.layout_base_view, null, false);
        mRootView = root_view;
        mLoadViewStub = root_view.findViewById(R.id.mLoadViewStub);
        mErrorViewStub = root_view.findViewById(R.id.mErrorViewStub);
        mMainContentViewStub = root_view.findViewById(R.id.mMainContentViewStub);
        return root_view;
    }

    public View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.layout_base_view, container, false);
        mRootView = root_view;
        mLoadViewStub = root_view.findViewById(R.id.mLoadViewStub);
        mErrorViewStub = root_view.findViewById(R.id.mErrorViewStub);
        mMainContentViewStub = root_view.findViewById(R.id.mMainContentViewStub);
        return root_view;
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Only the first call inflates, because a ViewStub can be inflated just once. Later calls,
     * even with a different layoutId, only make the existing content visible.
     */
    public void setMainContentLayoutId(int layoutId) {
        if (mMainContentView == null) {
            mMainContentViewStub.setLayoutResource(layoutId);
            mMainContentView = mMainContentViewStub.inflate();
        }
        showContentView();
    }

    /**
     * Also posts showContentView 10000 ms (10 s) later on the main thread. A later showErrorView
     * or unBind cancels that post.
     */
    public void showLoadView() {
        showLoadView(null);

        mHandler.postDelayed(mShowContentRunnable, 10000);
    }

    /**
     * Loading, error and content are kept mutually exclusive by hiding the other two before
     * showing this one.
     */
    public void showLoadView(CharSequence msg) {
        //隐藏错误视图
        if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
        }
        //隐藏正文视图
        if (mMainContentView != null && mMainContentView.getVisibility() == View.VISIBLE) {
            mMainContentView.setVisibility(View.GONE);
        }
        //初始化视图
        if (mLoadView == null) {
            // The first call inflates the loading view, caches its children and starts the
            // animated image that is loaded from assets.
            mLoadView = mLoadViewStub.inflate();
            mLoadDialogProgressView = mLoadView.findViewById(R.id.mLoadDialogProgressView);
            mIvLoading = mLoadView.findViewById(R.id.mIvLoading);
            mTvLoadMsg = mLoadView.findViewById(R.id.mTvLoadMsg);

            AssetStreamLoader loader = new AssetStreamLoader(mContext,"icon_loading.png");
            APNGDrawable drawable = new APNGDrawable(loader);
            mIvLoading.setImageDrawable(drawable);
            drawable.start();


        }
        if (mLoadView != null) {
            // Spinning and the message are applied only on the hidden-to-visible transition.
            // Calling again while already loading changes nothing, and an empty msg keeps the
            // previous text.
            if (mLoadView.getVisibility() != View.VISIBLE) {
                mLoadView.setVisibility(View.VISIBLE);
                mLoadDialogProgressView.spin();
                if (!TextUtils.isEmpty(msg)) {
                    mTvLoadMsg.setText(msg);
                }
            }
        }
    }

    public void showContentView() {
        if (mErrorView != null && mErrorView.getVisibility() == View.VISIBLE) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mLoadView != null && mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.setVisibility(View.GONE);
            // Stops the spinner only when the loading view was actually visible, pairing with
            // spin() in showLoadView.
            mLoadDialogProgressView.stopSpinning();
        }
        if (mMainContentView != null && mMainContentView.getVisibility() != View.VISIBLE) {
            mMainContentView.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorView() {
        showErrorView(null);
    }

    public void showErrorView(CharSequence msg) {
        // Cancels the 10 s fallback so it cannot later replace the error view with content.
        mHandler.removeCallbacks(mShowContentRunnable);
        if (mLoadView != null && mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.setVisibility(View.GONE);
            mLoadDialogProgressView.stopSpinning();
        }
        if (mMainContentView != null && mMainContentView.getVisibility() == View.VISIBLE) {
            mMainContentView.setVisibility(View.GONE);
        }

        if (mErrorView == null) {
            mErrorView = mErrorViewStub.inflate();
            mTvErrorText = mErrorView.findViewById(R.id.mTvErrorText);
            // Tapping the error text starts a reload through onReLoad.
            mTvErrorText.setOnClickListener(v -> onReLoad());
        }
        if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        // A null or empty msg leaves whatever text the error view already shows.
        if (!TextUtils.isEmpty(msg)) {
            mTvErrorText.setText(msg);
        }

    }

    public void initData() {
    }

    /**
     * Shows the loading view first, which also arms the 10 s fallback, then asks the owner to
     * reload. The activity is asked if one is bound, otherwise the fragment.
     */
    private void onReLoad() {
        showLoadView();
        if (mActivity != null) {
            mActivity.onReLoadData();
        } else if (mFragment != null) {
            mFragment.onReLoadData();
        }
    }

    public int getColorRes(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    public Drawable getDrawableRes(int resId) {
        return ContextCompat.getDrawable(mContext, resId);
    }

    public View getMainContentView() {
        return mMainContentView;
    }

    public void showLoadDialog() {
        showLoadDialog("Load...");
    }

    public void showLoadDialog(String msg) {
        showLoadDialog(msg, true);
    }

    public void showLoadDialog(boolean cancelable) {
        showLoadDialog("Load...", cancelable);
    }

    public void showLoadDialog(String msg, boolean cancelable) {
        LoadDialog.Builder builder = new LoadDialog.Builder(mContext)
                .setMsg(msg)
                .setCancelable(cancelable)
                .setCanceledOnTouchOutside(cancelable);
        showLoadDialog(builder);
    }

    /**
     * Keeps one dialog instance. The first call builds it and attaches the dismiss hook. Later
     * calls apply the new builder only if it is not showing, and a call made while it is showing
     * is ignored.
     */
    public void showLoadDialog(LoadDialog.Builder loadBuilder) {
        if (mLoadDialog == null) {
            mLoadDialog = loadBuilder.build();
            mLoadDialog.setOnDismissListener(dialog -> onLoadDialogDismiss());
            mLoadDialog.show();
        } else if (!mLoadDialog.isShowing()) {
            mLoadDialog.setBuilder(loadBuilder);
            mLoadDialog.show();
        }
    }

    public void onLoadDialogDismiss() {
    }

    /**
     * Delegates to the bound owner. After unBind clears both owners, it falls back to
     * defaultObservable.
     */
    public <T> ObservableTransformer<T, T> observableToMain() {
        if (mActivity != null) {
            return mActivity.observableToMain();
        } else if (mFragment != null) {
            return mFragment.observableToMain();
        }
        return defaultObservable();
    }

    public <T> ObservableTransformer<T, T> defaultObservable() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only dismisses; the instance is kept so the next showLoadDialog reuses it.
     */
    public void dismissLoadDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    public void showToast(CharSequence msg) {
        ToastUtils.makeText(mContext, msg);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Reaches the controller through the application singleton, so it depends on
     * CommonApplication.onCreate having run.
     */
    public HttpController getHttpController() {
        return CommonApplication.getInstance().getController();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * For a fragment, finishes the host activity; does nothing if the fragment has no activity.
     */
    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        } else if (mFragment != null && mFragment.getActivity() != null) {
            mFragment.getActivity().finish();
        }
    }

}
