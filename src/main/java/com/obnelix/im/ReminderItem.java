package com.obnelix.im;

/**
 * An unread count of one kind (an id of ReminderId), as ReminderManager reports it.
 */
public class ReminderItem {
    private int unread;

    public ReminderItem(int id) {
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
