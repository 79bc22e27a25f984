/*
 * Runs one conference session on the client by joining WebRTC media setup with a socket-style
 * signalling channel. The constructor builds the EGL context, optional camera capture, the audio
 * manager and the peer helper, then queues creation of the peer connection factory and local
 * tracks on the params' executor. Server events arrive through onSignalReceived and are decoded
 * with Constants.GSON. Each is either applied at once to ParticipantManager and
 * OnConferenceEvents, or posted to a main-looper Handler when it touches peers, content share or
 * mode. Outgoing messages go through the SignallingManager set by setSignalling. exitConference
 * tears down signalling, peers, capture and EGL in that order.
 */
package com.jalronex.core.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalronex.core.R;
import com.jalronex.core.breakout.BreakoutImplementations;
import com.jalronex.core.breakout.data.BreakoutRoomEnd;
import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.core.interfaces.OnPeerSignals;
import com.jalronex.core.core.interfaces.OnSignallingEvents;
import com.jalronex.core.core.render.PreviewRenderHandler;
import com.jalronex.core.entity.data.AlreadyStartedContent;
import com.jalronex.core.entity.data.BreakoutRoomData;
import com.jalronex.core.entity.data.Chat;
import com.jalronex.core.entity.data.CoHostTokenData;
import com.jalronex.core.entity.data.ConnectionData;
import com.jalronex.core.entity.data.ContentPermissionData;
import com.jalronex.core.entity.data.ContentPermissionModeratorData;
import com.jalronex.core.entity.data.ContentPermissionResponseData;
import com.jalronex.core.entity.data.ContentStatusData;
import com.jalronex.core.entity.data.ContentUpdateData;
import com.jalronex.core.entity.data.CowatchData;
import com.jalronex.core.entity.data.Device;
import com.jalronex.core.entity.data.HandRaise;
import com.jalronex.core.entity.data.IceData;
import com.jalronex.core.entity.data.LayoutChange;
import com.jalronex.core.entity.data.LockedData;
import com.jalronex.core.entity.data.Mode;
import com.jalronex.core.entity.data.MuteData;
import com.jalronex.core.entity.data.MuteDataToServer;
import com.jalronex.core.entity.data.MuteMeData;
import com.jalronex.core.entity.data.MutedStatusData;
import com.jalronex.core.entity.data.Participant;
import com.jalronex.core.entity.data.PendingData;
import com.jalronex.core.entity.data.PromoteData;
import com.jalronex.core.entity.data.RecordData;
import com.jalronex.core.entity.data.RtmpDataFromServer;
import com.jalronex.core.entity.data.SpeakingData;
import com.jalronex.core.entity.data.UserPinningData;
import com.jalronex.core.entity.data.WaitingRoom;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.VideoParams;
import com.jalronex.core.entity.params.ViewParams;
import com.jalronex.core.log.VConsolLogger;
import com.jalronex.core.utils.Constants;
import com.jalronex.core.utils.LibrarySupport;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;

/**
 * Implements both listener interfaces, so the constructor passes this same instance to
 * PeerManagerHelper twice: once for server signalling events and once for peer state changes,
 * which arrive through onPeerSignal.
 */
class ConferenceManagerHelper implements OnSignallingEvents, OnPeerSignals
{
    private Context context                                                     = null;
    /**
     * Client callback sink, read from the params near the end of the constructor; every server
     * event that reaches the app is forwarded through it.
     */
    private OnConferenceEvents conferenceEvents                                 = null;
    /**
     * Stays null until setSignalling is called. startContentView, raiseHand, sendEvent and
     * exitConference check for null, but sendToServer, sendUserPinning, sendDeviceInfo,
     * sendCoHostToken and sendContentPermissionResponse call it directly, so it must be set before
     * any of those run.
     */
    private SignallingManager signalling                                        = null;
    private ConferenceParams params                                             = null;
    private ParticipantManager participantManager                               = null;
    private OnPeerSignals peerSignals                                           = null;
    /**
     * Bound to the main looper, so every handle* method posted from onSignalReceived or
     * onPeerSignal runs on the Android main thread in posting order.
     */
    Handler handler                                                             = null;
    private VideoCapturer videoCapturer                                         = null;
    private EglBase eglBase                                                     = null;
    /**
     * Taken from the params; it runs factory creation, attaching a new camera after promotion, and
     * the final resource cleanup, keeping that work off the calling thread.
     */
    private Executor executor                                                   = null;
    private PeerManagerHelper peerManagerHelper                                 = null;
    private PeerConnectionFactory peerConnectionFactory                         = null;
    private CameraManageHelper cameraManager                                    = null;
    /**
     * Holds a content share that was already running when this client joined, taken from the
     * connection data. It is consumed once by startPendingContent after a content-view-offer
     * arrives.
     */
    private AlreadyStartedContent pendingContent									= null;
    private TSTAudioManager audioManager										= null;


    /**
     * Remembers the user's own camera choice across pause and resume. Only enableVideo with
     * saveState true changes it. The constructor's local of the same name shadows it, so the field
     * starts as true regardless of the params.
     */
    private boolean videoEnabled 												= true;
    private BreakoutImplementations breakoutImplementations                     = null;
    /**
     * Filled by the breakout-room-move event and read by joinBreakoutRoom. It keeps the last
     * invitation until another one replaces it.
     */
    private BreakoutRoomData breakoutRoomData                                   = null;
    /**
     * True while a content share is active. toggleCamera refuses to act while it is set, and
     * content events copy it into the ContentStatusData they forward.
     */
    private boolean contentStarted 												= false;
    /**
     * Shared with every CameraManageHelper built here. When no camera manager exists, the local
     * preview is cleaned or re-initialised through this object directly.
     */
    private PreviewRenderHandler previewRenderHandler                           = null;

