// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.impl.customization;

import com.netease.nim.uikit.api.model.session.SessionCustomization;

/** The customization of a P2P chat. */
public class DefaultP2PSessionCustomization extends SessionCustomization {
}
