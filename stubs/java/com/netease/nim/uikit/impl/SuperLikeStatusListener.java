// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.impl;

public interface SuperLikeStatusListener {
    void onLikeStatus(String likeStatus, String desc);
}
