/*
 * Keeps the call's screen and service state in LiveData fields that the fragment and the service
 * both read and write through the getters. initialize must run first so that a ServiceConnection
 * exists. The code that binds the service passes that connection and then calls
 * setServiceBound(true); onCleared unbinds only after that. The microphone, camera and leave
 * actions go through the ConferenceManager from setConferenceManager. Until that manager is set,
 * they do nothing.
 */
package viewmodel;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalronex.core.core.ConferenceManager;
import com.jalronex.core.entity.data.ConnectionData;

import java.util.Objects;

import om.gov.moh.phr.vconsol.entity.RoomParams;
import om.gov.moh.phr.vconsol.ui.meeting.ConferenceForgroundService;

/**
 * The state of one video call, shared by MeetingFragment (which shows it) and
 * ConferenceForgroundService (which runs the conference and reports its events here). It keeps the
 * connection to the service, and the microphone and camera switches of the call.
 */
public class ConferenceViewModel extends ViewModel {
    /**
     * Stays null until setConferenceManager is called. While it is null, toggleMic, toggleVideo
     * and leave have no effect.
     */
    private final MutableLiveData<ConferenceManager> conferenceManager = new MutableLiveData<>();
    /**
     * Holds the binder from onServiceConnected and becomes null when the service disconnects.
     */
    private final MutableLiveData<ConferenceForgroundService.LocalBinder> serviceBinder = new MutableLiveData<>();
    private final MutableLiveData<RoomParams> roomParams = new MutableLiveData<>();
    private final MutableLiveData<ConnectionData> connectionData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> previewReady = new MutableLiveData<>();
    private final MutableLiveData<Boolean> peerVideoConnected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> meetingFinished = new MutableLiveData<>();
    private final MutableLiveData<Boolean> kickedOut = new MutableLiveData<>();
    // the library starts a call with the microphone and the camera on
    private final MutableLiveData<Boolean> micOn = new MutableLiveData<>(true);
    private final MutableLiveData<Boolean> videoOn = new MutableLiveData<>(true);
    /**
     * The layout mode starts at 0.
     */
    private final MutableLiveData<Integer> layoutMode = new MutableLiveData<>(0);
    /**
     * Always the application context, so the ViewModel holds no reference to the screen that
     * called initialize. onCleared uses it to unbind.
     */
    private Context context;
    private ServiceConnection serviceConnection;
    /**
     * Becomes true only through setServiceBound. onServiceDisconnected and onCleared set it back
     * to false.
     */
    private boolean serviceBound;
    private boolean leaving;

    /** Called each time the meeting screen is laid out; the connection to the service is made once. */
    public void initialize(Context context, LifecycleOwner owner, RoomParams roomParams) {
        this.context = context.getApplicationContext();
        // The connection is created only once. unbindService must receive the same
        // ServiceConnection object that was passed to bindService, so replacing it on a later
        // layout would break the unbind.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // The cast works only if the service's onBind returns a LocalBinder; any other
                    // binder throws ClassCastException.
                    serviceBinder.setValue((ConferenceForgroundService.LocalBinder) binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the flag makes onCleared skip the unbind for this connection.
                    serviceBound = false;
                    serviceBinder.setValue(null);
                }
            };
        }
    }

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public boolean isServiceBound() {
        return serviceBound;
    }

    /**
     * The code that calls bindService with getServiceConnection sets this, so onCleared knows
     * there is a binding to release.
     */
    public void setServiceBound(boolean serviceBound) {
        this.serviceBound = serviceBound;
    }

    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public void setConferenceManager(ConferenceManager manager) {
        conferenceManager.setValue(manager);
    }

    /** Sets the mode only when it changes, so an observer that sets it back ends there. */
    public void setLayoutMode(Integer mode) {
        // Objects.equals also copes with null. For example, if the mode is 0, setting 0 again does
        // not notify observers, while setting 1 does.
        if (!Objects.equals(layoutMode.getValue(), mode)) {
            layoutMode.setValue(mode);
        }
    }

    public void toggleMic() {
        ConferenceManager manager = conferenceManager.getValue();
        // A null or false value counts as off. The switch starts true, so the first toggle asks
        // the library for false.
        boolean on = !Boolean.TRUE.equals(micOn.getValue());
        // The switch changes only when a manager is set and enableAudio returns true. Otherwise,
        // for example after the call ends, it keeps its old value.
        if (manager != null && manager.enableAudio(on)) {
            micOn.setValue(on);
        }
    }

    public void toggleVideo() {
        ConferenceManager manager = conferenceManager.getValue();
        boolean on = !Boolean.TRUE.equals(videoOn.getValue());
        // Follows the same rule as toggleMic, using enableVideo.
        if (manager != null && manager.enableVideo(on)) {
            videoOn.setValue(on);
        }
    }

    /** Leaves the call; the service reports the exit (meetingFinished) when the library is done. */
    public void leave() {
        ConferenceManager manager = conferenceManager.getValue();
        if (manager != null) {
            // 0 is passed as the exit type.
            manager.exitConfernce(0);
        }
    }

    @Override
    protected void onCleared() {
        // Unbinds only if a bind was recorded and initialize has stored a context. Resetting the
        // flag keeps a second call from unbinding again.
        if (serviceBound && context != null) {
            context.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The getters return the mutable LiveData itself, so the service can set values such as
     * previewReady or meetingFinished directly.
     */
    public MutableLiveData<ConferenceManager> getConferenceManager() {
        return conferenceManager;
    }

    public MutableLiveData<ConferenceForgroundService.LocalBinder> getServiceBinder() {
        return serviceBinder;
    }

    public MutableLiveData<RoomParams> getRoomParams() {
        return roomParams;
    }

    public MutableLiveData<ConnectionData> getConnectionData() {
        return connectionData;
    }

    public MutableLiveData<Boolean> getPreviewReady() {
        return previewReady;
    }

    public MutableLiveData<Boolean> getPeerVideoConnected() {
        return peerVideoConnected;
    }

    public MutableLiveData<Boolean> getMeetingFinished() {
        return meetingFinished;
    }

    public MutableLiveData<Boolean> getKickedOut() {
        return kickedOut;
    }

    public MutableLiveData<Boolean> getMicOn() {
        return micOn;
    }

    public MutableLiveData<Boolean> getVideoOn() {
        return videoOn;
    }

    public MutableLiveData<Integer> getLayoutMode() {
        return layoutMode;
    }
}
