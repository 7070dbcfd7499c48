/*
 * Event object that carries one user id, set at construction.
 */
package com.obnelix.event;

public class ShowHomeGuideEvent {
    public String userId;

    public ShowHomeGuideEvent(String userId) {
        this.userId = userId;
    }
}
