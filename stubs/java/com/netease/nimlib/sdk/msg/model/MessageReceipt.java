// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/** A read receipt: the peer has read the session up to time. */
public class MessageReceipt implements Serializable {
    private final String sessionId;
    private final long time;

    public MessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
