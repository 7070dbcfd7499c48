// Stand-in for the WheelView library (com.contrarywind wheelview 4.1.x, not served by any registry): only the members this app calls.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
