// Stand-in for the Umeng U-Link SDK (com.umeng.umlink, not served by any registry): only the members this app calls.
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    /** The parameters the app was installed with, and the link it was installed from (empty if none). */
    void onInstall(HashMap<String, String> install_params, Uri uri);

    /** A link that opened the app: its path and query parameters. */
    void onLink(String path, HashMap<String, String> query_params);

    void onError(String error);
}
