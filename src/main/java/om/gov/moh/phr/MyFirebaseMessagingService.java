/*
 * Receives push messages and token refreshes from Firebase Cloud Messaging. Each data payload
 * becomes a typed notification object chosen by its "type" value, is shown as a system
 * notification, and is then sent as an in-package broadcast carrying the object or its localized
 * text. The service lifecycle runs onCreate before onNewToken, so localBroadcastManager is set by
 * the time onNewToken uses it. parseChatNotification also writes the latest sender into
 * NotificationState's static fields. showNotification builds an ongoing, full-screen call
 * notification for video calls; any other type gets one that opens MainActivity on tap, and chats
 * are grouped per sender under a summary.
 */
package om.gov.moh.phr;

import compat.NotificationChannels;

import broadcast.LocalBroadcaster;

import app.resources.DrawableRes;
import resources.IconRes;
import resources.StringRes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppUtils;
import app.util.PersonImageCache;

import java.util.Date;
import java.util.Map;

import config.AppConstants;
import state.NotificationState;

import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.apimodels.AppointmentNotification;
import om.gov.moh.phr.apimodels.ChatNotification;
import om.gov.moh.phr.apimodels.RegularNotification;
import om.gov.moh.phr.apimodels.VideoCallNotification;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set once in onCreate and read only by broadcastNotificationToken, so tokens go through
     * LocalBroadcaster rather than a system-wide broadcast.
     */
    private LocalBroadcaster localBroadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcaster.getInstance(this);
    }

    /**
     * Receivers listen for NOTIFICATION_TOKEN_ACTION and read the token from
     * NOTIFICATION_TOKEN_DATA; setPackage limits delivery to this app.
     */
    private void broadcastNotificationToken(String notificationToken) {
        Intent intent = new Intent("NOTIFICATION_TOKEN_ACTION");
        intent.setPackage(this.getPackageName());
        intent.putExtra("NOTIFICATION_TOKEN_DATA", notificationToken);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Intent intent = null;
        String channelName = "";
        // Only data payloads are handled. A message whose data map is empty shows nothing and
        // broadcasts nothing.
        if (!remoteMessage.getData().isEmpty()) {

            intent = new Intent();
            intent.setPackage(this.getPackageName());

            // The type value picks the parser, the channel id and the channel name; if the key is
            // missing, nothing is shown or broadcast.
            String type = remoteMessage.getData().get("type");
            if (type != null) {
                // Each comparison trims first, so " 3 " matches too. 3 parses a chat, 2 an
                // appointment, 10 a video call, and any other value falls through to the regular
                // branch.
                if (type.trim().equals("3")) {
                    channelName = getString(StringRes.chat);
                    ChatNotification notification = parseChatNotification(remoteMessage.getData());

                    // chat notifications are not shown while this flag is set
                    if (!AppConstants.suppressChatNotification) {
                        showNotification(notification, "Chat", channelName);
                    }
                    // Receivers get the action and the parsed chat even when its notification was
                    // suppressed above.
                    intent.setAction("NOTIFICATION_ACTION");
                    intent.putExtra("CHAT_NOTIFICATION_DATA", notification);
                } else if (type.trim().equals("2")) {
                    // Appointments are always shown, and receivers get the whole parsed object
                    // under APPOINTMENT_NOTIFICATION_DATA.
                    channelName = getString(StringRes.appointment);
                    AppointmentNotification notification = parseAppointmentNotification(remoteMessage.getData());
                    showNotification(notification, "Appointment", channelName);
                    intent.setAction("NOTIFICATION_ACTION");
                    intent.putExtra("APPOINTMENT_NOTIFICATION_DATA", notification);
                } else if (type.trim().equals("10")) {
                    channelName = getString(StringRes.virtual_appointment);
                    VideoCallNotification notification = parseVideoCallNotification(remoteMessage.getData());
                    // No action or extra is set in this branch, so the broadcast below carries
                    // only the package.
                    showNotification(notification, "VIRTUAL_APPOINTMENT", channelName);

                } else {
                    // Every type not matched above, including unknown values, is parsed as a
                    // RegularNotification and posted on the Lab channel.
                    channelName = getString(StringRes.lab);
                    RegularNotification notification = parseRegularNotification(remoteMessage.getData());
                    showNotification(notification, "Lab", channelName);
                    String bodyEn = "";
                    String titleEn = "";
                    // Receivers get plain strings in the selected language: "en" takes the English
                    // fields and any other language takes the Arabic ones, even though the
                    // variables are named En.
                    if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                        titleEn = notification.getTitleEn();
                        bodyEn = notification.getBodyEn();
                    } else {
                        titleEn = notification.getTitleAr();
                        bodyEn = notification.getBodyAr();
                    }
                    intent.setAction("NOTIFICATION_ACTION");
                    intent.putExtra("ABNORMAL_TITLE_NOTIFICATION_DATA", titleEn);
                    intent.putExtra("ABNORMAL_BODY_NOTIFICATION_DATA", bodyEn);

                }
                // Goes through the application context with the package set, unlike the token
                // broadcast, which uses LocalBroadcaster.
                getApplicationContext().sendBroadcast(intent);
            }

        }
    }

    @Override
    public void onNewToken(String token) {
        // Runs when the messaging library issues a new registration token; the token is only
        // broadcast in-app here.
        broadcastNotificationToken(token);
    }

    /**
     * Works out a localized title and body from the runtime type of notification, then posts one
     * notification on the channelId channel. A null or unrecognised object still posts a
     * notification, with an empty title and body, which opens MainActivity.
     */
    private void showNotification(Object notification, String channelId, String channelName) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = null;
        NotificationCompat.Builder builderSummary = null;
        NotificationManager notificationManager = null;
        String title = "";
        String body = "";
        // Stays as the channel id unless a chat sender id replaces it. It then serves as the chat
        // group key and the person image lookup key.
        String senderId = channelId;
        // Only the chat branch overwrites this and only chats read it, for the large icon lookup.
        String senderGender = "m";
        Intent intent;
        PendingIntent resultPendingIntent = null;
        boolean isVideoCall = false;
        // Whole seconds since the epoch folded into int range, e.g. 5,000,999 ms gives 5000. The
        // main notification is posted under this id, so a later post in the same second replaces
        // the earlier one.
        int summaryNotificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        // Starts equal to summaryNotificationId. A chat whose prevMessageId parses as an int uses
        // that number instead, so all its messages share one summary slot.
        int groupId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

        if (notification != null) {
            if (notification instanceof ChatNotification) {
                ChatNotification chatNotification = (ChatNotification) notification;
                if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                    title = ((ChatNotification) notification).getSenderName();
                } else {
                    title = ((ChatNotification) notification).getSenderNameNls();
                }
                // prevMessageId must be a decimal int. A null or non-numeric value keeps the
                // time-based groupId.
                try {
                    groupId = Integer.parseInt(chatNotification.getPrevMessageId());
                } catch (NumberFormatException e) {
                    // keep the time-based groupId
                }
                senderId = chatNotification.getSenderId();

                // The body and gender come straight from the payload; a missing key leaves them
                // null.
                body = chatNotification.getBody();
                senderGender = chatNotification.getGender();

            } else if (notification instanceof AppointmentNotification) {
                // getStatus() is lowercased, so FULFILLED also matches. A payload without a status
                // throws a NullPointerException here.
                switch (((AppointmentNotification) notification).getStatus().toLowerCase()) {
                    case "fulfilled":
                        // For fulfilled appointments appType must also be present. The trimmed
                        // value "12" gets a fixed confirmation title and no body.
                        if (((AppointmentNotification) notification).getAppType().trim().equals("12")) {

                            if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                                title = getApplicationContext().getResources().getString(StringRes.ok_i_will_be_there) + ".";
                            } else {
                                title = getApplicationContext().getResources().getString(StringRes.arabic_i_will_be_there) + ".";
                            }
                        } else {
                            if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                                String estName = ((AppointmentNotification) notification).getEstName();
                                title = getApplicationContext().getResources().getString(StringRes.appointment_at) + " " + estName + ".";
                                body = getApplicationContext().getResources().getString(StringRes.you_appointment_is_arranged);
                            } else {
                                String estNameNls = ((AppointmentNotification) notification).getEstNameNls();
                                // The non-English branch joins the StringRes.baby text with the
                                // localized facility name.
                                title = getApplicationContext().getResources().getString(StringRes.baby) + " " + estNameNls + ".";
                                body = getApplicationContext().getResources().getString(StringRes.typed_your_appointment_is_arranged);
                            }
                        }

                        break;
                    case "cancelled":
                        if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                            title = getApplicationContext().getResources().getString(StringRes.your_appointment_cancelled);
                            // Joins the created date, clinic and facility with commas; a missing
                            // field shows as "null" through string concatenation.
                            body = ((AppointmentNotification) notification).getCreatedDateString() + ", " + ((AppointmentNotification) notification).getClinicName() + ", " + ((AppointmentNotification) notification).getEstName();
                        } else {
                            title = getApplicationContext().getResources().getString(StringRes.cancelled_typed_your_appointment);
                            body = ((AppointmentNotification) notification).getCreatedDateString() + ", " + ((AppointmentNotification) notification).getClinicNameNlS() + ", " + ((AppointmentNotification) notification).getEstNameNls();
                        }
                        break;
                    // Any status other than fulfilled or cancelled, including an empty one, uses
                    // the scheduled-appointment wording.
                    default:
                        if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                            title = getApplicationContext().getResources().getString(StringRes.there_appointment_scheduled);
                            body = ((AppointmentNotification) notification).getCreatedDateString() + ", " + ((AppointmentNotification) notification).getClinicName() + ", " + ((AppointmentNotification) notification).getEstName();
                        } else {
                            title = getApplicationContext().getResources().getString(StringRes.was_typed_there_appointment_scheduled);
                            body = ((AppointmentNotification) notification).getCreatedDateString() + ", " + ((AppointmentNotification) notification).getClinicNameNlS() + ", " + ((AppointmentNotification) notification).getEstNameNls();
                        }
                        break;
                }
            } else if (notification instanceof VideoCallNotification) {
                // This flag turns off the MainActivity content intent and the chat summary below,
                // and switches on the call actions; the sound switches to the ringtone.
                isVideoCall = true;
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                    title = ((VideoCallNotification) notification).getHandle();
                } else {
                    title = ((VideoCallNotification) notification).getHandleNls();
                }
                // The body is always the fixed incoming-call text; only the title comes from the
                // payload.
                body = getApplicationContext().getString(StringRes.incoming_video_call);
            } else if (notification instanceof RegularNotification) {
                if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                    title = ((RegularNotification) notification).getTitleEn();
                    body = ((RegularNotification) notification).getBodyEn();
                } else {
                    title = ((RegularNotification) notification).getTitleAr();
                    body = ((RegularNotification) notification).getBodyAr();
                }

            }

        }

        // A summary is built only for chats. Its group key is the sender id, so each sender's
        // messages stack together, and tapping it opens MainActivity.
        if (!isVideoCall) {
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(0);
            PendingIntent backIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (notification instanceof ChatNotification) {
                // group summary for chat messages
                builderSummary = new NotificationCompat.Builder(getApplicationContext(), channelId)
                        .setSmallIcon(IconRes.ic_notification)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
                        .setGroup(senderId)
                        .setContentIntent(backIntent);

            }


        }

        // These settings apply to every type; the actions, intents and channel are added per case
        // below.
        builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentText(body)
                .setContentTitle(title)
                .setSmallIcon(IconRes.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(defaultSoundUri)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);

        // Priority is set only from API 24. On API 26 and later the channel importance set below
        // governs how prominent the notification is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        // The large icon is set only when the cache returns an image for this sender and gender;
        // otherwise the small icon alone is used.
        if (notification instanceof ChatNotification && PersonImageCache.getPersonImage(MyFirebaseMessagingService.this, senderId, senderGender) != null) {
            builder.setLargeIcon(PersonImageCache.getPersonImage(MyFirebaseMessagingService.this, senderId, senderGender));
        }

        if (isVideoCall) {

            // Incoming Video Call Notification
            VideoCallNotification videoCallNotification = (VideoCallNotification) notification;
            // Both call intents open VideoCallActivity in a fresh task and carry
            // summaryNotificationId, the id this notification is posted under. The answer intent
            // and the full-screen intent store the payload under different extra keys.
            Intent videoCallIntent = new Intent(getApplicationContext(), VideoCallActivity.class);
            videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            videoCallIntent.putExtra("CANCEL_NOTIFICATION_ID", summaryNotificationId);
            videoCallIntent.putExtra("VIDEO_CALL_ANSWER_PAYLOAD_NOTIFICATION", videoCallNotification);
            // Set the full-screen intent
            Intent fullScreenIntent = new Intent(getApplicationContext(), VideoCallActivity.class);
            fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fullScreenIntent.putExtra("CANCEL_NOTIFICATION_ID", summaryNotificationId);
            fullScreenIntent.putExtra("VIDEO_CALL_FULL_SCREEN_PAYLOAD_NOTIFICATION", videoCallNotification);

            // Answer action
            PendingIntent answerPendingIntent = PendingIntent.getActivity(getApplicationContext(), 1200, videoCallIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Both intents target the same activity, and PendingIntent matching ignores extras.
            // Without the distinct request codes 1200 and 1400, FLAG_UPDATE_CURRENT would merge
            // them into one PendingIntent.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    1400,
                    fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Decline action
            Intent cancelIntent = new Intent(getApplicationContext(), HeadsUpNotificationActionReceiver.class);
            cancelIntent.putExtra("CANCEL_NOTIFICATION_ID", summaryNotificationId);
            // The request code is the notification id. FLAG_CANCEL_CURRENT replaces any earlier
            // decline intent with that code, so the receiver gets the current id.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), summaryNotificationId, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Ongoing and not auto-cancelled, the call notification stays until something cancels
            // it by id. CATEGORY_CALL marks it as a call, and the full-screen intent is attached
            // with high priority.
            builder.setAutoCancel(false)
                    .setOngoing(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setFullScreenIntent(fullScreenPendingIntent, true)
                    .addAction(DrawableRes.ic_video_call_answer, getString(StringRes.answer), answerPendingIntent)
                    .addAction(DrawableRes.ic_decline, getString(StringRes.decline), cancelPendingIntent)
            ;

        } else {
            // Non-call notifications open MainActivity on tap and dismiss themselves once tapped.
            intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(0);
            resultPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setAutoCancel(true).setContentIntent(resultPendingIntent);
        }
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);


        // The O check already implies N. On API 26 and later the channel is registered on every
        // post, because notifications there need an existing channel; re-creating an existing id
        // does not reset importance the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = NotificationChannels.createChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId(channelId);
        }

        if (notificationManager != null) {

            // Only chats have a summary. The message joins the sender's group, and the summary is
            // posted under groupId before the message itself.
            if (builderSummary != null) {
                builder.setGroup(senderId);
                notificationManager.notify(groupId, builderSummary.build());
            }

            // Posted under the time-based id, so messages arriving in different seconds get
            // separate entries.
            notificationManager.notify(summaryNotificationId, builder.build());

        }
    }

    /**
     * Copies each payload key into an AppointmentNotification, and a missing string key stays
     * null. A missing start, latitude or longitude defaults to 0, but a present non-numeric value
     * throws NumberFormatException out of onMessageReceived.
     */
    private AppointmentNotification parseAppointmentNotification(Map<String, String> data) {
        String id = data.get("id");
        String body = data.get("body");
        String type = data.get("type");
        String clinicName = data.get("clinicName");
        String clinicNameNlS = data.get("clinicNameNlS");
        String estName = data.get("estName");
        String estNameNls = data.get("estNameNls");
        String reasonText = data.get("reasonText");
        String appType = data.get("appType");
        long start = data.get("start") != null ? Long.parseLong(data.get("start")) : 0;
        String status = data.get("status");
        double latitude = data.get("latitude") != null ? Double.parseDouble(data.get("latitude")) : 0;
        double longitude = data.get("longitude") != null ? Double.parseDouble(data.get("longitude")) : 0;
        String appointmentDescription = data.get("appointmentDescription");
        AppointmentNotification appointmentNotification = new AppointmentNotification();
        appointmentNotification.setBody(body);
        appointmentNotification.setId(id);
        appointmentNotification.setClinicName(clinicName);
        appointmentNotification.setType(type);
        appointmentNotification.setEstName(estName);
        appointmentNotification.setEstNameNls(estNameNls);
        appointmentNotification.setClinicNameNlS(clinicNameNlS);
        appointmentNotification.setReasonText(reasonText);
        appointmentNotification.setAppType(appType);
        appointmentNotification.setStart(start);
        appointmentNotification.setStatus(status);
        appointmentNotification.setLatitude(latitude);
        appointmentNotification.setLongitude(longitude);
        appointmentNotification.setAppointmentDescription(appointmentDescription);
        return appointmentNotification;
    }

    /**
     * Copies the chat keys into a ChatNotification. createdDate is set only when non-empty, and a
     * non-numeric value throws NumberFormatException.
     */
    private ChatNotification parseChatNotification(Map<String, String> data) {
        String senderName = data.get("senderName");
        String senderNameNls = data.get("senderNameNls");
        String body = data.get("body");
        String type = data.get("type");

        String senderId = data.get("senderId");
        String messageId = data.get("messageId");
        String createdDate = data.get("createdDate");
        String receiverId = data.get("receiverId");
        String prevMessageId = data.get("prevMessageId");
        String gender = data.get("gender");
        String estName = data.get("estName");
        String estNameNls = data.get("estNameNls");
        String chatBlocked = data.get("chatBlocked");

        ChatNotification chatNotification = new ChatNotification();

        chatNotification.setBody(body);
        chatNotification.setSenderId(senderId);
        chatNotification.setSenderName(senderName);
        chatNotification.setType(type);
        chatNotification.setPrevMessageId(prevMessageId);
        chatNotification.setReceiverId(receiverId);
        if (createdDate != null && !TextUtils.isEmpty(createdDate))
            chatNotification.setCreatedDate(Long.parseLong(createdDate));
        chatNotification.setMessageId(messageId);

        chatNotification.setSenderNameNls(senderNameNls);
        chatNotification.setEstName(estName);
        chatNotification.setEstNameNls(estNameNls);
        chatNotification.setGender(gender);
        chatNotification.setChatBlocked(chatBlocked);

        // remember the latest chat sender
        NotificationState.senderId = chatNotification.getSenderId();
        // These static fields are overwritten on every chat parse, even when the chat is then
        // suppressed, so they always hold the most recent chat payload.
        NotificationState.senderName = chatNotification.getSenderName();
        NotificationState.prevMessageId = chatNotification.getPrevMessageId();
        NotificationState.gender = chatNotification.getGender();
        return chatNotification;

    }

    /**
     * Copies both language variants; a missing key leaves the matching field null, and
     * onMessageReceived picks one language for the broadcast.
     */
    private RegularNotification parseRegularNotification(Map<String, String> data) {
        String titleEn = data.get("titleEn");
        String titleAr = data.get("titleAr");
        String bodyEn = data.get("bodyEn");
        String bodyAr = data.get("bodyAr");

        RegularNotification notification = new RegularNotification();

        notification.setTitleEn(titleEn);
        notification.setTitleAr(titleAr);
        notification.setBodyEn(bodyEn);
        notification.setBodyAr(bodyAr);

        return notification;

    }


    /**
     * Reads the four call fields without validation. showNotification passes the resulting object
     * to VideoCallActivity through both the answer and full-screen intents.
     */
    private VideoCallNotification parseVideoCallNotification(Map<String, String> data) {
        String appointmentId = data.get("appointmentId");
        String handle = data.get("handle");
        String handleNls = data.get("handleNls");
        String patientToken = data.get("patientToken");

        VideoCallNotification videoCallNotification = new VideoCallNotification();
        videoCallNotification.setAppointmentId(appointmentId);
        videoCallNotification.setHandle(handle);
        videoCallNotification.setHandleNls(handleNls);
        videoCallNotification.setPatientToken(patientToken);
        return videoCallNotification;
    }


}
