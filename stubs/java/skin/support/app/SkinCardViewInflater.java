// Stand-in for the Android-skin-support library (skin.support, not served by any registry): only the members this app calls.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Inflater for the CardView views. Skins here carry no resources that replace the app's, so the
 * views need no skinnable subclass: every tag goes to normal inflation.
 */
public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
