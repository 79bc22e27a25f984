/*
 * Feeds data messages straight into MyFirebaseMessagingService.onMessageReceived and checks the
 * results through Robolectric shadows: the newest non-summary notification posted to the
 * NotificationManager, and the newest broadcast the application sent. Each value of the "type" key
 * is expected on its own channel, with its own broadcast extra. The video-call push also carries
 * full-screen and action PendingIntents, whose saved intents are read back without firing them.
 * Token refresh is checked through a LocalBroadcastManager receiver.
 */
package om.gov.moh.phr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.apimodels.ChatNotification;
import om.gov.moh.phr.apimodels.VideoCallNotification;

/** Push messages become notifications on their channels and broadcasts to the open screens. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own service and
     * notification manager handle.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Delivers a data message as FCM does and returns the notification it posted last. */
    private Notification push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate key then value, so ("type", "3", "body", "Hi") yields two entries;
        // an odd count throws on the missing last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Group summary notifications are removed, so the notification returned is never a summary
        // posted alongside the message.
        posted.removeIf(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        // The list is in posting order, so the last entry is the push just delivered. This throws
        // if nothing but summaries was posted.
        return posted.get(posted.size() - 1);
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void chatPushIsNotifiedOnTheChatChannelAndBroadcast() {
        Notification notification = push("type", "3", "senderId", "10987654", "senderName", "Dr. Huda",
                "prevMessageId", "41", "gender", "f", "body", "Please bring your reports");
        assertEquals("Chat", notification.getChannelId());
        assertEquals("Dr. Huda", title(notification));
        // The sender id becomes the notification's group, which keeps one sender's messages
        // together.
        assertEquals("10987654", notification.getGroup());
        assertNotNull(notification.getLargeIcon());
        assertEquals("NOTIFICATION_ACTION", lastBroadcast().getAction());
        assertEquals("10987654", ((ChatNotification) lastBroadcast().getSerializableExtra("CHAT_NOTIFICATION_DATA")).getSenderId());

        // A conversation's first message has no previous message id.
        notification = push("type", "3", "senderId", "10876543", "senderName", "Dr. Said", "gender", "m", "body", "Hello");
        // The second push replaces the previous newest notification and broadcast, so these checks
        // see only the new sender.
        assertEquals("Dr. Said", title(notification));
        assertEquals("10876543", ((ChatNotification) lastBroadcast().getSerializableExtra("CHAT_NOTIFICATION_DATA")).getSenderId());
    }

    @Test
    public void appointmentPushIsNotifiedOnTheAppointmentChannelAndBroadcast() {
        Notification notification = push("type", "2", "status", "Cancelled", "appType", "1",
                "clinicName", "Dental clinic", "estName", "Royal Hospital", "start", "1767225600000");
        assertEquals("Appointment", notification.getChannelId());
        // The title comes from a string resource picked by the "Cancelled" status, not from any
        // field of the push.
        assertEquals(app.getString(R.string.your_appointment_cancelled), title(notification));
        assertNotNull(lastBroadcast().getSerializableExtra("APPOINTMENT_NOTIFICATION_DATA"));
    }

    @Test
    public void otherPushIsNotifiedOnTheLabChannelAndBroadcast() {
        Notification notification = push("type", "7", "titleEn", "Abnormal result", "bodyEn", "Potassium is high",
                "titleAr", "نتيجة غير طبيعية", "bodyAr", "البوتاسيوم مرتفع");
        assertEquals("Lab", notification.getChannelId());
        // For this type the English title and body fields are used: the title on the notification,
        // the body in the broadcast extra.
        assertEquals("Abnormal result", title(notification));
        assertEquals("Potassium is high", lastBroadcast().getStringExtra("ABNORMAL_BODY_NOTIFICATION_DATA"));
    }

    @Test
    public void videoCallPushRingsFullScreenAndDeclineRemovesIt() throws Exception {
        Notification notification = push("type", "10", "handle", "Dr. Huda", "patientToken", "pre-auth", "appointmentId", "77");
        assertEquals("VIRTUAL_APPOINTMENT", notification.getChannelId());
        // The call category, together with the full-screen intent below, is what lets the
        // notification ring over other apps.
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        // getSavedIntent gives back the Intent the PendingIntent was built from, so its target
        // activity and payload can be checked without launching anything.
        Intent fullScreen = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(VideoCallActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertNotNull(fullScreen.getSerializableExtra("VIDEO_CALL_FULL_SCREEN_PAYLOAD_NOTIFICATION"));
        // Action index 0 is answer and index 1 is decline; the answer payload carries the
        // patientToken sent in the push.
        Intent answer = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("pre-auth", ((VideoCallNotification) answer.getSerializableExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION")).getPatientToken());

        PendingIntent decline = notification.actions[1].actionIntent;
        assertEquals(HeadsUpNotificationActionReceiver.class.getName(), shadowOf(decline).getSavedIntent().getComponent().getClassName());
        // Calls the decline receiver directly with its saved intent, as the system would on a tap.
        // Afterwards no notification, summary included, may remain.
        new HeadsUpNotificationActionReceiver().onReceive(app, shadowOf(decline).getSavedIntent());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsBroadcastInTheApp() {
        // A one-element array lets the anonymous receiver hand its result back to the test method.
        String[] received = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0] = intent.getStringExtra("NOTIFICATION_TOKEN_DATA");
            }
        }, new IntentFilter("NOTIFICATION_TOKEN_ACTION"));
        service.onNewToken("token-2");
        // LocalBroadcastManager delivers asynchronous broadcasts through the main looper, so
        // idling it runs the receiver before the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals("token-2", received[0]);
    }
}
