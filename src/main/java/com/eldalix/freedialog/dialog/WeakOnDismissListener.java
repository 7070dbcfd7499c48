/*
 * Passes a dialog's dismiss event on to a listener held only through a weak reference, so the
 * dialog does not keep that listener alive. After it is collected, dismiss events are ignored.
 */
package com.eldalix.freedialog.dialog;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class WeakOnDismissListener implements DialogInterface.OnDismissListener {

    private WeakReference<DialogInterface.OnDismissListener> mRef;

    public WeakOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        mRef = new WeakReference<DialogInterface.OnDismissListener>(onDismiss);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Takes a single strong snapshot of the referent, so it cannot be cleared between the
        // check and the call.
        DialogInterface.OnDismissListener onDismiss = mRef.get();
        if (onDismiss != null) {
            onDismiss.onDismiss(dialogInterface);
        }
    }

    public static WeakOnDismissListener proxy(DialogInterface.OnDismissListener target) {
        return new WeakOnDismissListener(target);
    }
}
