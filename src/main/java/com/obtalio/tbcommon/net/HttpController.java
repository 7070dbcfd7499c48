/*
 * Builds and holds two OkHttp clients for the application and creates service providers on the
 * main one. Both clients come from getClientBuilder, so they share one disk cache under the app
 * cache directory, 60-second timeouts, HTTP/1.1 only and no proxy. Only the main client adds the
 * proxy and token interceptors. getProvider creates each provider class through reflection once
 * and then serves it from a map.
 */
package com.obtalio.tbcommon.net;

import com.obtalio.tbcommon.CommonApplication;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * description:okhttp客户端管理类
 */
public class HttpController {

    private static final long OUT_TIME = 60;

    /**
     * Cache cap in bytes: 50 × 1024 × 1024 = 52,428,800.
     */
    private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024; // 50 MB

    private OkHttpClient mOkHttpClient;

    private OkHttpClient mDownloadClient;

    private Cache mCache;

    private CommonApplication application;

    private Map<Class<?>, BaseServiceProvider<?>> providerCache = new HashMap<>();

    public HttpController(CommonApplication application) {
        this.application = application;
        createOkHttpClient();
        createDownloadClient();
    }

    private OkHttpClient.Builder getClientBuilder() {
        // The cache is created on the first builder call and then reused, so both clients share
        // one Cache instance on the same directory.
        if (mCache == null) {
            File cacheDirectory = new File(this.application.getCacheDir(), "http");
            mCache = new Cache(cacheDirectory, DISK_CACHE_SIZE);
        }
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(OUT_TIME, TimeUnit.SECONDS)
                .readTimeout(OUT_TIME, TimeUnit.SECONDS)
                .writeTimeout(OUT_TIME, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(mCache)
                .proxy(Proxy.NO_PROXY);
    }

    private void createOkHttpClient() {
        OkHttpClient.Builder builder = getClientBuilder();
        // Interceptors run in the order added, so the proxy interceptor sees each request before
        // the token interceptor.
        builder.addInterceptor(new ProxyInterceptor(this.application));
        builder.addInterceptor(new TokenAuthenticator());
        mOkHttpClient = builder.build();

    }

    private void createDownloadClient() {
        // Built without interceptors, so downloads skip the proxy and token handling.
        mDownloadClient = getClientBuilder().build();
    }

    public <T extends BaseServiceProvider<?>> T getProvider(Class<T> clazz) {
        T t = (T) providerCache.get(clazz);
        if (t != null) {
            return t;
        }
        // On a miss the provider is built and stored. If creation fails, null is stored and
        // returned, and the next call tries again because a null lookup counts as a miss.
        t = createProvider(clazz);
        providerCache.put(clazz, t);
        return t;
    }

    private <T extends BaseServiceProvider<?>> T createProvider(Class<T> clazz) {
        T t = null;
        try {
            // Each provider class needs a public constructor taking a single OkHttpClient; any
            // reflection failure is only printed and yields null.
            Constructor<T> constructor = clazz.getConstructor(OkHttpClient.class);
            t = constructor.newInstance(mOkHttpClient);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return t;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public OkHttpClient getDownloadClient() {
        return mDownloadClient;
    }
}
