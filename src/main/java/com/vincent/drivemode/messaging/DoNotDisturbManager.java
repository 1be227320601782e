/*
 * Process-wide drive-mode state: an on/off flag, the log of calls and SMS for the current trip,
 * and the interruption filter saved when the mode starts. activate clears the log and, given
 * policy access, saves the current filter and switches to priority only. deactivate puts the saved
 * filter back once. The log survives deactivate, so it can still be read after the trip ends.
 */
package com.vincent.drivemode.messaging;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The drive mode itself: whether it is on, the trip's log, and the phone's Do Not Disturb filter.
 */
public class DoNotDisturbManager {
    private static DoNotDisturbManager instance;
    private final List<LogEvent> entries = new ArrayList<>();
    private boolean active = false;
    /**
     * UNKNOWN means no filter is saved, so deactivate has nothing to restore.
     */
    private int previousFilter = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;

    public static DoNotDisturbManager getInstance() {
        if (instance == null)
            instance = new DoNotDisturbManager();
        return instance;
    }

    public void activate(Context context) {
        // Each trip starts with an empty log; the previous trip's entries are dropped here, not at
        // deactivate.
        entries.clear();
        active = true;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            previousFilter = notificationManager.getCurrentInterruptionFilter();
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        }
    }

    public void deactivate(Context context) {
        active = false;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resetting to UNKNOWN after restoring makes a second deactivate a no-op; if access was
        // lost in between, the saved filter is kept for a later call.
        if (previousFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN && notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(previousFilter);
            previousFilter = NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the live list, not a copy, so readers see later additions, and any change made
     * through it reaches the log.
     */
    public List<LogEvent> getEntries() {
        return entries;
    }

    public boolean containsNumber(String number) {
        // Entries with a null number never match, and a null argument matches nothing.
        for (LogEvent entry : entries) {
            if (entry.number != null && entry.number.equals(number))
                return true;
        }
        return false;
    }

    public void addEntry(LogEvent.Type type, String number, String contactName, String message, String time) {
        entries.add(new LogEvent(type, number, contactName, message, time));
    }
}