    /**
     * Throws IllegalAccessException when ctx is null or the client validity check fails, before
     * any media object is created. The later steps depend on their order: the EGL context goes
     * into the params before capture is set up, the camera manager must exist before
     * PeerManagerHelper receives it, and factory creation is only queued, so tracks may not exist
     * yet when the constructor returns.
     */
    public ConferenceManagerHelper(Context ctx, ConferenceParams conferenceParams) throws IllegalAccessException
    {
        if (ctx == null)
            throw new IllegalAccessException("No context was given to the video library");

        context = ctx;

        if (!LibrarySupport.Companion.checkClientValidity(context))
            throw new IllegalAccessException(ctx.getString(R.string.exception_invalid_client));

        prepareParams(context, conferenceParams);

        handler = new Handler(Looper.getMainLooper());
        eglBase = EglBase.create();
        // The EGL context is stored in the params before any helper is built from those params,
        // and the preview handler below is created on the same context.
        conferenceParams.setEglBase(eglBase);


        previewRenderHandler = new PreviewRenderHandler(eglBase);

        // Shadows the videoEnabled field. This value only chooses the capture branch below and is
        // never saved.
        boolean videoEnabled   = conferenceParams.getVideoParams().getVideoSendingEnabled();
        boolean audioOnly       = conferenceParams.getAudioOnlyCall();

        VConsolLogger.printi("ConferenceManagerHelper", " Video sending enabled = " + videoEnabled + "   audio only call = " +audioOnly);
        // The audio-only flag wins over video sending. For example, audioOnly true with
        // videoEnabled true still creates no camera, so cameraManager stays null, as it does for
        // the passive branch.
        if (audioOnly)
        {
            VConsolLogger.printi("ConferenceManagerHelper", "Audio only call ...");
        }
        else if (videoEnabled)
        {
            setupVideoCapture(conferenceParams,previewRenderHandler);  // Call this function if video enabled
            VConsolLogger.printi("ConferenceManagerHelper", "Active user, video enabled call ...");
        }
        else
        {
            VConsolLogger.printi("ConferenceManagerHelper", "Passive user, video disabled call ...");
        }
        audioManager    = new TSTAudioManager(context, conferenceParams.getAudioParams());
        executor        = conferenceParams.getExecutor();

        // cameraManager is null here for audio-only and passive calls. attachCameraManager later
        // hands a camera to the helper if the user is promoted.
        peerManagerHelper = new PeerManagerHelper(conferenceParams, cameraManager,this, this, audioManager);
        conferenceParams.setPeerManagerHelper(peerManagerHelper);

        // Runs asynchronously. Anything that needs peerConnectionFactory, such as
        // attachCameraManager, relies on the executor running this task first.
        executor.execute(() -> initFactory(conferenceParams));

        // Reads the public onConferenceEvents field of the params directly, while conferenceEvents
        // below comes from the getter.
        breakoutImplementations = new BreakoutImplementations(conferenceParams.onConferenceEvents, conferenceParams.getBaseUrl());

        // params is only assigned at this point. Handlers that read it are safe only because
        // signalling events can't be delivered until the constructor has finished.
        params = conferenceParams;

        conferenceEvents = conferenceParams.getOnConferenceEvents();
        participantManager = new ParticipantManager(context, conferenceEvents);

        peerSignals = this;
    }

    /*
     * If there was a pending content share started message, keeps that and prepare the content workflow
     * */
	private void startPendingContent()
	{
		// Returns immediately when nothing is pending, so calling this on every content-view-offer
		// has no effect for shares started after joining.
		if(pendingContent == null)
			return;
		
		setContentStarted(true);

	  	ContentStatusData contentStatusData = pendingContent.getContentStatusData();
	  	
	  	// The presenter may not be in the local participant list yet. In that case no presenter
	  	// flag is set, but the content-started event is still fired, with a null participant.
	  	Participant from = participantManager.getParticipant(contentStatusData.getFrom());
		if(from != null){
			from.setPresenter(true);
			participantManager.updateParticipantStatus(from);
		}
		
		conferenceEvents. onContentStarted(contentStatusData, from);

		// Cleared after the callback so that a later content-view-offer doesn't announce the same
		// share again.
		pendingContent = null;
	}

	/*
    *  setup video capture. Creates and set camera capture in the params
    * */
    private void setupVideoCapture(ConferenceParams conferenceParams,PreviewRenderHandler previewRenderHandler)
    {
        // Builds a new camera helper on every call. handleMode cleans and drops the previous one
        // first, so only one capturer exists at a time.
        cameraManager       = new CameraManageHelper(conferenceParams, previewRenderHandler);
        VideoParams videoParams    = conferenceParams.getVideoParams();

        VConsolLogger.print("ConferenceManagerHelper", "Video resolution before : " + videoParams.getVideoWidth() + "x" + videoParams.getVideoHeight());

        // The returned params, carrying the chosen width and height, replace the originals in
        // conferenceParams below. The two log lines show the resolution before and after this
        // choice.
        videoParams     = cameraManager.chooseResolution(videoParams); // Add resolution in video params

        videoCapturer   = cameraManager.createVideoCapturer(); // Created a wholly new camera object

        conferenceParams.setVideoCapturer(videoCapturer);
        conferenceParams.setVideoParams(videoParams);
        VConsolLogger.print("ConferenceManagerHelper", "Video resolution after : " + videoParams.getVideoWidth() + "x" + videoParams.getVideoHeight());
    }


    /*
    * Calls when exit a conference. This method release all available resources related to conference
    * */
    private void cleanPeerConnection()
    {
        // Capture is stopped before the capturer is disposed. An InterruptedException from
        // stopCapture is rethrown as a RuntimeException on the executor thread, and the factory
        // and EGL cleanup that follow are then skipped.
        if (videoCapturer != null)
        {
            VConsolLogger.print("ConferenceManagerHelper", "Cleaning videoCapture");
            try
            {
                videoCapturer.stopCapture();
            }
            catch (InterruptedException e)
            {
                throw new RuntimeException(e);
            }
            videoCapturer.dispose();
            videoCapturer   = null;
            VConsolLogger.print("ConferenceManagerHelper", "Cleaning videoCapture - Success");
        }

        // The peer factory is cleaned before the EGL context is released. Setting both fields to
        // null means a second call skips them.
        if (peerManagerHelper != null)
            peerManagerHelper.cleanFactory();

        if (eglBase != null)
        {
            VConsolLogger.print("ConferenceManagerHelper", "Cleaning eglBase");
            eglBase.release();
            eglBase = null;
            VConsolLogger.print("ConferenceManagerHelper", "Cleaning eglBase - Success");
        }

        VConsolLogger.print("ConferenceManagerHelper", "\n\n" + "Peerconnection cleaning process completed successfully  !");
    }

    /*
    * This method creates PeerConnnectionFactory. This factory and related objects needed to create an audio and video track
    * for local media and a set of peerconnections for remote medias. Creates an audio and video track here
    * */
    private void initFactory(ConferenceParams conferenceParams)
    {
        /*
        * Create peer connection factory
        * */
        peerConnectionFactory = peerManagerHelper.createFactory(conferenceParams);
        
        /*
         * for create video track
         * */
        if(cameraManager != null)
        	cameraManager.createVideoTrack(peerConnectionFactory);
        
        /*
         * for create audio track
         * */
        audioManager.createAudioTrack(peerConnectionFactory, conferenceParams.getAudioParams().getEnableAudio());
    }

