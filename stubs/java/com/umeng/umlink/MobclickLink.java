// Stand-in for the Umeng U-Link SDK (com.umeng.umlink, not served by any registry): only the members this app calls.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

/**
 * Reads deep links. A link that opened the app is split here into its path (such as
 * "/main/users/userdetail", the form MainActivity.toShareDetail matches) and its query
 * parameters. Install parameters come from Umeng's attribution service, which is not reachable
 * here, so they are always empty.
 */
public final class MobclickLink {
    private MobclickLink() {
    }

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (listener == null) {
            return;
        }
        if (uri == null || uri.isOpaque()) {
            listener.onError("not a link: " + uri);
            return;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            params.put(name, value == null ? "" : value);
        }
        listener.onLink(path, params);
    }

    public static void getInstallParams(Context context, boolean clipBoardEnabled, UMLinkListener listener) {
        if (listener != null) {
            listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
        }
    }
}
