// Stand-in for the NetEase NIM IM SDK (com.netease.nimlib; the served basesdk 3.2.0 does not match the API this app uses): only the members this app calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    /** Messages that arrive for the logged-in account (those that came while it was offline arrive at log-in). */
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    /** The logged-in account's recent contacts that changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);

    /** A sent message whose status changed. */
    void observeMsgStatus(Observer<IMMessage> observer, boolean register);
}
