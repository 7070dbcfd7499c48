package com.obnelix.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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
        float p = Math.max(0f, Math.min(1f, percent));
        int a = blend(Color.alpha(startColor), Color.alpha(endColor), p);
        int r = blend(Color.red(startColor), Color.red(endColor), p);
        int g = blend(Color.green(startColor), Color.green(endColor), p);
        int b = blend(Color.blue(startColor), Color.blue(endColor), p);
        return Color.argb(a, r, g, b);
    }

    private static int blend(int start, int end, float percent) {
        return Math.round(start + (end - start) * percent);
    }
}
