package com.obtalio.tbcommon.net.provider;

import com.obtalio.tbcommon.net.convert.GsonConverterFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Base of the API providers: builds the Retrofit service S on the shared OkHttp client. Calls
 * return RxJava2 Observables; bodies are parsed by the app's Gson converter.
 */
public abstract class BaseServiceProvider<S> {

    protected S service;

    protected BaseServiceProvider(String baseUrl, OkHttpClient client, Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(serviceClass);
    }
}
