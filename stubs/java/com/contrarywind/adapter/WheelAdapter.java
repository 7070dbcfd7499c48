// Stand-in for the WheelView library (com.contrarywind wheelview 4.1.x, not served by any registry): only the members this app calls.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
