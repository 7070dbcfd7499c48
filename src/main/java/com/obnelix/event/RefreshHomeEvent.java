/*
 * Event object that carries one integer position, set at construction.
 */
package com.obnelix.event;

public class RefreshHomeEvent {
    public int pos;

    public RefreshHomeEvent(int pos) {
        this.pos = pos;
    }
}
