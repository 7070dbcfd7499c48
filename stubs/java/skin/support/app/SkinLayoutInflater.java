// Stand-in for the Android-skin-support library (skin.support, not served by any registry): only the members this app calls.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Makes a skinnable view for a layout tag, or returns null to leave the tag to normal inflation. */
public interface SkinLayoutInflater {
    View createView(Context context, String name, AttributeSet attrs);
}
