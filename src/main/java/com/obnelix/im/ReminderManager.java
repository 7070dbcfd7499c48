package com.obnelix.im;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread message count of the sessions and tells the registered callbacks (the main
 * screen's tab badge) whenever it changes. The session list feeds it.
 */
public class ReminderManager {

    private static ReminderManager instance;

    private final ReminderItem sessionItem = new ReminderItem(ReminderId.SESSION);
    private final List<UnreadNumChangedCallback> callbacks = new ArrayList<>();

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    private ReminderManager() {
    }

    /**
     * The callbacks are called on the caller's thread.
     */
    public void updateSessionUnreadNum(int unreadNum) {
        sessionItem.setUnread(unreadNum);
        for (UnreadNumChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onUnreadNumChanged(sessionItem);
        }
    }

    public void registerUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterUnreadNumChangedCallback(UnreadNumChangedCallback callback) {
        callbacks.remove(callback);
    }

    public interface UnreadNumChangedCallback {
        void onUnreadNumChanged(ReminderItem item);
    }
}