    /*
    * handle peer event in ConferenecHelper and sends peer event to another client
    * */
    private void handlePeerSignal(Peer peer, int event, String sessToken, java.lang.Object data)
    {
        // Reached only through onPeerSignal, so peer state changes are always handled on the main
        // thread.
        peerManagerHelper.handlePeerSignals(peer, event, sessToken, data);
    }

    /**
     * Called on the main thread for content-close. In an audio-only call the local flag is left
     * unchanged. Otherwise contentStarted becomes false and, when video content is enabled, the
     * "peer-content" connection is closed with value 1. The stopped event reaches the client only
     * when the sender is a known participant.
     */
    private void handleContentStop(String eventData)
    {
        ContentStatusData contentStatusData = Constants.GSON.fromJson(eventData, ContentStatusData.class);

        if(!params.getAudioOnlyCall())
        {
        	setContentStarted(false);
        	
        	if(params.getEnabledVideoContent())
        	{
		        VConsolLogger.print("ConferenceManagerHelper", "Video Content enabled ... ");
				Peer contentPeer = peerManagerHelper.getPeerObject("peer-content");

				if (contentPeer != null)
				{
					VConsolLogger.print("ConferenceManagerHelper", "exitConference trying to disconnect peer ...");
					contentPeer.closePeer(1);
					// The started flag in the data is overwritten only when a content peer
					// existed. If there was none, the value decoded from the server stays as it
					// was.
					contentStatusData.setStarted(isContentStarted());
				}
        	}
        	else
        		contentStatusData.setStarted(isContentStarted());
        }

        Participant from = participantManager.getParticipant(contentStatusData.getFrom());
    	if(from != null)
    	{
    		conferenceEvents.onContentStoped(contentStatusData, from);
    		from.setPresenter(false);
    		participantManager.updateParticipantStatus(from);
    	}
    	
        // When this device sends no video, there is no camera manager to clear the preview, so the
        // local render is cleaned here after the share ends.
        if(!params.getVideoParams().getVideoSendingEnabled()) // Not an interactive user
			previewRenderHandler.cleanLocalRender();
    }

	private void handleSpeaking(String eventData)
	{
		// Posted to the main thread from the speaking event. ParticipantManager applies the
		// decoded levels or flags.
		SpeakingData speakingData = Constants.GSON.fromJson(eventData, SpeakingData.class);
		participantManager.updateSpeakingStatus(speakingData);
	}

	private void handleContentPermissionResult(ContentPermissionResponseData permissionResponse)
	{
		// Forwards the server's answer to this client's own content-share request. It runs on the
		// main thread because onSignalReceived posts it.
		conferenceEvents.onContentPermissionResult(permissionResponse);
	}

	private void handleContentSettingsChanged(ContentPermissionData permissionData)
	{
		// Reports the needs-content-permission event to the client on the main thread. No local
		// state changes here.
		conferenceEvents.onContentSettingsChanged(permissionData);
	}

    /*
    * Updates the hand raise status of the sending participant in the local participants list.
    * */
	private void handleHandRaise(String eventData)
	{
		// Events from a participant missing from the local list are ignored, so no status update
		// is broadcast for them.
		HandRaise handRaise = Constants.GSON.fromJson(eventData, HandRaise.class);
		Participant participant = participantManager.getParticipant(handRaise.getFrom());
		if(participant != null)
		{
			participant.setRaised(handRaise.getRaised());
			participantManager.updateParticipantStatus(participant);
		}	
	}
	
	private void resumePendingContent()
	{
		// Posted after a content-view-offer so that a share already running at join time is
		// announced once the content peer exists.
		startPendingContent();
	}

	private void handleConferenceInfoUpdate(String eventData)
	{
		// The raw JSON is passed through unparsed. The client decodes the conference-info payload
		// itself.
		conferenceEvents.onConferenceInfoUpdate(eventData);
	}

    /*
    * Sends the device info to the server and notifies the client that the connection succeeded
    * */
    private void handleConnectionSuccess(ConnectionData connectionData)
    {
        // device-ready goes to the server before the client hears about the connection, and the
        // participant list is initialised last, after the pending-content checks.
        sendDeviceInfo();
        conferenceEvents.onConnectionSuccess(connectionData);

        if(!params.getAudioOnlyCall())
        {
	       	// Overwritten on every successful connection, including with null, so a stale share
	       	// from an earlier connection is dropped.
	       	pendingContent = connectionData.getContent();

			// The peer helper is told that a share already exists only when video content is
			// enabled and the join data carried one. For example, enabled video content with a
			// non-null content entry sets the flag to true.
			if(params.getEnabledVideoContent())
				if(pendingContent != null) // Sometimes first user get content share started signal while joining
					peerManagerHelper.setContentShareAlreadyStarted(true);
    	}

        participantManager.init(connectionData);
    }

    private void attachCameraManager()
    {
        // Runs on the executor after promotion and uses the factory created by initFactory. The
        // video track is created before the helper receives the camera.
        cameraManager.createVideoTrack(peerConnectionFactory);
        peerManagerHelper.setCameraManager(cameraManager);
    }

    /*
    * This function used for both promotion and demotion
    * */
    private void handleMode(final String eventData)
    {
        // Handles promotion and demotion. For "active" the camera is rebuilt (unless the call is
        // audio-only), and audio and video are enabled locally, with muted false sent for both.
        // Any other value removes the camera, disables both, and sends muted true.
        Mode mode = Constants.GSON.fromJson(eventData, Mode.class);

        Participant me = participantManager.getMe();

        // Only the exact string "active" counts as promotion. "passive" or any other value takes
        // the demotion path.
        boolean  active = mode.getMode().equals("active"); // If active then we can promote, if passive we have to demote

        // Any existing preview is torn down even on promotion, so setupVideoCapture always builds
        // a new capturer instead of reusing the old one.
        if(cameraManager != null)
		{
			cameraManager.cleanPreview();
			cameraManager = null;
		}

		if(params.getAudioOnlyCall())
		{
			VConsolLogger.printi("ConferenceManagerHelper", "Audio only call ...");
		}
		else
		{
			if (active) // If making active/ cabin user, then setup video capturer and _attach_ it with camera object.
			{
				setupVideoCapture(params, previewRenderHandler); // If active setup video capturer
				executor.execute(() -> attachCameraManager()); // We can attachCamera on background thread
			}
		}

        params.getVideoParams().setVideoSendingEnabled(active);

        me.setPromoted(active);

        // Updating this status on whole participants
        participantManager.updateParticipantStatus(me);

		params.getAudioParams().setEnableAudio(active);
		params.getVideoParams().setVideoSendingEnabled(active);

        // The mute flag is the inverse of the new mode. For example, active true gives muted
        // false, and the same payload is sent as both video-muted and audio-muted.
        MuteDataToServer muteDataToServer = new MuteDataToServer(!active);

        sendToServer(Constants.GSON.toJson(muteDataToServer), "video-muted");
        sendToServer(Constants.GSON.toJson(muteDataToServer), "audio-muted");

        conferenceEvents.onMode(mode);
    }

