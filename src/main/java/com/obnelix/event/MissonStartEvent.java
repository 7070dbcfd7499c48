/*
 * Event object that carries one type string, set at construction.
 */
package com.obnelix.event;

public class MissonStartEvent {
    public String type;

    public MissonStartEvent(String type) {
        this.type = type;
    }
}
