/*
 * Event object that carries one type string, set at construction.
 */
package com.obnelix.event;

public class MainToPageEvent {
    public String type;

    public MainToPageEvent(String type) {
        this.type = type;
    }
}
