/*
 * Sets up the application process. Multidex support is installed before any other code runs, so
 * classes in secondary dex files can load. On creation, the SmartCropper image detector is built.
 * On Android 8.0 (API 26) and later, four notification channels are then registered. On those
 * versions a notification posted to an id not created here is not shown.
 */
package om.gov.moh.phr.models;

import app.resources.ResourceIdsGroupL;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.multidex.MultiDex;

import me.pqpo.smartcropperlib.SmartCropper;

public class App extends Application {


    @Override
    protected void attachBaseContext(Context base) {

        // super must run first so the base context is attached before MultiDex reads the installed
        // package.
        super.attachBaseContext(base);

        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Initialize the SDK

        SmartCropper.buildImageDetector(this);
        createNotificationChannels();
    }

    private void createNotificationChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            Uri ringtoneSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            // The ringtone sound and ring stream go only to the virtual appointment channel, so it
            // sounds like an incoming call; the other three channels use the default notification
            // sound.
            AudioAttributes ringtoneAudioAttributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();

            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes notificationAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            // Android reads the array as alternating off and on times in milliseconds, starting
            // with off: four 500 ms buzzes, each after a 500 ms pause, then a final 500 ms pause.
            long[] pattern = {500,500,500, 500,500,500, 500,500,500};

            // Once a channel exists, its importance, sound and vibration stay fixed, and calling
            // createNotificationChannel again with the same id only updates name and description.
            // Changing those settings therefore needs a new id or a reinstall, while names are
            // refreshed from current resources on every start.
            NotificationChannel chatChannel = new NotificationChannel(
                "Chat",
                getString(ResourceIdsGroupL.chatChannelName),
                NotificationManager.IMPORTANCE_HIGH);
            chatChannel.setDescription(getString(ResourceIdsGroupL.chatChannelDescription));
            chatChannel.setSound(notificationSound, notificationAudioAttributes);
            chatChannel.setVibrationPattern(pattern);
            chatChannel.enableVibration(true);

            NotificationChannel channelLabs = new NotificationChannel(
                "Lab",
                getString(ResourceIdsGroupL.labChannelName),
                NotificationManager.IMPORTANCE_HIGH);
            channelLabs.setDescription(getString(ResourceIdsGroupL.labChannelDescription));
            channelLabs.setSound(notificationSound, notificationAudioAttributes);
            channelLabs.setVibrationPattern(pattern);
            channelLabs.enableVibration(true);

            NotificationChannel channelAppointments = new NotificationChannel(
                "Appointment",
                getString(ResourceIdsGroupL.appointmentChannelName),
                NotificationManager.IMPORTANCE_HIGH);
            channelAppointments.setDescription(getString(ResourceIdsGroupL.appointmentChannelDescription));
            channelAppointments.setSound(notificationSound, notificationAudioAttributes);
            channelAppointments.setVibrationPattern(pattern);
            channelAppointments.enableVibration(true);

            NotificationChannel virtualAppointments = new NotificationChannel(
                    "VIRTUAL_APPOINTMENT",
                    getString(ResourceIdsGroupL.virtualAppointmentChannelName),
                    NotificationManager.IMPORTANCE_HIGH);
            virtualAppointments.setDescription(getString(ResourceIdsGroupL.virtualAppointmentChannelDescription));
            virtualAppointments.setSound(ringtoneSound, ringtoneAudioAttributes);
            virtualAppointments.setVibrationPattern(pattern);
            virtualAppointments.enableVibration(true);

            // getSystemService(Class) needs API 23, which the API 26 check above already
            // guarantees.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(chatChannel);
            notificationManager.createNotificationChannel(channelLabs);
            notificationManager.createNotificationChannel(channelAppointments);
            notificationManager.createNotificationChannel(virtualAppointments);
        }
    }
}
