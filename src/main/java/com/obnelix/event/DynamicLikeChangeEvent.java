/*
 * Event object that carries a type code, an item position and the new like flag.
 */
package com.obnelix.event;

public class DynamicLikeChangeEvent {

    public int type;
    public int position;
    public boolean hasLike;

    public DynamicLikeChangeEvent(int type, int position, boolean hasLike) {
        this.type = type;
        this.position = position;
        this.hasLike = hasLike;
    }
}
