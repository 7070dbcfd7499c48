// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.local;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

/** The one IMMessage implementation: built by MessageBuilder, copied into each owner's history. */
public final class MessageImpl implements IMMessage {
    private String uuid;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private String fromAccount;
    private String fromNick;
    private MsgTypeEnum msgType;
    private MsgStatusEnum status;
    private MsgDirectionEnum direct;
    private String content;
    private long time;
    private String attachStr;
    private MsgAttachment attachment;

    public static MessageImpl outgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                                       String content, MsgAttachment attachment) {
        MessageImpl m = new MessageImpl();
        m.uuid = UUID.randomUUID().toString();
        m.sessionId = sessionId;
        m.sessionType = sessionType;
        m.fromAccount = LocalIm.get().getAccount();
        m.msgType = msgType;
        m.status = MsgStatusEnum.sending;
        m.direct = MsgDirectionEnum.Out;
        m.content = content;
        // The time is the device clock and is kept after sending, whereas the real SDK takes the
        // server's time once the message is sent.
        m.time = System.currentTimeMillis();
        m.attachment = attachment;
        m.attachStr = attachment == null ? null : attachment.toJson(false);
        return m;
    }

    /** A stored copy as the owner sees it: the attachment is left to be parsed from attachStr. */
    MessageImpl copy(String sessionIdForOwner, MsgDirectionEnum direct, MsgStatusEnum status) {
        MessageImpl m = new MessageImpl();
        m.uuid = uuid;
        m.sessionId = sessionIdForOwner;
        m.sessionType = sessionType;
        m.fromAccount = fromAccount;
        m.fromNick = fromNick;
        m.msgType = msgType;
        m.status = status;
        m.direct = direct;
        m.content = content;
        m.time = time;
        m.attachStr = attachStr;
        return m;
    }

    /** A copy handed out by a query, so callers never hold the stored object. */
    MessageImpl copy() {
        return copy(sessionId, direct, status);
    }

    void setSent(String fromAccount, String fromNick, MsgStatusEnum status) {
        this.fromAccount = fromAccount;
        this.fromNick = fromNick;
        this.status = status;
    }

    void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public String getFromNick() {
        return fromNick;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        return direct;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public synchronized MsgAttachment getAttachment() {
        if (attachment == null && attachStr != null) {
            attachment = LocalIm.get().parseAttachment(attachStr);
        }
        return attachment;
    }

    @Override
    public String getAttachStr() {
        return attachStr;
    }
}
