/*
 * Shows toast messages, routing them to the com.hjq.toast library when it is initialized and
 * otherwise to a system Toast kept in mToast. Both makeText overloads cancel the previous toast
 * first, so only the newest message stays visible, and empty text only cancels. cancel dismisses
 * through whichever path is active.
 */
package com.obtalio.tbcommon.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtalio.tbcommon.CommonApplication;

public class ToastUtils {
    /**
     * Shared by both overloads; in the system path cancel nulls it just before each show, so a new
     * Toast is built per message.
     */
    private static Toast mToast;

    public static void makeText(Context context, CharSequence text) {
        cancel();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (com.hjq.toast.ToastUtils.isInit()) {//使用第三方Toast库
            com.hjq.toast.ToastUtils.show(text);
        } else {//使用系统Toast
            try {
                if (mToast == null) {
                    // The application context keeps the toast from holding a reference to an
                    // activity.
                    mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                }
                mToast.setText(text);
                mToast.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void makeText(CharSequence text) {
        cancel();

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (com.hjq.toast.ToastUtils.isInit()) {//使用第三方Toast库
            com.hjq.toast.ToastUtils.show(text);
        } else {//使用系统Toast
            try {
                if (mToast == null) {
                    // Created empty because the text is set on the next line; this overload needs
                    // no caller context.
                    mToast = Toast.makeText(CommonApplication.getInstance().getApplicationContext(), "", Toast.LENGTH_LONG);
                }
                mToast.setText(text);
                mToast.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public static void cancel() {
        if (com.hjq.toast.ToastUtils.isInit()) {
            com.hjq.toast.ToastUtils.cancel();
        } else {
            if (mToast != null) {
                mToast.cancel();
                mToast = null;
            }
        }
    }
}
