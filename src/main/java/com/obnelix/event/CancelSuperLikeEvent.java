/*
 * Event object that pairs a user id with a status string, both set at construction.
 */
package com.obnelix.event;

public class CancelSuperLikeEvent {
    public String userId;
    public String status;

    public CancelSuperLikeEvent(String userId, String status) {
        this.userId = userId;
        this.status = status;
    }
}
