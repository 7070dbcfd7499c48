// Stand-in for the XPopup library (com.lxj.xpopup 2.x, not served by any registry): only the members this app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

/** Told the position of the image the viewer now shows. */
public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
