// Stand-in for the app's customised NetEase NIM UIKit (com.netease.nim.uikit, not served by any registry): only the members this app calls, views built in code.
package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Per-session extensions of the chat screen. The real one forwards activity results to its input
 * panel actions (picture, location...); this chat screen has only the text box, so there is none
 * to forward to.
 */
public class SessionCustomization implements Serializable {
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
