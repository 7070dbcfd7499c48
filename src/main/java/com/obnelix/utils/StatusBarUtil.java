package com.obnelix.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.graphics.ColorUtils;

/**
 * Status bar helpers for screens whose header image runs under the status bar.
 */
public class StatusBarUtil {

    /**
     * Lays the content out under the status bar and paints the status bar with color (a
     * transparent color shows the image below).
     */
    public static void setStatusBarTranslucentForImageView(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(color);
    }

    /**
     * The color percent (0..1) of the way from startColor to endColor, channel by channel (alpha
     * included).
     */
    public static int statusGradientColor(float percent, int startColor, int endColor) {
        return ColorUtils.blendARGB(startColor, endColor, Math.max(0f, Math.min(1f, percent)));
    }
}
