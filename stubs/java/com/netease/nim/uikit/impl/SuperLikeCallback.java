// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.impl;

/** The host's part in MessageFragment: the like and identity checks, and what follows a sent message. */
public interface SuperLikeCallback {
    void getSuperLikeStatus(SuperLikeStatusListener listener);

    /** Sending was refused because the identity status is not "1": the host explains why. */
    void showTipsDialog();

    /** A message was sent. */
    void sendMsg();

    void onRevokeMsg();
}
