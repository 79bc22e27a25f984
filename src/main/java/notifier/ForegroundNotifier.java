package notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.service.notification.StatusBarNotification;

import com.jalronex.core.core.ConferenceManager;

import om.gov.moh.phr.vconsol.entity.RoomParams;
import viewmodel.ConferenceViewModel;

/**
 * Keeps the ongoing-call notification of a foreground service (id 1, the one its startForeground
 * posted) in step with the call: once the room is known, the notification carries the meeting's
 * title. It holds the call's view model and conference manager for the service.
 */
public class ForegroundNotifier {
    private static final int NOTIFICATION_ID = 1;
    private final Service service;
    private ConferenceViewModel viewModel;
    private ConferenceManager conferenceManager;

    public ForegroundNotifier(Service service) {
        this.service = service;
    }

    public void attachViewModel(ConferenceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void attachConferenceManager(ConferenceManager conferenceManager) {
        this.conferenceManager = conferenceManager;
    }

    public void attachRoomParams(RoomParams roomParams) {
        if (roomParams.getTitle() == null) {
            return;
        }
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (posted.getId() == NOTIFICATION_ID) {
                Notification updated = Notification.Builder.recoverBuilder(service, posted.getNotification())
                        .setContentTitle(roomParams.getTitle())
                        .build();
                manager.notify(NOTIFICATION_ID, updated);
            }
        }
    }
}
