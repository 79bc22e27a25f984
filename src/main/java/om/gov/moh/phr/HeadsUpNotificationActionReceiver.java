package om.gov.moh.phr;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The Decline action of the incoming video call notification (MyFirebaseMessagingService): takes
 * the call's notification, and with it the ringing, away.
 */
public class HeadsUpNotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("CANCEL_NOTIFICATION_ID", -1);
        if (notificationId > -1) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(notificationId);
        }
    }
}
