package compat;

import android.app.NotificationChannel;

/**
 * Builds a notification channel for the caller to register with the NotificationManager (API 26
 * and up).
 */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
