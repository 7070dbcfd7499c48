// Stand-in for androidx.viewbinding (its AAR is not served): the interface the served data-binding
// runtime's ViewDataBinding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
