package com.obtalio.tbcommon.base.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.obtalio.tbcommon.R;
import com.obtalio.tbcommon.base.activity.BaseActionBarActivity;
import com.obtalio.tbcommon.event.H5LinkBuyEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows an H5 page in a WebView. The host passes its Intent: "data" is the URL, "title" the title,
 * and "isAutoTitle" makes the host's title bar follow the page title. Other schemes than http(s)
 * are handed to the system. The page can ask for a purchase through the "android" bridge:
 * android.linkBuy(type, price, info) posts an H5LinkBuyEvent.
 */
public class WebH5Fragment extends BaseFragment {

    private static final int REQUEST_FILE_CHOOSER = 10001;

    private WebView mWebView;
    private String mTitle;
    private String mUrl;
    private boolean isAutoTitle;
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Adds a new WebH5Fragment with the intent's extras to containerId and returns it.
     */
    public static WebH5Fragment start(FragmentActivity activity, @IdRes int containerId, Intent intent) {
        WebH5Fragment fragment = new WebH5Fragment();
        Bundle args = intent == null ? null : intent.getExtras();
        fragment.setArguments(args == null ? new Bundle() : new Bundle(args));
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment)
                .commit();
        return fragment;
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.fragment_web_h5;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString("title");
            mUrl = args.getString("data");
            isAutoTitle = args.getBoolean("isAutoTitle", false);
        }
        mWebView = requireView().findViewById(R.id.mWebView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.addJavascriptInterface(new H5Bridge(), "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return openOutside(request.getUrl());
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (isAutoTitle) {
                    setHostTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return showFileChooser(filePathCallback, fileChooserParams);
            }
        });
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            showErrorView();
        }
    }

    @Override
    public void onReLoadData() {
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
            showContentView();
        }
    }

    /**
     * Goes back one page when the WebView has history, and then returns true.
     */
    public boolean canBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * The host forwards its onActivityResult here; the file chooser's result goes back to the page.
     */
    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }

    @Override
    public void onDestroyView() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    /**
     * The chooser is started by the activity, whose onActivityResult calls onActivityResultData.
     */
    private boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Activity activity = getActivity();
        if (activity == null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return false;
        }
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        } catch (ActivityNotFoundException e) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return false;
        }
    }

    /**
     * http(s) pages stay in the WebView; other schemes (tel:, mailto:, app links) go to the app
     * that handles them, and are dropped when there is none.
     */
    private boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // No app for this scheme.
        }
        return true;
    }

    /**
     * An empty page title, or one that is just the URL, keeps the title given by the host.
     */
    private void setHostTitle(String title) {
        if (TextUtils.isEmpty(title) || title.startsWith("http") || TextUtils.equals(title, mUrl)) {
            title = mTitle;
        }
        if (getActivity() instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) getActivity()).setTitleContent(title);
        }
    }

    /**
     * Methods the H5 page can call as window.android.xxx(...). They run on a WebView thread.
     */
    private static class H5Bridge {
        @JavascriptInterface
        public void linkBuy(int type, String price, String info) {
            EventBus.getDefault().post(new H5LinkBuyEvent(type, price, info));
        }
    }
}