    /*
    * method to accept a and accpet a peer offer and handle remote offer sdp accrodingly
    * */
    private void handleVideoOffer(String eventData)
    {
        // The offer is stored before any peer work. When a video peer already exists, it is
        // removed from the helper and closed with value 2, and no new connection is created here.
        // Only when none exists is "peer-video" created at once.
        peerManagerHelper.setVideoOffer(eventData);

        Peer videoPeer = peerManagerHelper.getPeerObject("peer-video");

        if(videoPeer != null)
        {
        	peerManagerHelper.removePeerObject("peer-video");
        	videoPeer.closePeer(2); // State transition : 2
        }
        else
        	peerManagerHelper.createPeerConnection("peer-video");
    }

    /*
    * this will add a Icecandidate to existing peerconnection
    * */
    private void handleIceCandidate(IceData iceData)
    {
        // Every candidate from the server is added to "peer-video"; this path never routes one to
        // "peer-content".
        IceCandidate iceCandidate = new IceCandidate(iceData.getSdpMid(),iceData.getSdpMLineIndex(),iceData.getCandidate());

        if (peerManagerHelper != null)
            peerManagerHelper.addIceCandidates("peer-video", iceCandidate);
    }

	private void handleContentStart(String eventData)
	{
		// In an audio-only call no local content state changes, but the event still fires for a
		// known sender. With video content enabled, the server is asked to start the content view.
		// Otherwise the data is marked as not video before it is forwarded.
		ContentStatusData contentStatusData = Constants.GSON.fromJson(eventData, ContentStatusData.class);

		if(!params.getAudioOnlyCall())
		{
			setContentStarted(true);

         if(params.getEnabledVideoContent())
		   {
				VConsolLogger.print("ConferenceManagerHelper", "Video Content enabled ... ");
                startContentView();
                contentStatusData.setStarted(isContentStarted());
			}
			else
            	contentStatusData.setVideo(false);
        }

		 Participant from = participantManager.getParticipant(contentStatusData.getFrom());

		 if(from != null)
		 {
		 	// The client callback runs before the presenter flag is set, so a listener that reads
		 	// the participant inside the callback still sees the old presenter value.
		 	conferenceEvents.onContentStarted(contentStatusData, from);
		 	
		 	from.setPresenter(true);
         participantManager.updateParticipantStatus(from);
		}
    }

    /*
    *  notifies the client about a content picture update when video content is enabled
    * */
    private void handleContentUpdate(String eventData)
    {
    	// Picture updates are dropped entirely when video content is disabled, and nothing is
    	// decoded in that case.
    	if(params.getEnabledVideoContent())
    	{
      	ContentUpdateData contentUpdateData = Constants.GSON.fromJson(eventData, ContentUpdateData.class);
      	conferenceEvents. onContentUpdate(contentUpdateData);
    	}
    }

    /*
    * set and updates user pinning status with other participants
    * */
    private void sendUserPinning(ArrayList<String> participantsToPin)
    {
        // Runs on the participant manager's executor via pinUsers. The list sent to the server is
        // the one pinUser returns, which can differ from the requested list.
        final ArrayList<String> pinnedUser = participantManager.pinUser(participantsToPin);
        UserPinningData  userPinningData    = new UserPinningData();
        userPinningData.setPinning(pinnedUser);
        String userPinningDataToServer = Constants.GSON.toJson(userPinningData);
        signalling.sendMessage("user-pinning", userPinningDataToServer);
        VConsolLogger.print("ConferenceManagerHelper", "User pinning " + userPinningDataToServer);
    }

    /*
    *  method for send anything to server
    * */
    private void sendToServer(String data, String event)
    {
        // Takes the payload first and the event name second, the reverse of
        // signalling.sendMessage, so callers must keep that order.
        signalling.sendMessage(event, data);
    }

    private void prepareParams( Context context, ConferenceParams conferenceParams)
    {
    }

	private void releaseCapture()
	{
        // With a camera the preview is cleaned through its helper; without one, the shared render
        // handler is cleaned directly. Capturer, factory and EGL release then happen on the
        // executor.
        if(cameraManager != null)
			cameraManager.cleanPreview();
		else
			previewRenderHandler.cleanLocalRender();

		executor.execute(() -> cleanPeerConnection());
	}

    /*
    *  send device name and id to server to ensure different devices. This is to check which kind of device user using
     * like wether android or IOS, Windows etc
    * */
    private void sendDeviceInfo()
    {
        // Device is built from the context and serialised as the device-ready payload. It is sent
        // once per successful connection, from handleConnectionSuccess.
        Device device       = new Device(context);
        String deviceInfo   = Constants.GSON.toJson(device);
        VConsolLogger.print("ConferenceManagerHelper", "deviceInfo " + deviceInfo);
        signalling.sendMessage("device-ready", deviceInfo);
    }

    /*
    * return local user
    * */
    protected Participant getMe()
    {
      // Returns null until ParticipantManager has been initialised from the connection data, which
      // is why callers here null-check the result.
      return participantManager.getMe();
    }

    protected int getRaisedHandCount()
	{
		// The count is kept entirely by ParticipantManager from the hand-raised updates applied in
		// this class.
		return participantManager.getRaisedHandCount();
	}
	
	public SignallingManager getSignalling()
	{
		// Returns null until setSignalling has been called.
		return signalling;
	}

	 /*
    * use for presenter role. this will send a content view message to server for initilize content share process
    * */
	protected void startContentView()
	{
		// Sends an empty payload. Without signalling it does nothing and reports no failure to the
		// caller.
		if(signalling != null)
		{
			signalling.sendMessage("content-view-start", "");
			VConsolLogger.print("ConferenceManagerHelper", "Initilizing video content share workflow ...");
		}
	}
	
	public boolean isContentStarted()
	{
		return contentStarted;
	}
	
	protected void joinBreakoutRoom()
	{
	   // Needs a prior breakout-room-move event. The join uses this session's signalling token,
	   // the breakout room's own token and the current meeting id.
	   if (breakoutRoomData != null)
		{
      	breakoutImplementations.joinToBreakoutRoom(params.getSignalParams().getToken(), breakoutRoomData.getToken(), params.meetingId);
        	VConsolLogger.printe("ConferenceManagerHelper", "Joining breakout room ...");
    }
    	else
    		VConsolLogger.printe("ConferenceManagerHelper", "Join breakout room beacause 'breakoutRoomData' is null");
	}
	
