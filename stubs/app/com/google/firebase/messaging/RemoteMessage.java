package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message (see FirebaseMessagingService): a push as it
 * arrives in a Bundle; its data are the entries that are not FCM's own (from, collapse_key,
 * message_type, google.* and gcm.*).
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.matches("from|collapse_key|message_type|google\\..*|gcm\\..*")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
