/*
 * Keeps a video conference running inside a bound foreground service. A client binds through
 * LocalBinder and must call startForegroundNotification, then setViewModel, then startConference,
 * because startConference uses the notifier the first call creates and the view model the second
 * call supplies. startConference builds ConferenceParams from RoomParams and initialises the
 * ConferenceManager, with this service registered as its event listener. A few library events
 * (preview ready, peer video, connection data, kick-out, exit) are forwarded into the shared
 * ConferenceViewModel's LiveData, participant join and leave events become toasts, and most other
 * callbacks do nothing. onDestroy exits the conference if one was started.
 */
package om.gov.moh.phr.vconsol.ui.meeting;

import app.network.ApiUtils;
import resources.IconRes;
import resources.StringRes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.jalronex.core.breakout.data.BreakoutRoomEnd;
import com.jalronex.core.breakout.data.BreakoutRoomInfo;
import com.jalronex.core.breakout.data.IceServers;
import com.jalronex.core.core.ConferenceManager;
import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.core.stat.NetworkStatMessage;
import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.entity.data.CoHostTokenData;
import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.data.ContentPermissionData;
import com.jalronex.core.entity.data.ContentPermissionResponseData;
import com.jalronex.core.entity.data.ContentStatusData;
import com.jalronex.core.entity.data.ContentUpdateData;
import com.jalronex.core.entity.data.CowatchData;
import com.jalronex.core.entity.data.LockedData;
import com.jalronex.core.entity.data.Mode;
import com.jalronex.core.entity.data.MuteData;
import com.jalronex.core.entity.data.MuteMeData;
import com.jalronex.core.entity.data.MutedStatusData;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.data.PendingData;
import com.jalronex.core.entity.data.PromoteData;
import com.jalronex.core.entity.data.RecordData;
import com.jalronex.core.entity.data.RtmpDataFromServer;
import com.jalronex.core.entity.data.WaitingRoom;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.SignalParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.List;

import notifier.ForegroundNotifier;
import viewmodel.ConferenceViewModel;
import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.vconsol.entity.RoomParams;

import org.webrtc.PeerConnection;

public class ConferenceForgroundService extends Service implements OnConferenceEvents{
    /**
     * One channel id is used both when the channel is created and when the notification is built,
     * so the two must match.
     */
    private final String CHANNEL_ID = "co.intentservice.chatui_forground_channel_id";
    /**
     * These three stay null until startConference runs, which is why onDestroy checks the manager
     * for null.
     */
    private ConferenceManager conferenceManager = null;
    private ConferenceParams conferenceParams = null;
    private RoomParams roomParams = null;
    /**
     * Created at the end of startForegroundNotification; startConference attaches to it, so that
     * call has to come first.
     */
    private ForegroundNotifier foregroundNotifier;
    /**
     * Supplied by setViewModel; every forwarding callback dereferences it, so it must be set
     * before startConference registers this service for events.
     */
    private ConferenceViewModel viewModel;

