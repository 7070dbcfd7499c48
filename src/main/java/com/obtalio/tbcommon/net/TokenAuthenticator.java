package com.obtalio.tbcommon.net;

import android.text.TextUtils;

import com.obtalio.tbcommon.CommonApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the logged-in user's token to every API request as "Authorization: Bearer <token>".
 * Without a token the request goes out unchanged; the server then answers "-99" where a token is
 * required, which the response converter turns into a logout.
 */
public class TokenAuthenticator implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        CommonApplication application = CommonApplication.getInstance();
        String token = application == null ? null : application.getToken();
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Authorization", "Bearer " + token)
                .build());
    }
}
