// Stand-in for the XPopup library (com.lxj.xpopup 2.x, not served by any registry): only the members this app calls.
package com.lxj.xpopup.core;

/** The options a popup is shown with. */
public class PopupInfo {
    public boolean hasStatusBar = true;
    public boolean autoOpenSoftInput;
    public boolean isDestroyOnDismiss;
}
