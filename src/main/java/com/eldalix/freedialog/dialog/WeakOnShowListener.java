/*
 * Relays a dialog's show event to a listener kept behind a weak reference, so the listener can be
 * collected while the dialog lives. After collection, show events do nothing.
 */
package com.eldalix.freedialog.dialog;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakOnShowListener implements DialogInterface.OnShowListener {

    private WeakReference<DialogInterface.OnShowListener> mRef;

    public WeakOnShowListener(DialogInterface.OnShowListener onShow) {
        mRef = new WeakReference<DialogInterface.OnShowListener>(onShow);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // One read of the referent into a local keeps the checked object and the invoked object
        // the same.
        DialogInterface.OnShowListener onShow = mRef.get();
        if (onShow != null) {
            onShow.onShow(dialogInterface);
        }
    }

    public static WeakOnShowListener proxy(DialogInterface.OnShowListener onShow) {
        return new WeakOnShowListener(onShow);
    }
}
