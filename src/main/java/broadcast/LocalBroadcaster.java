/*
 * Wraps androidx's LocalBroadcastManager so the app sends and receives in-process broadcasts
 * through one type. Each getInstance call builds a new wrapper around the manager for the context.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Broadcasts inside the app: hands on to androidx's LocalBroadcastManager. */
public final class LocalBroadcaster {
    private final LocalBroadcastManager manager;

    private LocalBroadcaster(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static LocalBroadcaster getInstance(Context context) {
        // LocalBroadcastManager keeps one manager per process, so separate wrappers share the same
        // receivers.
        return new LocalBroadcaster(LocalBroadcastManager.getInstance(context));
    }

    /**
     * Returns true when at least one registered receiver matched the intent.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    /**
     * Removes the receiver from every filter it was registered with.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}
