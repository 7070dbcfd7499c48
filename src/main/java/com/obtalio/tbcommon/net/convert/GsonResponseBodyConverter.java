/*
 * Retrofit converter that reads the whole body as JSON. A code of "-99" becomes a login-state
 * event plus a TokenOutTimeException. Any other body has an empty data field removed before the
 * JSON goes to the Gson adapter.
 */
package com.obtalio.tbcommon.net.convert;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.obtalio.tbcommon.event.UserLoginStatusChange;
import com.obtalio.tbcommon.net.TokenOutTimeException;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * description:解析响应体，处理登录失效并去除空的data字段
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The whole body is read into memory before parsing, and the finally block closes it on
        // every path.
        String response = value.string();
        T t = null;
        try {
            JSONObject jb = new JSONObject(response);
            // 处理2xx Response Code 网络请求成功，但是业务失败返回错误
            if (jb.has("code") && TextUtils.equals(jb.getString("code"), "-99")) {
                value.close();
                // 登录失效,通知登录状态变化
                EventBus.getDefault().post(new UserLoginStatusChange(false));
                // 打断
                throw new TokenOutTimeException();
            } else {
                if (jb.has("data")) {
                    String data = jb.getString("data");
                    // For example {"code":"0","data":[]} is re-serialised as {"code":"0"}, so the
                    // adapter leaves the data field at its default instead of parsing an empty
                    // array or object into its type.
                    if (TextUtils.equals(data, "{}") || TextUtils.equals(data, "[]") || TextUtils.equals(data, "")) {
                        jb.remove("data");
                    }
                }
                t = adapter.fromJson(jb.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that isn't a JSON object surfaces to Retrofit as an IOException.
            throw new IOException(e);
        } finally {
            value.close();
        }

        return t;
    }
}
