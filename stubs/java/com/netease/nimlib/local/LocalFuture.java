// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.RequestCallback;

/** A finished (or finishing) call; the callback runs on the main thread, also when set after the result. */
public final class LocalFuture<T> implements InvocationFuture<T> {
    private boolean done;
    private boolean ok;
    private T result;
    private int code;
    private RequestCallback<T> callback;

    static <T> LocalFuture<T> success(T result) {
        LocalFuture<T> f = new LocalFuture<>();
        f.finish(true, result, 200);
        return f;
    }

    static <T> LocalFuture<T> failure(int code) {
        LocalFuture<T> f = new LocalFuture<>();
        f.finish(false, null, code);
        return f;
    }

    private synchronized void finish(boolean ok, T result, int code) {
        this.done = true;
        this.ok = ok;
        this.result = result;
        this.code = code;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        deliver();
    }

    private void deliver() {
        if (!done || callback == null) {
            return;
        }
        final RequestCallback<T> cb = callback;
        final boolean success = ok;
        final T value = result;
        final int errorCode = code;
        callback = null;
        LocalIm.post(() -> {
            if (success) {
                cb.onSuccess(value);
            } else {
                cb.onFailed(errorCode);
            }
        });
    }
}
