// Stand-in for the PhotoPreview library (com.wgw.photo.preview, not served by any registry): only the members this app calls.
package com.wgw.photo.preview;

import android.widget.ImageView;

/** Fills imageView with the picture of source (whatever was passed to sources()). */
public interface IImageLoader {
    void onLoadImage(int position, Object source, ImageView imageView);
}
