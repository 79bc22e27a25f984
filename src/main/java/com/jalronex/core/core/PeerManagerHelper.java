/*
 * Coordinates the WebRTC peer connections of a conference, kept in a synchronized map under the
 * tags "peer-video" and "peer-content". createFactory builds the PeerConnectionFactory, and
 * createPeerConnection builds a Peer on the main thread with local tracks only for the video peer.
 * Events reaching handlePeerSignals are dispatched by tag: on PEER_CREATED the peer is stored and
 * its held offer is set as remote description, while local descriptions and ICE candidates go out
 * through the signalling manager. Video ICE candidates that arrive before the remote SDP is set
 * are buffered and flushed on REMOTE_SDP_SET_SUCCESS. arrangeLayout routes the preview, remote
 * video and content sinks to the fullscreen and small views by how many peers are in the map.
 */
package com.jalronex.core.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.core.interfaces.OnPeerSignals;
import com.jalronex.core.core.peer.PeerconnectionParams;
import com.jalronex.core.core.peer.ProxyVideoSink;
import com.jalronex.core.core.stat.StatReportProcessor;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.ViewParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;

/**
 * Peer manager interface helper.
 * Contains helper methods to operate on Peer objects.
 */
public class PeerManagerHelper {
    private final static String TAG = "PeerManagerHelper";

    // Map which contain peer objects.Handles concurent access.
    private Map<String, Peer> peerHashMap = Collections.synchronizedMap(new HashMap<>());

    private ConferenceParams conferenceParams = null;
    private ConferenceManagerHelper conferenceManagerHelper = null;

    private Executor executor = null;
    private PeerConnectionFactory factory = null;
    private OnConferenceEvents onConferenceEvents = null;
    private CameraManageHelper cameraManager = null;
    private OnPeerSignals onPeerSignals = null;

    /**
     * Offer JSON strings held until the matching peer reports PEER_CREATED; videoOffer is cleared
     * after use, while contentOffer stays until onContentOfferReceived replaces it.
     */
    private String videoOffer = "";
    private String contentOffer = "";

    // Holds ice candidates received before the remote sdp is set on the pc
    List<IceCandidate> videoIceCandidates = new ArrayList<>();

    private ViewRenderHelper viewRenderHelper = null;

    private Handler mainUiHandler = null;

    /**
     * Read when the video peer's ICE connects, to start the content view again; written through
     * setContentShareAlreadyStarted.
     */
    private AtomicBoolean alreadyStartedContentShare = new AtomicBoolean(false);

    private TSTAudioManager tstAudioManager = null;
    private StatReportProcessor statReportProcessor = null;

    /**
     * Last non-null ViewParams seen; arrangeLayout replaces it only when given a non-null value
     * and gives up when it is still null.
     */
    private ViewParams storedViewParams = null;

    /**
     * Takes the executor, event listener and first view params from conferenceParams, then queues
     * library initialisation on the executor. PeerConnectionFactory needs initialize to have run
     * before a factory is built, so createFactory should only be called after that task.
     */
    PeerManagerHelper(ConferenceParams conferenceParams, CameraManageHelper cameraManager,
                      OnPeerSignals peerhandler, ConferenceManagerHelper conferenceHelper,
                      TSTAudioManager audioManager) {
        this.conferenceParams = conferenceParams;
        this.conferenceManagerHelper = conferenceHelper;

        this.executor = conferenceParams.getExecutor();
        this.cameraManager = cameraManager;
        this.onPeerSignals = peerhandler;
        this.onConferenceEvents = conferenceParams.getOnConferenceEvents();
        this.storedViewParams = conferenceParams.getViewParams();

        this.viewRenderHelper = new ViewRenderHelper(conferenceParams);
        this.tstAudioManager = audioManager;

        this.statReportProcessor = new StatReportProcessor
                (conferenceParams.context, this.onConferenceEvents);

        // Bound to the main looper so that createPeerConnection builds every Peer on the UI
        // thread.
        this.mainUiHandler = new Handler(Looper.getMainLooper());

        initPeer();
    }

