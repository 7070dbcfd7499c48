/*
 * Base RxJava observer for network results. It reports each finished request to an optional
 * listener, shows toasts for business failures and transport errors, and then hands the outcome to
 * subclasses. onNext and onError both notify the listener first, then show any toast, then call
 * onRequestComplete. onError passes null there and afterwards calls onRequestError. Toasts are
 * posted to the main looper, so these callbacks may run on any thread.
 */
package com.obtalio.tbcommon.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;
import com.obtalio.tbcommon.CommonApplication;
import com.obtalio.tbcommon.base.entity.BaseEntity;
import com.obtalio.tbcommon.utils.ToastUtils;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

/**
 * 描述: 网络返回观察者的抽取封装
 */
public abstract class BaseResultObserver<T> extends DisposableObserver<T> {
    /**
     * Gates only the toast for failed BaseEntity results in onNext; onError ignores it.
     */
    private boolean isToastTip = true;
    /**
     * Gates only the exception toast in onError.
     */
    private boolean isShowErrorToast = true;

    private RequestCompleteListener mRequestCompleteListener;
    /**
     * Handed back to the listener so one listener can tell several requests apart; it stays empty
     * unless setRequestCompleteListener is called.
     */
    private String mRequestTag = "";

    public BaseResultObserver() {
    }

    public BaseResultObserver(boolean isToastTip, boolean isShowErrorToast) {
        this.isToastTip = isToastTip;
        this.isShowErrorToast = isShowErrorToast;
    }

    @Override
    public void onNext(T value) {
        if (mRequestCompleteListener != null)
            mRequestCompleteListener.onComplete( mRequestTag);
        // Only failed BaseEntity results with a non-empty code are handled here: code "101" goes
        // to the application, while code "500" toasts the entity's msg. Successful results and
        // values that are not BaseEntity pass straight through.
        if (isToastTip && value instanceof BaseEntity) {
            BaseEntity baseEntity = (BaseEntity) value;
            if (!baseEntity.isReqSuccess() && !TextUtils.isEmpty(baseEntity.code)) {
                switch (baseEntity.code) {
                    case "101":
                    case "102":
                    case "103":
                        // These three codes are routed to the application instead of producing a
                        // toast.
                        CommonApplication.getInstance().onRequestCode(baseEntity.code);
                        break;
                    default:
                        showMsg(baseEntity.msg);
                }
            }
        }
        // Called for failed entities too, so subclasses must check isReqSuccess themselves.
        onRequestComplete(value);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        if (mRequestCompleteListener != null)
            mRequestCompleteListener.onComplete( mRequestTag);
        if (isShowErrorToast)
            showErrorToast(e);
        // Subclasses receive null here on error, so onRequestComplete must accept null, and it
        // runs before onRequestError.
        onRequestComplete(null);
        onRequestError(e);
    }

    private void showErrorToast(Throwable e) {
        // The first matching instanceof decides the message. Token and null-parameter exceptions
        // show their own message, known network and parsing errors map to fixed texts, and
        // anything unmatched gets the generic text.
        if (e instanceof TokenOutTimeException) {
            showMsg(e.getMessage());
        } else if (e instanceof HttpException) {
            showMsg(MSG_NET_TIMEOUT);
        } else if (e instanceof com.jakewharton.retrofit2.adapter.rxjava2.HttpException) {
            showMsg(MSG_NET_TIMEOUT);
        } else if (e instanceof ProxyInterceptException) {
            showMsg(MSG_NET_PROXY);
        } else if (e instanceof NetworkException) {
            showMsg(MSG_NET_ERROR);
        } else if (e instanceof SocketTimeoutException) {
            showMsg(MSG_TIMEOUT);
        } else if (e instanceof SocketException) {
            showMsg(MSG_NET_DISCONNECT);
        } else if (e instanceof UnknownHostException) {
            showMsg(MSG_NET_DISCONNECT);
        } else if (e instanceof MalformedJsonException) {
            showMsg(MSG_UNKNOWN_DECODER);
        } else if (e instanceof JsonSyntaxException) {
            showMsg(MSG_UNKNOWN_DECODER);
        } else if (e instanceof ParamsNullException) {
            showMsg(e.getMessage());
        } else {
            showMsg(MSG_UNKNOWN_ERROR);
        }
    }

    // Toast异常信息
    private static final String MSG_TIMEOUT = "请求超时";
    private static final String MSG_NET_DISCONNECT = "您的手机网络不通畅，请检查网络";
    private static final String MSG_NET_ERROR = "当前设备无网络";
    private static final String MSG_NET_PROXY = "请关闭网络代理";
    private static final String MSG_NET_TIMEOUT = "无法连接到服务器";
    private static final String MSG_UNKNOWN_DECODER = "数据异常，解析失败";
    private static final String MSG_UNKNOWN_ERROR = "请求出现错误";

    private void showMsg(CharSequence msg) {
        // 切换到主线程显示Toast
        Handler mHandler = new Handler(Looper.getMainLooper());
        // A new Handler is made on each call; the lambda captures msg, and the toast appears once
        // the main thread runs it.
        mHandler.post(() -> ToastUtils.makeText(msg));
    }

    protected abstract void onRequestComplete(T value);

    protected void onRequestError(Throwable e) {
    }

    /**
     * Replaces any earlier listener and tag. The listener is called once per result or error,
     * before any toast handling.
     */
    public void setRequestCompleteListener(RequestCompleteListener requestCompleteListener,String tag) {
        this.mRequestCompleteListener = requestCompleteListener;
        this.mRequestTag =tag;
    }

    public interface RequestCompleteListener {
        void onComplete(String tag);
    }

}
