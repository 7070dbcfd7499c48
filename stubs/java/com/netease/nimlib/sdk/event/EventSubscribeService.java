// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk.event;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public interface EventSubscribeService {
    /** Succeeds with the publishers that could not be subscribed. */
    InvocationFuture<List<String>> subscribeEvent(EventSubscribeRequest request);

    InvocationFuture<Void> unSubscribeEvent(EventSubscribeRequest request);
}