	 /*
    * use to share cohost secret with other participants
    * */
	protected void sendCoHostToken(String from, String token)
	{
		// The pair is serialised and sent as co-host-token. Receivers get it back through the
		// co-host-token case of onSignalReceived.
		CoHostTokenData coHostTokenData = new CoHostTokenData(from, token);
		String cohostMessage = Constants.GSON.toJson(coHostTokenData);
		signalling.sendMessage("co-host-token", cohostMessage);
	}

    /*
     * use when application goes into background. this function stops local view and release available resources related
      * to this peerconnection
      * */
    protected void pauseApp()
    {
        VConsolLogger.print("ConferenceManagerHelper", "onAppPause");
        // Passing saveState false stops the camera and tells the server video is muted, but keeps
        // the saved videoEnabled choice so resumeApp can restore it. Without a camera manager only
        // the local render is cleared.
        if(cameraManager != null)
        {
	       	enableVideo(false, false);
        		cameraManager.pausePreview();
    	}
        else
        	previewRenderHandler.cleanLocalRender();
        
        // The peer helper is paused after the local camera, whether or not a camera existed.
        if(peerManagerHelper != null)
            peerManagerHelper.onPause();
    }
	
	
     /*
      *  use when application comes back to foreground
      * */
    protected void resumeApp(ViewParams viewParams)
    {
        VConsolLogger.print("ConferenceManagerHelper", "onAppResumes");

        if(cameraManager != null)
        {
	        	// Video is restored only when the params still allow sending. For example, after
	        	// enableVideo(false, true) the saved choice is false, so resuming keeps the camera
	        	// off; if the saved choice is true, resuming sends muted false again.
	        	if(params.getVideoParams().getVideoSendingEnabled())
	        		enableVideo(videoEnabled, false);
	        		
	        	cameraManager.resumePreview(viewParams.getSmallVideo());
    	}
        else
        	previewRenderHandler.initPreviewRenders(viewParams.getSmallVideo());

        if(peerManagerHelper != null)
            peerManagerHelper.onResume(viewParams);
    }

    /*
    * used for pin users on client end. By pinning a user, user displayed on first page of sceen
    * */
    protected void pinUsers(ArrayList<String> pinnedUsers)
    {
    	// Pinning work runs on the participant manager's executor, not on the caller's thread.
    	participantManager.getExecuter().execute(() -> sendUserPinning(pinnedUsers));
    }

    /*
    * this method is responsible for notify server about current client is raised it hand or not
    * */
    protected void raiseHand(boolean isRaised)
    {
        VConsolLogger.print("ConferenceManagerHelper", "raiseHand");
        // Does nothing without signalling. When signalling exists, the server is told first and
        // the local participant is updated only if getMe returns a participant.
        if(signalling == null)
            return;

        Participant me = getMe();

        HandRaise raise = new HandRaise(isRaised);
        String raiseStatus = Constants.GSON.toJson(raise);

        signalling.sendMessage("hand-raised", raiseStatus);

        if(me != null)
        {
            raise = new HandRaise(isRaised, me.getCallID());
            me.setRaised(raise.getRaised());
            participantManager.updateParticipantStatus(me);
          }
    }
	
	public void rejoinParentRoom(String meetingId)
	{
	   if (breakoutImplementations!= null)
		{
			// Uses the stored parentMeetingId as the room to return to and the given id as the
			// room being left. It does nothing if breakout support was never created.
			breakoutImplementations.rejoinToParentRoom(params.parentMeetingId, meetingId);
		}
	}

	 /*
     * send custom event to server.
     * */

	protected void sendEvent(String eventName, String content)
	{
		VConsolLogger.print("ConferenceManagerHelper", "sending data to server event " + eventName +"    data "+content);

      	// The message is dropped without error when signalling is null, although the first log
      	// line is still written.
      	if(signalling != null)
		{
			signalling.sendMessage(eventName,content);
			VConsolLogger.print("ConferenceManagerHelper", "sending data sent");
		}
	}
	
	 /*
      *  marks whether content share has been started by a presenter
      * */
	public void setContentStarted(boolean contentStarted)
	{
		// Set by the content start and stop handlers and by startPendingContent. toggleCamera
		// reads it to decide whether to switch cameras.
		this.contentStarted = contentStarted;
	}
	
	/*
      * sets the signalling manager used to send messages to the server
      * */
	public void setSignalling(SignallingManager signalling)
	{
		// Must be called before the connection produces events whose handlers send messages, such
		// as handleConnectionSuccess sending device-ready.
		this.signalling = signalling;
	}

	/*
	* use to stop the local audio manager. Does not send this event to server, only closes local end
	* */
	protected void stopAudio()
	{
        VConsolLogger.print("ConferenceManagerHelper", "Stopping audiomanager ...");
		// Only the local audio manager is stopped. No mute event is sent to the server, and the
		// participant status stays as it was.
		audioManager.stopAudioManager();
	}


	protected void toggleCamera()
	{
		// Switching cameras is refused while a content share is active, as well as when the peer
		// helper or video peer is missing. Each case is only logged.
		if(isContentStarted())
		{
			VConsolLogger.printe("ConferenceManagerHelper", "Content share receiving. toggleCamera function returning ...");
			return;
		}

		if(peerManagerHelper == null)
		{
			VConsolLogger.printe("ConferenceManagerHelper", "toggleCamera failed, peerManagerHelper is 'null'");
			return;
		}
		
		Peer videoPeer = peerManagerHelper.getPeerObject("peer-video");

		if(videoPeer != null)
			videoPeer.toggleCamera();
		else
			VConsolLogger.printe("ConferenceManagerHelper", "toggle camera failed, video peer object is 'null'");
	}

	@Override
	public void onPeerSignal(Peer peerObject, int state, String sessToken, Object data)
	{
        // Peer callbacks may arrive on other threads, so each one is re-posted to the main-looper
        // handler before PeerManagerHelper handles it.
        handler.post(() -> handlePeerSignal(peerObject, state, sessToken, data));
	}