    /**
     * With hardware acceleration on, the default decoder factory uses the shared EGL context;
     * otherwise only software decoders are offered.
     */
    private VideoDecoderFactory createVideoDecoderFactory(EglBase eglBase, boolean isVideoCodecHwAcceleration, boolean isH264HighProfile) {
        return isVideoCodecHwAcceleration ? new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()) : new SoftwareVideoDecoderFactory();
    }

    /**
     * The hardware path passes the configured H264 encoder preference list and the high-profile
     * flag; the software path ignores both.
     */
    private VideoEncoderFactory createVideoEncoderFactory(EglBase eglBase, boolean isVideoCodecHwAcceleration, boolean isH264HighProfile) {
        return isVideoCodecHwAcceleration ? new DefaultVideoEncoderFactory(this.conferenceParams.getH264EncoderPrefList(), eglBase.getEglBaseContext(),
                true, isH264HighProfile) : new SoftwareVideoEncoderFactory();
    }

    /**
     * Method to handle content peer signals.
     */
    private void handleContentPeer(Peer contentPeer, int event, String name, Object msg) {
        switch (event) {
            case PeerEventsHelper.PEER_CREATED: // peer created
                VConsolLogger.print(TAG, "onPeerSignal PEER_CREATED");
                // Applies the held content offer to the new peer, then relays out with stored
                // params because the map now holds one more peer.
                this.onPeerCreated(contentPeer, this.contentOffer);
                this.arrangeLayout(null);
                break;
            case PeerEventsHelper.LOCAL_DESCRIPTION: // local description
                // The answer always goes out under "content-view-answer", whatever name the peer
                // reported.
                this.onLocalDescription("content-view-answer", msg.toString());
                VConsolLogger.print(TAG, "Local Description event " + name + msg.toString());
                break;
            case PeerEventsHelper.ICE_CANDIDATE: // ice candidate
                SignallingManager signallingManager = this.conferenceManagerHelper.getSignalling();
                if(null != signallingManager) {
                    signallingManager.sendMessage(name, msg.toString());
                } else {
                    VConsolLogger.printe(TAG, "Sending ICE_CANDIDATE ... failed signallingMananger is null");
                }
                break;
            case PeerEventsHelper.PEER_CLEANED: // content peer stopped
                {
                    // Removing the content peer first drops the peer count, so the arrangeLayout
                    // below moves the remote video back to fullscreen; the server is told through
                    // "content-view-close".
                    this.peerHashMap.remove("peer-content");
                    (this.conferenceManagerHelper.getSignalling()).sendMessage("content-view-close", "");
                    VConsolLogger.print(TAG, "Content receving peer stopped");
                    this.arrangeLayout(null);
                    break;
                }
            case PeerEventsHelper.ADD_TRACK: // remote track ready
                contentPeer.addReceiverTrack();
                break;
            case PeerEventsHelper.ICE_CONNECTED: // ice connected
                VConsolLogger.print(TAG, "Content peer connected " + contentPeer.getPeerTag());
                break;
            default:
                break;
        }
    }

    /**
     * Method to handle video peer signals.
     */
    private void handleVideoPeer(Peer videoPeer, int event, String name, Object msg) {
        switch (event) {
            case PeerEventsHelper.PEER_CREATED: // peer created
                VConsolLogger.print(TAG, "onPeerSignal PEER_CREATED");
                this.onPeerCreated(videoPeer, this.videoOffer);
                // Cleared after use, so a video peer created later gets an empty string unless
                // setVideoOffer supplies a new one; setRemoteOffer catches the parse failure that
                // follows.
                this.videoOffer = "";

                // The preview is reported ready only when sending video is enabled.
                if (this.conferenceParams.getVideoParams().getVideoSendingEnabled()) {
                    this.onConferenceEvents.onPreviewReady();
                }

                break;
            case PeerEventsHelper.LOCAL_DESCRIPTION: // local description
                this.onLocalDescription(name, msg.toString());
                VConsolLogger.print(TAG, "Local Description event " + name + msg.toString());
                break;
            case PeerEventsHelper.ICE_CANDIDATE: // ice candidate
                SignallingManager signallingManager = this.conferenceManagerHelper.getSignalling();
                if(null != signallingManager) {
                    signallingManager.sendMessage(name, msg.toString());
                } else {
                    VConsolLogger.printe(TAG, "Sending ICE_CANDIDATE ... failed signallingMananger is null");
                }
                break;
            case PeerEventsHelper.REMOTE_SDP_SET_SUCCESS: // remote sdp set successfully
                VConsolLogger.print(TAG, "REMOTE_SDP_SET_SUCCESS iceCandidate size : " + this.videoIceCandidates.size());
                // Now add all the stored candiddates
                for (IceCandidate iceCandidate : this.videoIceCandidates) {
                    videoPeer.addIceCandidates(iceCandidate);
                }

                // Clear the list.
                this.videoIceCandidates.clear();
                // From here on addIceCandidates hands candidates to this peer directly instead of
                // buffering them.
                videoPeer.setRemoteSdpSetSuccesfully(true);
                break;
            case PeerEventsHelper.ADD_TRACK: // remote track ready
                videoPeer.addReceiverTrack();
                break;
            case PeerEventsHelper.ICE_CONNECTED: // ice connected
                // Content viewing is started again only once the video peer is connected and a
                // content share was marked as started.
                if (isAlreadyStartedContent()) { //Enable content when video peer connected
                    this.conferenceManagerHelper.startContentView();
                }

                if (null != videoPeer) {
                    VConsolLogger.print(TAG, "Video peer connected ICE_CONNECTED " + videoPeer.getPeerTag());
                } else {
                    VConsolLogger.print(TAG, "Video peer connected ICE_CONNECTED  null peer is :" + videoPeer);
                }
                break;
            case PeerEventsHelper.PEER_STATS: // stats report
                // For this event msg carries an RTCStatsReport, so the cast holds.
                this.statReportProcessor.process((RTCStatsReport) msg);
                break;
            case PeerEventsHelper.PEER_CLEANED: // peer failure, reason passed in msg
                // msg carries an int code: 1 exits the room, 2 rebuilds the video peer and relays
                // out, and any other value is ignored.
                int errorReason = (int) msg;
                switch (errorReason) {
                    case 1:
                        {
                            this.onRoomExited();
                            break;
                        }
                    case 2:
                        {
                            // createPeerConnection only posts the work, so the arrangeLayout call
                            // below runs against the map as it is before the new peer exists.
                            this.createPeerConnection("peer-video");
                            this.arrangeLayout(null);
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initialise the peer connection library on the executor.
     */
    private void initPeer() {
        this.executor.execute(() -> PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(
                        PeerManagerHelper.this.conferenceParams.getContext()
                ).createInitializationOptions()));
    }

    /*
     * Construct and send local description through signalling server
     */
    private void onLocalDescription(String messageName, String desc) {
        // A missing helper or signalling manager drops the description with a log entry; nothing
        // is retried.
        if (null == this.conferenceManagerHelper) {
            VConsolLogger.printe(TAG, "onLocalDescription failed to send");
            return;
        }

        SignallingManager signallingManager = this.conferenceManagerHelper.getSignalling();

        if (null == signallingManager) {
            VConsolLogger.printe(TAG, "onLocalDescription failed to send signallingMananger 'null'");
            return;
        }

        signallingManager.sendMessage(messageName, desc);
    }

    /**
     * Store the created peer and set the remote offer on it.
     */
    private void onPeerCreated(Peer peer, String message) {
        // put replaces any peer already stored under the same tag.
        this.peerHashMap.put(peer.getPeerTag(), peer);
        this.setRemoteOffer(peer, message);
    }

    /**
     * Set the remote offser to peer connection.
     */
    private void setRemoteOffer(Peer peer, String message) {
        // message must be JSON with an "sdp" field, and the description is always typed OFFER. Any
        // failure, such as an empty string or a missing field, is printed and swallowed, leaving
        // the peer without a remote description.
        VConsolLogger.print(TAG, "trying to set message " + message);
        JSONObject payload = null;
        try {
            payload = new JSONObject(message);
            String sdp = payload.get("sdp").toString();
            final SessionDescription sessionDescription = new SessionDescription(
                    SessionDescription.Type.OFFER,
                    sdp);
            peer.setRemoteDescription(sessionDescription);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Once the video peer's remote SDP is set, each candidate goes straight to the video peer
     * whatever peerTag is. Before that, only "peer-video" candidates are buffered; candidates
     * under other tags are not kept.
     */
    protected void addIceCandidates(String peerTag, IceCandidate iceCandidate) {
        Peer videoPeer = this.peerHashMap.get("peer-video");
        if ((videoPeer != null) && videoPeer.isRemoteSdpSetSuccesfully()) {
            VConsolLogger.print(TAG, "addIceCandidates added candiates directly ...");
            videoPeer.addIceCandidates(iceCandidate);
        } else {
            //Store until remote sdp set successfully
            if (peerTag.equals("peer-video")) {
                this.videoIceCandidates.add(iceCandidate);
                VConsolLogger.print(TAG, "addIceCandidates Storing ice candidates ... peer is null");
            }
        }
    }

    /**
     * Arrange the layout based upon peer count.
     */
    protected void arrangeLayout(ViewParams viewParams) {

        // A non-null argument replaces the stored params for this and later calls.
        if (null != viewParams) { //To update the viewparams from application
            this.storedViewParams = viewParams;
        }

        if (null == this.storedViewParams) {
            VConsolLogger.printe(TAG, "arrange layout failed ...");
            return;
        }

        // The count picks the layout. For example, 0 peers puts the preview fullscreen; 1 peer
        // puts the remote video fullscreen and the preview small; 2 peers puts content fullscreen,
        // remote video small and detaches the preview.
        int peerCount = this.peerHashMap.size();
        ProxyVideoSink videoSink = null;
        ProxyVideoSink localPreviewSink = null;

        if(this.cameraManager != null) {
            localPreviewSink = this.cameraManager.getPreviewSink();
        }

        if (peerCount <= 0) { // Only preview is available
            VConsolLogger.printe(TAG, "arrangeLayout no peer connection avaialble ,only preview is here");
            if(null != localPreviewSink) {
                localPreviewSink.setTargetVideoSink(this.storedViewParams.getFullscreenVideo());
            }
        } else if (peerCount == 1) { //both preview and one video peer are available
            // A single peer is taken to be the video peer; if it is the content peer, this returns
            // without changing the layout.
            Peer videoPeer = this.getPeerObject("peer-video");

            if (null == videoPeer) {
                VConsolLogger.printe(TAG, "arrangeLayout Peer is null");
                return;
            }

            videoSink = videoPeer.getPeerHelper().getRemoteVideoSink();


            if(null != localPreviewSink) {
                localPreviewSink.setTargetVideoSink(this.storedViewParams.getSmallVideo());
            }

        } else if (peerCount == 2) {

            Peer videoPeer = this.getPeerObject("peer-video");

            if(null == videoPeer) {
                VConsolLogger.printe(TAG, "arrangeLayout peerVideo is null");
                return;
            }
            ProxyVideoSink remoteVideoSink = videoPeer.getPeerHelper().getRemoteVideoSink();

            //Pause and stop the video so that video will come to small view.
            videoPeer.onAppPause();


            if(null != localPreviewSink) {
                localPreviewSink.setTargetVideoSink(null);
            }

            if(null != remoteVideoSink) {
                remoteVideoSink.setTargetVideoSink(this.storedViewParams.getSmallVideo());
            }

            Peer contentPeer = this.getPeerObject("peer-content");
            if (null == contentPeer) {
                VConsolLogger.printe(TAG, "arrangeLayout Peer is null");
                return;
            }
            videoSink = contentPeer.getPeerHelper().getRemoteVideoSink();
        }

        // videoSink stays null with no peers, after the preview is set, or with more than two
        // peers, and the method then ends here.
        if (null == videoSink) {
            VConsolLogger.printe(TAG, "arrangeLayout ProxyVideoSink is null");
            return;
        }

        videoSink.setTargetVideoSink(this.storedViewParams.getFullscreenVideo());
    }

    /**
     * Dispose the factory object
     */
    protected void cleanFactory() {
        // The field is nulled after disposal, so repeated calls do nothing.
        if (null != this.factory) {
            VConsolLogger.print(TAG,"Cleaning factory");
            this.factory.dispose();
            this.factory = null;
            VConsolLogger.print(TAG,"Cleaning factory - Success");
        }
    }

    /**
     * Closes all currently open peer connections.
     * Returns false if there is no peer connection.
     */
    protected boolean closePeerConnections(int reason) {
        // Entries are not removed here; each peer gets the reason code and the map is left as it
        // is.
        if (this.peerHashMap.isEmpty()) {
            return false;
        }

        // A synchronizedMap must be locked by hand while iterating, or concurrent puts and removes
        // can break the loop.
        synchronized (this.peerHashMap) {
            for (Map.Entry<String, Peer> entry : this.peerHashMap.entrySet()) {
                Peer peer = entry.getValue();
                if (null != peer) {
                    peer.closePeer(reason);
                }
            }
        }
        return true;
    }

    /**
     * Prepare the peerconnection factory , from this factory object many peerconnection objects created.
     * Also responsible for creating platform and internal video encoder/decoder factory.
     */
    protected PeerConnectionFactory createFactory(ConferenceParams conferenceParams) {

        PeerconnectionParams peerconnectionParams = conferenceParams.getPeerconnectionParams();
        EglBase eglBase = conferenceParams.getEglBase();
        Context context = conferenceParams.getContext();

        // These checks only log; nothing here enables recording of the input audio.
        if (peerconnectionParams.isSaveInputAudioToFile()) {
            if (!peerconnectionParams.isUseOpenSLES()) {
                Log.d(TAG, "Enable recording of microphone input audio to file");
            } else {
                Log.e(TAG, "Recording of input audio is not supported for OpenSL ES");
            }
        }
        AudioDeviceModule audioDeviceModule = this.tstAudioManager.
                createJavaAudioDevice(context, conferenceParams.getAudioParams());


        // High profile is chosen only when the codec string equals "H264 High" exactly.
        boolean isH264HighProfile = "H264 High".equals(peerconnectionParams.getVideoCodec());
        VideoEncoderFactory encoderFactory = this.createVideoEncoderFactory(eglBase, peerconnectionParams.isVideoCodecHwAcceleration(), isH264HighProfile);
        VideoDecoderFactory decoderFactory = this.createVideoDecoderFactory(eglBase, peerconnectionParams.isVideoCodecHwAcceleration(), isH264HighProfile);

        this.factory = PeerConnectionFactory.builder()
                .setAudioDeviceModule(audioDeviceModule)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        VConsolLogger.print(TAG, "Peer connection factory created.");
        // The module is released once the factory is built; the factory holds its own reference to
        // it.
        audioDeviceModule.release();
        return this.factory;
    }

    /**
     * Create a new peer connection object with the given tag.
     * The peer connection is created on the main UI thread.
     */
    protected void createPeerConnection(final String tag) {

        // The peer is built later on the UI thread, so it does not exist when this method returns
        // and only reaches the map on its PEER_CREATED event.
        this.mainUiHandler.post(()-> {
            if (null != this.cameraManager) {
                VConsolLogger.print(TAG, "Creating peer connection with tag : " + tag + " cameramanager.track :" + this.cameraManager.getVideoTrack(this.factory));
            }
            Peer peer = new Peer(tag, this.conferenceParams, this.onPeerSignals);
            peer.initPC();

            VideoTrack videoTrack = null;
            AudioTrack audioTrack = null;

            // Only the video peer sends local media; the content peer is created with null tracks
            // and only receives.
            if (tag.equals("peer-video")) {

                //Send video only if enabled
                videoTrack = ((null != this.cameraManager) && this.conferenceParams.getVideoParams().getVideoSendingEnabled()) ? this.cameraManager.getVideoTrack(this.factory) : null;
                VConsolLogger.print(TAG,"Creating peer connection with tag : " + tag + "Audio enabled status : " + this.conferenceParams.getAudioParams().getEnableAudio());
                // Uses the track stored by TSTAudioManager.createAudioTrack, so it is null if no
                // track has been created yet.
                audioTrack = this.conferenceParams.getAudioParams().getEnableAudio() ? this.tstAudioManager.audioTrack : null;
            }

            peer.createPC(videoTrack, audioTrack);
        });
    }

    protected void drawOnVideoSurface(SurfaceViewRenderer fullViewRenderer) {
        // Uses the same count rule as arrangeLayout: one peer draws the video peer, two draw the
        // content peer, and any other count passes null to the render helper.
        int peerCount = this.peerHashMap.size();
        Peer peer = null;

        if (peerCount == 1) {
            peer = this.peerHashMap.get("peer-video");//If video peer alone exists
        } else if (peerCount == 2) {
            peer = this.peerHashMap.get("peer-content");//If two peer exists
        }
        this.viewRenderHelper.drawVideoOnSurface(peer, fullViewRenderer);
    }

    public PeerConnectionFactory getFactory() {
        return this.factory;
    }

    protected Peer getPeerObject(String peerTag) {
        // Locks the map for the lookup, the same lock that iterations and removals take.
        synchronized (this.peerHashMap) {
            return this.peerHashMap.get(peerTag);
        }
    }

    /**
     * Method to receive callback from Peer objects.
     */
    protected void handlePeerSignals(Peer peer, int event, String name, Object msg) {
        // Tags other than "peer-video" and "peer-content" are ignored.
        switch (peer.getPeerTag()) {
            case "peer-video":
                this.handleVideoPeer(peer, event, name, msg);
                break;
            case "peer-content":
                this.handleContentPeer(peer, event, name, msg);
                break;
        }
    }

    public boolean isAlreadyStartedContent() {
        return this.alreadyStartedContentShare.get();
    }

    protected void onContentOfferReceived(String data) {
        // Held until the content peer reports PEER_CREATED and the offer is applied to it.
        this.contentOffer = data;
    }

    /**
     * Method to call when application pause.
     */
    protected void onPause() {

        if(null != this.viewRenderHelper) {
            this.viewRenderHelper.onPause();
        }

        // Pauses each stored peer while holding the map lock, so the map cannot change
        // mid-iteration.
        synchronized (this.peerHashMap) {
            for (Map.Entry<String, Peer> entry : this.peerHashMap.entrySet()) {
                Peer peer = entry.getValue();
                if (peer != null) {
                    peer.onAppPause();
                }
            }
        }
    }


    protected void onResume(ViewParams viewParams) {
        // The new params are handed to arrangeLayout, which stores them for later layouts; both
        // steps are skipped if the render helper is null.
        if (this.viewRenderHelper != null) {
            this.viewRenderHelper.onResume(viewParams);
            this.arrangeLayout(viewParams);
        }
    }

    protected void onRoomExited() {
        // Audio is stopped before the application is told the conference has ended.
        this.conferenceManagerHelper.stopAudio();
        this.onConferenceEvents.onConfernceExited();
    }

    protected void removePeerObject(String peerTag) {
        synchronized (this.peerHashMap) {
            this.peerHashMap.remove(peerTag);
        }
    }

    public void setCameraManager(CameraManageHelper cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setContentShareAlreadyStarted(boolean started) {
        // Read on the video peer's ICE_CONNECTED event to decide whether to start the content view
        // again.
        this.alreadyStartedContentShare.set(started);
    }

    public void setVideoOffer(String offer) {
        this.videoOffer = offer;
    }

}
