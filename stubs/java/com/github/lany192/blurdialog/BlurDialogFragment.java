// Stand-in for the BlurDialog library (com.github.lany192.blurdialog, not served by any registry): only the members this app calls.
package com.github.lany192.blurdialog;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/** A DialogFragment whose window blurs what is behind it (API 31+), or dims it on older systems. */
public class BlurDialogFragment extends DialogFragment {
    private static final int BLUR_RADIUS = 25;
    private static final float DIM_AMOUNT = 0.5f;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(DIM_AMOUNT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.setBlurBehindRadius(BLUR_RADIUS);
            window.setAttributes(lp);
        }
    }
}
