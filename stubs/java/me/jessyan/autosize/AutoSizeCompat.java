// Stand-in for the AndroidAutoSize library (me.jessyan.autosize, not served by any registry): only the members this app calls.
package me.jessyan.autosize;

import android.content.res.Resources;

/**
 * The real library rescales the density from a design width declared in the manifest. No design
 * width is declared here, so the conversion keeps the system density: layouts use plain dp.
 */
public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        // Nothing to convert: the density the system gave stays in place.
    }
}