    // Binder for service communication
    public class LocalBinder extends Binder {
        /**
         * Hands the running instance straight to a client, which works only for clients bound from
         * the same process.
         */
        public ConferenceForgroundService getService() {
            return ConferenceForgroundService.this;
        }
    }

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    /**
     * The signal endpoint is built from the room's server URL and token plus a fixed socket path.
     * Video is capped at 30 fps and 1280 pixels wide and scaled down to 1280x720, whose ratio of
     * about 1.78 meets the 1.7 minimum set here.
     */
    private ConferenceParams createConferenceParams(RoomParams roomParams) {
        ConferenceParams params = new ConferenceParams();
        params.setContext(this);
        params.setSignalParams(new SignalParams(roomParams.getServerUrl(), "/socket.io/api/v1", roomParams.getToken()));
        params.setOnConferenceEvents(this);
        // A parent meeting id is set only for breakout rooms; ordinary rooms leave it unset.
        if(roomParams.isBreakout()){
            params.setParentMeetingId(roomParams.getBreakoutParentMeetingID());
        }
        params.setPreferRelay(false);
        params.getVideoParams().setVideoFPS(30);
        params.getVideoParams().setPrefMaxWidth(1280);
        params.getVideoParams().setScaleDownWidth(1280);
        params.getVideoParams().setScaleDownHeight(720);
        params.getVideoParams().setMinAspectRatio(1.7);
        params.setBaseUrl(ApiUtils.serverUrl(getString(StringRes.baseUrl)));
        List<IceServers> iceServers = roomParams.getIceServers();
        // A null list adds no ICE servers.
        if(iceServers!=null){
            for(IceServers iceServer : iceServers){
                // A missing username or credential is passed as an empty string instead of null,
                // so a server with only a credential becomes ("", credential).
                String userName ="";
                String credential = "";
                if(iceServer.getUsername() != null){
                    userName = iceServer.getUsername();
                }
                if(iceServer.getCredential() != null){
                    credential = iceServer.getCredential();
                }
                // The secure TLS policy makes WebRTC verify certificates on TLS-based TURN URLs.
                PeerConnection.IceServer ice = new PeerConnection.IceServer(iceServer.getUrls(), userName, credential, PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE);
                params.getIceServers().add(ice);
            }
        }
        return params;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this on every start is allowed: creating a channel whose id already exists
            // keeps that channel's user-facing settings.
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Foreground Service Channel", NotificationManager.IMPORTANCE_DEFAULT );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    // Stop the service and take it out of the foreground
    private void dismissService() {
        // stopSelf(int) stops the service only when 1 is the most recent start id.
        // stopForeground(true) also removes the ongoing notification.
        stopSelf(1);
        stopForeground(true);
    }

    // Show a short toast with the given message
    private void showToast(final String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Precondition: startForegroundNotification and setViewModel have already run. The manager is
     * passed to the view model and the notifier before initialisation, so all of them hold the
     * same instance when events start arriving.
     */
    public void startConference(RoomParams roomParams) {
        this.roomParams = roomParams;
        conferenceParams = createConferenceParams(roomParams);
        conferenceManager = ConferenceManager.getInstance(this);
        viewModel.setConferenceManager(conferenceManager);
        foregroundNotifier.attachViewModel(viewModel);
        foregroundNotifier.attachConferenceManager(conferenceManager);
        foregroundNotifier.attachRoomParams(roomParams);
        String libVersion;
        try {
            // The returned version string is used only for the log line below. An
            // IllegalAccessException is printed, and the version is then logged as null.
            libVersion = conferenceManager.initConfernce(conferenceParams);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            libVersion = null;
        }
        VConsolLogger.printi("ConferenceForgroundService", "Library version +++++++++++++++++: " + libVersion);
    }

    public void setViewModel(ConferenceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Builds an ongoing notification with a running chronometer that opens VideoCallActivity when
     * tapped, then promotes the service to the foreground under notification id 1.
     */
    public void startForegroundNotification() {
        createNotificationChannel();
        //The intent to launch when the user clicks the expanded notification
        Intent contentIntent = new Intent(this, VideoCallActivity.class);
        int sdkVersion = Build.VERSION.SDK_INT;
        // FLAG_IMMUTABLE is required for PendingIntents from API 31. With request code 0,
        // FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(StringRes.notificationTitle))
                .setContentText(getString(StringRes.notificationText))
                .setOngoing(true).setSmallIcon(IconRes.notificationIcon)
                .setContentIntent(pendingIntent)
                .setUsesChronometer(true);
        Notification notification = notificationBuilder.build();

        // From API 30 a foreground service that uses the camera and microphone must declare those
        // types here.
        if (sdkVersion >= Build.VERSION_CODES.R){
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        }else {
            startForeground(1, notification);
        }
        // Created only after the service is in the foreground, and needed before startConference
        // attaches to it.
        foregroundNotifier = new ForegroundNotifier(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConfernceExited() {
        // Inform the fragment that the meeting has finished and dismiss the service
        new Handler(Looper.getMainLooper()).post(this::dismissService);
        // postValue is used because this callback may arrive off the main thread.
        // MeetingFragment's observer reacts by notifying its host and stopping the service.
        viewModel.getMeetingFinished().postValue(true);
    }

    @Override
    public void onConferenceInfoUpdate(String s) {

    }

    @Override
    public void onPreviewReady() {
        // setValue must run on the main thread, so this callback depends on the library delivering
        // it there. The same holds for the two setValue forwarders below.
        viewModel.getPreviewReady().setValue(true);
    }

    @Override
    public void onPeerVideoConnected() {
        viewModel.getPeerVideoConnected().setValue(true);
    }

    @Override
    public void onConfernceLocked(LockedData lockedData) {

    }

    @Override
    public void onConnectionSuccess(ConnectionData connectionData) {
        viewModel.getConnectionData().setValue(connectionData);
    }

    @Override
    public void onBreakoutRoomEnd(BreakoutRoomEnd breakoutRoomEnd) {

    }

    @Override
    public void onBreakoutRecall(BreakoutRoomEnd breakoutRoomEnd) {

    }

    @Override
    public void reconnectMeeting() {

    }

    @Override
    public void onBreakoutJoinInvitationBy(Participant participant) {

    }

    @Override
    public void reconnectAndJoinToBreakoutRoom(BreakoutRoomInfo breakoutRoomInfo) {

    }

    @Override
    public void onPendingAccept(PendingData pendingData) {

    }

    @Override
    public void onParticipant(Participant participant, boolean joined) {

    }

    @Override
    public void onParticipants(List<Participant> list, List<Participant> list1, List<Participant> list2) {

    }

    @Override
    public void onParticipantStatus(Participant participant) {
        // A null participant shows nothing. Joined and not waiting gives "name + joined". Not
        // joined gives "name + left". Joined but still waiting leaves the text empty, and no
        // toast is posted.
        if(participant != null){
            String name = "";
            if (participant.getJoined() && !participant.getWaiting()){
                name = participant.getName()+"   "+ getString(StringRes.participantJoined);
            }else if (!participant.getJoined()){
                name = participant.getName()+"   "+ getString(StringRes.participantLeft);
            }
            // Copied into an effectively final local so that the lambda below can capture it.
            String finalName = name;
            if (finalName.isEmpty()) {
                return;
            }
            // Toasts must be shown from the main thread, so the message is posted to the main
            // looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                showToast(finalName);
            });
        }
    }

    @Override
    public void onInitParticipantList(List<Participant> list) {

    }

    @Override
    public void onAudioMuted(MutedStatusData mutedStatusData) {

    }

    @Override
    public void onVideoMuted(MutedStatusData mutedStatusData) {

    }

    @Override
    public void onMuteFromServer(MuteMeData muteMeData) {

    }

    @Override
    public void onMuteAll(MuteData muteData) {

    }

    @Override
    public void onUserSpeaks(Participant participant) {

    }

    @Override
    public void onContentShareRequest(List<Participant> list) {

    }

    @Override
    public void onContentSettingsChanged(ContentPermissionData contentPermissionData) {

    }

    @Override
    public void onContentPermissionResult(ContentPermissionResponseData contentPermissionResponseData) {

    }

    @Override
    public void onContentStarted(ContentStatusData contentStatusData, Participant participant) {

    }

    @Override
    public void onContentStoped(ContentStatusData contentStatusData, Participant participant) {

    }

    @Override
    public void onContentUpdate(ContentUpdateData contentUpdateData) {

    }

    @Override
    public void onRecordStarted(RecordData recordData) {

    }

    @Override
    public void onRecordStoped(RecordData recordData) {

    }

    @Override
    public void onRTMPStarted(RtmpDataFromServer rtmpDataFromServer) {

    }

    @Override
    public void onRTMPStoped(RtmpDataFromServer rtmpDataFromServer) {

    }

    @Override
    public void onChat(int i, Chat chat) {

    }

    @Override
    public void onKickout() {
        // the library reports a kick-out on its signalling thread
        viewModel.getKickedOut().postValue(true);
    }

    @Override
    public void onMode(Mode mode) {

    }

    @Override
    public void onCoHostToken(CoHostTokenData coHostTokenData) {

    }

    @Override
    public void onLayoutChange(String s, Participant participant) {

    }

    @Override
    public void onCowatchEvents(CowatchData cowatchData) {

    }

    @Override
    public void onCustomConferenceEvents(String s, String s1) {

    }

    @Override
    public void onWaitingRoom(WaitingRoom waitingRoom) {

    }

    @Override
    public void onQualityUpdate(String s, NetworkStatMessage networkStatMessage) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stays null if startConference never ran. In that case there is no conference to exit.
        if (conferenceManager != null){
            conferenceManager.exitConfernce(0);
        }
    }

    @Override
    public void onPromotedSuccess(PromoteData promoteData) {

    }
}
