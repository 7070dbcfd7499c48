/*
 * Requests payment orders from pay/initiatePay through a Retrofit interface. Both methods send the
 * same three query parameters to the same endpoint and differ only in the entity the response is
 * parsed into, so the caller must pick the method that matches the payment_type it sends.
 */
package com.obnelix.provider;

import com.obnelix.ui.pay.PayOrderEntity;
import com.obnelix.ui.pay.PayZfbOrderEntity;
import com.obtalio.tbcommon.net.UrlConstants;
import com.obtalio.tbcommon.net.provider.BaseServiceProvider;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.http.POST;
import retrofit2.http.Query;

public class PayServiceProvider extends BaseServiceProvider<PayServiceProvider.ApiServiceProvider> {

    public PayServiceProvider(OkHttpClient client) {
        super(UrlConstants.getBaseUrl(), client, ApiServiceProvider.class);
    }

    public interface ApiServiceProvider {

        @POST("pay/initiatePay")
        Observable<PayOrderEntity> getPayOrderData(@Query("type") String type, @Query("data_id") String data_id, @Query("payment_type") String payment_type);

        /**
         * Same request as getPayOrderData; only the response type it is parsed into differs.
         */
        @POST("pay/initiatePay")
        Observable<PayZfbOrderEntity> getPayZfbOrderData(@Query("type") String type, @Query("data_id") String data_id, @Query("payment_type") String payment_type);

    }

    public Observable<PayOrderEntity> getPayOrderData(String type, String data_id, String payment_type) {

        return service.getPayOrderData(type, data_id, payment_type);
    }

    public Observable<PayZfbOrderEntity> getPayZfbOrderData(String type, String data_id, String payment_type) {

        return service.getPayZfbOrderData(type, data_id, payment_type);
    }

}
