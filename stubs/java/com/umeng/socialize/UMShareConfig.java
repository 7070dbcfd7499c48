// Stand-in for the Umeng U-Share SDK (com.umeng.socialize, not served by any registry): only the members this app calls.
package com.umeng.socialize;

public class UMShareConfig {
    /** Whether getting the user's info asks the platform to authorize again. */
    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        return this;
    }
}
