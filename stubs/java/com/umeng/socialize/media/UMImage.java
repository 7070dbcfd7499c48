// Stand-in for the Umeng U-Share SDK (com.umeng.socialize, not served by any registry): only the members this app calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a url, a drawable resource, a file or a bitmap. */
public class UMImage {
    private final Object source;

    public UMImage(Context context, String url) {
        this(context, (Object) url);
    }

    public UMImage(Context context, int resId) {
        this(context, (Object) resId);
    }

    public UMImage(Context context, File file) {
        this(context, (Object) file);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, (Object) bitmap);
    }

    private UMImage(Context context, Object source) {
        this.source = source;
    }

    /** The image's http(s) url, or null when it is local. */
    public String asUrlImage() {
        return source instanceof String ? (String) source : null;
    }
}
