// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Receives the events a service's observe...(observer, register) method was given it for. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
