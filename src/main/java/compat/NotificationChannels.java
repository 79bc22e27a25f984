/*
 * Wraps the NotificationChannel constructor, so a channel is built from an id, a display name and
 * an importance level.
 */
package compat;

import android.app.NotificationChannel;

/** Notification channels (API 26 and later). */
public final class NotificationChannels {
    private NotificationChannels() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
