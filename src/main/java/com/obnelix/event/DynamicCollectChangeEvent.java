/*
 * Event object that carries a type code, an item position and whether that item is now collected.
 */
package com.obnelix.event;

public class DynamicCollectChangeEvent {

    public int type;
    public int position;
    public boolean hasCollect;

    public DynamicCollectChangeEvent(int type, int position, boolean hasCollect) {
        this.type = type;
        this.position = position;
        this.hasCollect = hasCollect;
    }
}
