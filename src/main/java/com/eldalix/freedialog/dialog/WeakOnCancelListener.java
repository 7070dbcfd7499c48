/*
 * Forwards a dialog's cancel event to a listener that is held only through a weak reference, so
 * the dialog does not keep that listener reachable. Once the listener has been collected, cancel
 * events are dropped.
 */
package com.eldalix.freedialog.dialog;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakOnCancelListener implements DialogInterface.OnCancelListener {

    private WeakReference<DialogInterface.OnCancelListener> mRef;

    public WeakOnCancelListener(DialogInterface.OnCancelListener onCancel) {
        mRef = new WeakReference<DialogInterface.OnCancelListener>(onCancel);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reads the referent once into a local, so the null check and the call use the same
        // object.
        DialogInterface.OnCancelListener onCancel = mRef.get();
        if (onCancel != null) {
            onCancel.onCancel(dialogInterface);
        }
    }

    public static WeakOnCancelListener proxy(DialogInterface.OnCancelListener onCancel) {
        return new WeakOnCancelListener(onCancel);
    }
}
