package com.obtalio.tbcommon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obtalio.tbcommon.CommonApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stops a request before it is sent when the device has no network (NetworkException) or when a
 * system proxy is set (ProxyInterceptException), so API traffic is not routed through a capture
 * proxy.
 */
public class ProxyInterceptor implements Interceptor {

    private final CommonApplication application;

    public ProxyInterceptor(CommonApplication application) {
        this.application = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!isNetworkConnected()) {
            throw new NetworkException();
        }
        if (isProxySet()) {
            throw new ProxyInterceptException();
        }
        return chain.proceed(chain.request());
    }

    /**
     * Without a ConnectivityManager the state is unknown, and the request is let through.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Android publishes the system (Wi-Fi) proxy in these properties.
     */
    private boolean isProxySet() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }
}
