package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (its server can't be reached here): the app's
 * subclass gets each data message in onMessageReceived and a new registration token in
 * onNewToken. Nothing delivers them on its own; whoever has a message (a test) calls the service.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
