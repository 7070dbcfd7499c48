// Stand-in for the XPopup library (com.lxj.xpopup 2.x, not served by any registry): only the members this app calls.
package com.lxj.xpopup.interfaces;

import android.widget.ImageView;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);
}
