/*
 * Event object that carries one user id, set at construction.
 */
package com.obnelix.event;

public class AddBlackListEvent {
    public String userId;

    public AddBlackListEvent(String userId) {
        this.userId = userId;
    }
}
