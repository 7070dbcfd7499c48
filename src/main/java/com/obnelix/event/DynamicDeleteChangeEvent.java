/*
 * Event object that carries a type code and the position of the item the change applies to.
 */
package com.obnelix.event;

public class DynamicDeleteChangeEvent {

    public int type;
    public int position;

    public DynamicDeleteChangeEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