    @Override
    public void onSignalReceived(String event, String data)
    {
        // Cases that touch peers, mode, content or hand raise are posted to the main thread.
        // Participant, mute, chat, recording and other notification cases run on the thread that
        // delivered the event. Unknown events fall through to default and are ignored.
        switch (event)
        {
             case "success" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONN_SUCCESS " + data);
                     final ConnectionData connectionData = Constants.GSON.fromJson(data, ConnectionData.class);
                     // The meeting id is saved right away, before the rest of the connection
                     // handling is posted, so it is set even while the main thread is still busy.
                     params.setMeetingId(connectionData.getMeetingID());
                     handler.post(() -> handleConnectionSuccess(connectionData));
                     break;
                 }
             case "participants" :
                 participantManager.onParticipants(data);
                 break;
             case "participant-joined" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_PARTICIPANT_JOINED " + data);
                     Participant participant = Constants.GSON.fromJson(data, Participant.class);
                     // Join time comes from the local clock at the moment the event arrives, not
                     // from the server.
                     participant.setJoinTime(System.currentTimeMillis());
                     participant.setJoined(true);
                     participantManager.onParticipant(participant);
                     break;
                 }
             case "participant-left" :
                 {
                     // A leave is reported through the same onParticipant path as a join, told
                     // apart only by the joined flag set to false.
                     Participant participant = Constants.GSON.fromJson(data, Participant.class);
                     participant.setJoined(false);
                     participantManager.onParticipant(participant);
                     break;
                 }
             case "conference-info-updated" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONF_INFO_UPDATED " + data);
                     handler.post(() -> handleConferenceInfoUpdate(data));
                     break;
                 }
             case "video-muted" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_VIDEO_MUTED " + data);
                     MutedStatusData mutedStatusData 	= Constants.GSON.fromJson(data, MutedStatusData.class);
                     Participant mutedBy 				= participantManager.getParticipant(mutedStatusData.getFrom());
                     // Mute state of a participant missing from the local list is ignored.
                     if(mutedBy != null)
                     {
                         mutedBy.setVideoMuted(mutedStatusData.getMuted());
                         participantManager.updateParticipantStatus(mutedBy);
                     }
                     break;
                 }
             case "audio-muted" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_AUDIO_MUTED " + data);
                     MutedStatusData mutedStatusData = Constants.GSON.fromJson(data, MutedStatusData.class);

                     Participant from = participantManager.getParticipant(mutedStatusData.getFrom());

                     if(from != null)
                     {
                         from.setAudioMuted(mutedStatusData.getMuted());
                         participantManager.updateParticipantStatus(from);
                     }
                     break;
                 }
             case "muteall" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MUTE_ALL " + data);
                     MuteData mutedata 	= Constants.GSON.fromJson(data, MuteData.class);

                     // A null sender means the mute came from the server, so the admin string
                     // resource is used as the name. A sender missing from the local list leaves
                     // the name as decoded.
                     if(mutedata.getFrom() != null) // If from is null than MuteAll initiate by server
                     {
                         Participant mutedByParticipant = participantManager.getParticipant(mutedata.getFrom());
                         if(mutedByParticipant != null)
                             mutedata.setName(mutedByParticipant.getName());
                     }
                     else
                     	mutedata.setName(context.getString(R.string.admin_string));

                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MUTE_ALL muted by :  " + mutedata.getName());

                     conferenceEvents.onMuteAll(mutedata);

                     // The mute-all flag is applied to the local participant's audio only. Video
                     // mute state is left as it was.
                     Participant me = participantManager.getMe();
                     if(me != null)
                     {
                         me.setAudioMuted(mutedata.getMute());
                         participantManager.updateParticipantStatus(me);
                     }
                     break;
                 }
             case "mute" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MUTE " + data);
                     MuteMeData muteData = Constants.GSON.fromJson(data, MuteMeData.class);
                     if(muteData.getFrom() != null) // If from is null then Mute has initiated by server not by any user
                     {
                         Participant who = participantManager.getParticipant(muteData.getFrom());
                         if(who != null)
                             muteData.setMutedBy(who.getName());
                     }
                     else
                         muteData.setMutedBy(context.getString(R.string.admin_string));

                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MUTE muted by " + muteData.getMutedBy());

                     conferenceEvents.onMuteFromServer( muteData);

                     Participant me = participantManager.getMe();

                     if(me != null)
                     {
                         // Only the types "video" and "audio" change a flag. Any other type still
                         // triggers a status update, with no changes.
                         if("video".equals(muteData.getType()))
                             me.setVideoMuted(muteData.getMute());
                         else if("audio".equals(muteData.getType()))
                             me.setAudioMuted(muteData.getMute());

                         participantManager.updateParticipantStatus(me);
                     }
                     break;
                 }
             case "ice" : {
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_ICE " + data);
                 final IceData iceData = Constants.GSON.fromJson(data, IceData.class);
                 // The candidate is decoded here and applied on the main thread, in the same order
                 // the server sent candidates.
                 handler.post(() -> handleIceCandidate(iceData));
                 break;
             }
             case "offer": {
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_OFFER " + data);
                 // The raw offer JSON is passed on to handleVideoOffer on the main thread.
                 handler.post(() -> handleVideoOffer(data));
                 break;
             }
             // Answers, status, connect, connect_error and waiting-room-permitted are only logged
             // here and change no state.
             case "answer":
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_ANSWER " + data);
                 break;
             case "status" :
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONN_STATUS " + data);
                 break;
             case "active-chat" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_ACTIVE_CHAT " + data);
                     Chat chatData = Constants.GSON.fromJson(data, Chat.class);
                     conferenceEvents.onChat(Constants.CHAT_TYPE_ACTIVE, chatData);
                     break;
                 }
             case "passive-chat" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_PASSIVE_CHAT " + data);
                     Chat chatData = Constants.GSON.fromJson(data, Chat.class);
                     conferenceEvents.onChat(Constants.CHAT_TYPE_PASSIVE,chatData);
                     break;
                 }
             case "waiting-room-chat" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_WAITING_CHAT " + data);
                     Chat chatData = Constants.GSON.fromJson(data, Chat.class);
                     conferenceEvents.onChat(Constants.CHAT_TYPE_WAITING, chatData);
                     break;
                 }
             // The three custom event names are forwarded unchanged together with their raw
             // payload, so the client can tell the audiences apart.
             case "custom-event-all" :
             case "custom-event-active" :
             case "custom-event-moderator" :
                 conferenceEvents.onCustomConferenceEvents(event, data);
                 break;
             case "breakout-room-move" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_BREAKOUT_ROOM " + data);
                     // Stored for a later joinBreakoutRoom call. The inviter may not be in the
                     // local list, in which case the client receives null.
                     breakoutRoomData                       = Constants.GSON.fromJson(data, BreakoutRoomData.class);
                     Participant invitedBy = participantManager.getParticipant(breakoutRoomData.getFrom());
                     conferenceEvents.onBreakoutJoinInvitationBy(invitedBy);
                     break;
                 }
             case "mode" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MODE " + data);
                     // Promotion and demotion are handled on the main thread because they rebuild
                     // the camera and change media state.
                     handler.post(() -> handleMode(data));  //It can be receive promote/Demote signal
                     break;
                 }
             case "hand-raised" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EMIT_EVENT_HAND_RAISE " + data);
                     handler.post(() -> handleHandRaise(data));
                     break;
                 }
             case "layout":
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_LAYOUT " + data);
                     LayoutChange layout = Constants.GSON.fromJson(data, LayoutChange.class);
                     // A null decode result, such as for an empty payload, is skipped. The
                     // participant who changed the layout may be null if unknown.
                     if(layout != null)
                     {
                         Participant changedBy =  participantManager.getParticipant(layout.getFrom());
                         conferenceEvents.onLayoutChange(layout.getLayout(), changedBy);
                     }
                     break;
                 }
             case "content-start" : {
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_START " + data);
				handler.post(() -> handleContentStart(data));
                 break;
             }
			
             case "content-picture-update" : {
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_PICTRE_UPDATE " + data);
                 handler.post(() -> handleContentUpdate(data));
                 break;
             }
             case "locked" :
				{
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_MEETING_LOCKED " + data);

                     LockedData lockedData = Constants.GSON.fromJson(data, LockedData.class);

                     // The decoded lock state is forwarded without touching any local state.
                     conferenceEvents.onConfernceLocked(lockedData);
					break;
				}
             case "waiting-room-permitted" :
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_WAITING_ROOM_PERMITTED " + data);
                 break;
             case "meeting-pending-start" :
                 {
                     PendingData pendingData = Constants.GSON.fromJson(data, PendingData.class);
                     // The pending-start data is forwarded to the client as is.
                     conferenceEvents.onPendingAccept(pendingData);
                     break;
                 }
             case "waiting-room" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_WAITING_ROOM " + data);
                     WaitingRoom waitingRoom = Constants.GSON.fromJson(data, WaitingRoom.class);
                     // The waiting-room state is reported as a Mode named "waiting", so clients
                     // receive it through the same onMode callback as promotion.
                     Mode mode = new Mode("waiting", waitingRoom.getWaiting());
                     conferenceEvents.onMode(mode);
                     break;
                 }
             case "breakout-room-leave" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_BREAKOUT_ROOM_LEAVE "+ data);
                     BreakoutRoomEnd end = Constants.GSON.fromJson(data, BreakoutRoomEnd.class);
                     // The recall data goes to the client only. Rejoining is left to
                     // rejoinParentRoom.
                     conferenceEvents.onBreakoutRecall(end);
                     break;
                 }
             case "content-close" : {
				// The already-started flag is cleared right away on the receiving thread, before
				// the stop handler runs on the main thread.
				peerManagerHelper.setContentShareAlreadyStarted(false);
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_STOP " + data);
				handler.post(() -> handleContentStop(data));
                 break;
             }
             case "speaking" : {
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_SPEAKING " + data);
				
				handler.post(() -> handleSpeaking(data));
				
                 break;
             }
             case "close":
                 VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_KICKOUT " + data);
                 conferenceEvents.onKickout();
                 break;
             case "user-pinning" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_PIN_USERS " + data);
                     UserPinningData userPinningData = Constants.GSON.fromJson(data, UserPinningData.class);
                     participantManager.onUserPinned(userPinningData.getPinning());
                     break;
                 }
             case "co-watch" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_COWATCH " + data);
                     CowatchData cowatchData = Constants.GSON.fromJson(data, CowatchData.class);
                     // Co-watch state is kept only by ParticipantManager, and nothing is forwarded
                     // from here.
                     participantManager.updateCowatch(cowatchData);
                     break;
                 }
             case "promoted-success" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_PROMOTED_SUCCESS " + data);
                     PromoteData promoteData = Constants.GSON.fromJson(data, PromoteData.class);
                     // The promotion result updates the named participant. Nothing happens if that
                     // participant is unknown.
                     Participant from        = participantManager.getParticipant(promoteData.getFrom());

                     if(from != null)
                     {
                         from.setPromoted(promoteData.getPromoted());
                         participantManager.updateParticipantStatus(from);
                     }
                     break;
                 }
             case "co-host-token" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EMIT_EVENT_CO_HOST_TOKEN " + data);
                     CoHostTokenData coHostTokenData = Constants.GSON.fromJson(data, CoHostTokenData.class);
                     conferenceEvents.onCoHostToken(coHostTokenData);
                     break;
                 }
             case "breakout-room-end" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_BREAKOUT_ROOM_END " + data);
                     BreakoutRoomEnd breakoutRoomEnd = Constants.GSON.fromJson(data, BreakoutRoomEnd.class);
                     conferenceEvents.onBreakoutRoomEnd(breakoutRoomEnd);
                     break;
                 }
             case "connect" :
                 VConsolLogger.print("ConferenceManagerHelper", "EVENT_CONNECT " + data);
                 break;
             case "disconnect" :
                 // Only the reasons "ping timeout" and "transport error" ask the client to
                 // reconnect. Any other disconnect reason is only logged.
                 if(data.equals("ping timeout") || data.equals("transport error"))
                 {
                     conferenceEvents.reconnectMeeting();
                 }
                 VConsolLogger.print("ConferenceManagerHelper", "EVENT_DISCONNECT " + data);
                 break;
             case "connect_error" :
                 VConsolLogger.print("ConferenceManagerHelper", "EVENT_CONNECT_ERROR "+ data);
                 break;
             case "rtmp-start" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_RTMP_START "+ data);
                     RtmpDataFromServer rtmpDataFromServer = Constants.GSON.fromJson(data, RtmpDataFromServer.class);
                     conferenceEvents.onRTMPStarted(rtmpDataFromServer);
                     break;
                 }
             case "rtmp-close" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_RTMP_STOP "+ data);
                     RtmpDataFromServer rtmpDataFromServer = Constants.GSON.fromJson(data, RtmpDataFromServer.class);
                 	conferenceEvents.onRTMPStoped(rtmpDataFromServer);
                     break;
                 }
             case "record-start" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_RECORD_START "+ data);
                 	RecordData recordData = Constants.GSON.fromJson(data, RecordData.class);
                 	conferenceEvents.onRecordStarted(recordData );
                     break;
                 }
             case "record-close" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_RECORD_STOP "+ data);
                 	RecordData recordData = Constants.GSON.fromJson(data, RecordData.class);
                 	conferenceEvents.onRecordStoped( recordData);
                     break;
                 }
             case "content-view-offer" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EMIT_EVENT_CONTENT_VIEW_OFFER "+ data);
                     // The offer is stored before "peer-content" is created, and only then is a
                     // pending share from join time announced on the main thread.
                     peerManagerHelper.onContentOfferReceived(data);
                     peerManagerHelper.createPeerConnection("peer-content");
                     handler.post(() -> resumePendingContent());
                     break;
                 }
             case "needs-content-permission" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_NEED_CONTENT_PERMISSION " + data);
                 	ContentPermissionData contentPermissionData = Constants.GSON.fromJson(data, ContentPermissionData.class);
                 	handler.post(() -> handleContentSettingsChanged(contentPermissionData));
                     break;
                 }
             case "request-content-permission" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_REQUEST_PERMISSION " + data);
                 	ContentPermissionData permissionData = Constants.GSON.fromJson(data, ContentPermissionData.class);

                 	// Incoming requests are recorded with false as the last argument, while
                 	// responses record true, marking that a decision was made.
                 	participantManager.contentPermissionRequest(permissionData.getFrom(), permissionData.getPermission(), false);
                     break;
                 }
             case "content-permission-response" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_RESPONSE_PERMISSION " + data);
                     ContentPermissionResponseData response = Constants.GSON.fromJson(data, ContentPermissionResponseData.class);
                     handler.post(() -> handleContentPermissionResult(response));
                     break;
                 }
             case "content-permission-response-moderator" :
                 {
                     VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_MODERATOR_PERMISSION_RESPONSE " + data);
                     // The moderator payload wraps the response, so it is unwrapped before use. A
                     // missing inner response is only logged.
                     ContentPermissionResponseData response = Constants.GSON.fromJson(data, ContentPermissionModeratorData.class).getResponse();
                     if(response != null)
                     {
                         participantManager.contentPermissionRequest(response.getTo(), response.getPermitted(), true);
                     }
                     else
                         VConsolLogger.print("ConferenceManagerHelper", "SOCK_EVENT_CONTENT_MODERATOR_PERMISSION_RESPONSE ");
                     break;
                 }
             default:
                 break;
        }
    }

    /*
    * adapts the outgoing video of the video peer using the camera's video source
    * */
    protected void adaptVideo( boolean increase)
    {
        // Adapting needs both the video peer and a camera source, so passive and audio-only users
        // are skipped without notice.
        Peer videoPeer = peerManagerHelper.getPeerObject("peer-video");

        if(videoPeer != null && cameraManager != null)
            videoPeer.adaptVideo(cameraManager.getVideoSource(),increase);
    }

    protected void sendContentPermissionResponse(String to, boolean permitted)
    {
        // The response is sent to the server before the local list is updated. The local update
        // uses true as the last argument, marking the request as answered.
        ContentPermissionResponseData permissionResponse = new ContentPermissionResponseData(permitted, to);
        String toServer =  Constants.GSON.toJson(permissionResponse);
        signalling.sendMessage("content-permission-response", toServer);

        // Updating permission data on local participants list
        participantManager.contentPermissionRequest(to, permitted, true);
    }
	

	protected void arrangeLayout(ViewParams viewParams)
	{
		// Layout changes are ignored before the peer helper exists.
		if(peerManagerHelper != null)
			peerManagerHelper.arrangeLayout(viewParams);
	}


	protected boolean enableAudio(boolean enabled)
	{
        VConsolLogger.print("ConferenceManagerHelper", "enableAudio " + enabled);

		// Returns false, with no server message and no local update, when the peer helper or video
		// peer is missing. For example, enableAudio(false) with a video peer sends muted true and
		// marks the local participant as audio-muted.
		if(peerManagerHelper == null)
		{
			VConsolLogger.printe("ConferenceManagerHelper", "enableAudio failed, peerManagerHelper is 'null'");
			return false;
		}
		
		Peer videoPeer = peerManagerHelper.getPeerObject("peer-video");

		if(videoPeer != null)
		{
			videoPeer.enableAudio(enabled);

			MuteDataToServer muteDataToServer = new MuteDataToServer(!enabled);
			sendToServer(Constants.GSON.toJson(muteDataToServer), "audio-muted");

			Participant me = participantManager.getMe();

			if(me != null)
			{
				me.setAudioMuted(muteDataToServer.getMuted());
				participantManager.updateParticipantStatus(me);
			}
		}
		else
			return false;

		return true;
	}


	protected boolean enableVideo(boolean enabled, boolean saveState)
	{
        VConsolLogger.print("ConferenceManagerHelper", "enableVideo  " + enabled);
		if(peerManagerHelper == null)
		{
			VConsolLogger.printe("ConferenceManagerHelper", "enableVideo failed, peerManagerHelper is 'null'");
			return false;
		}
		
		Peer videoPeer = peerManagerHelper.getPeerObject("peer-video");

		if(videoPeer != null)
		{
			// Only callers passing true change the remembered choice; pauseApp and resumeApp pass
			// false. Without a video peer the method returns false before any of this, and the
			// saved choice is left unchanged.
			if(saveState)
				this.videoEnabled = enabled;
				
			videoPeer.enableVideo(enabled);
			MuteDataToServer muteDataToServer = new MuteDataToServer(!enabled);
			sendToServer(Constants.GSON.toJson(muteDataToServer), "video-muted");

			Participant me = participantManager.getMe();

			if(me != null)
			{
				me.setVideoMuted(muteDataToServer.getMuted());
				participantManager.updateParticipantStatus(me);
			}
		}
		else
			return false;

		return true;
	}


	protected void exitConference(int type)
	{
        VConsolLogger.print("ConferenceManagerHelper", "exitConference exiting ...");

		// The remove-all request is sent only when the type matches EXIT_TYPE_REMOVEALL and
		// signalling exists, and it always goes out before the disconnect.
		if(signalling != null)
		{
            VConsolLogger.print("ConferenceManagerHelper", "exitConference trying to disconnect signaling ...");

			if(type == Constants.EXIT_TYPE_REMOVEALL)
			{
				signalling.sendMessage("remove-all-participant", "");
                VConsolLogger.print("ConferenceManagerHelper", "SOCK_EMIT_EVENT_REMOVE_ALL");
			}
			signalling.disconnectSignalling();
		}

        // Peer connections are closed with value 1 before capture is released. releaseCapture only
        // queues the heavy cleanup on the executor, so it may finish after this method returns.
        boolean peersClosed = peerManagerHelper.closePeerConnections(1); /// State transition : 1

		releaseCapture();
		
		if(peersClosed == false) // No peer were added to hashmap so we need to call onRoomExited from here
		{
            VConsolLogger.print("ConferenceManagerHelper", "firing peerManagerHelper.onRoomExited beacause no peer connections created");
			peerManagerHelper.onRoomExited();
		}
	}
}
