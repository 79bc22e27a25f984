/*
 * Wraps one WebRTC peer connection behind PeerInterface and queues almost all of its work on the
 * executor taken from the conference params, so the connection, tracks and constraints are
 * created, used and disposed inside those tasks. initPC must be queued before createPC, because
 * createPC builds the SDP constraints from the transceiver flags that initPC picks by tag. After
 * that come offer or answer, remote description and ICE candidates, and closePeer tears everything
 * down. PeerHelper does the WebRTC calls, and PeerEventsHelper turns their results into signals
 * for OnPeerSignals. Video-tagged peers in non-audio-only calls also poll connection stats once a
 * second.
 */
package com.jalronex.core.core;

import android.content.Context;

import com.jalronex.core.core.interfaces.OnPeerSignals;
import com.jalronex.core.core.interfaces.PeerInterface;
import com.jalronex.core.core.peer.utils.AppRTCAudioManager;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.VideoParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class Peer implements PeerInterface {
    private static final String TAG = "Peer";


    /**
     * Peer tags are compared with equals to choose transceiver flags, answer handling and stats
     * monitoring; any other name keeps the defaults.
     */
    public static final String PEER_VIDEO = "peer-video";
    public static final String PEER_CONTENT = "peer-content";

    /*core of peer-webrtc*/
    private PeerHelper peerHelper = null;
    /**
     * Shared executor from the params that runs every queued task below; stats polls are routed
     * through it as well.
     */
    private ExecutorService executer = null;
    private Context context = null;
    private PeerConnectionFactory factory = null;
    private EglBase eglBase = null;
    private PeerEventsHelper peerEventListner = null;
    private int type = 0;

    /*video and audio realted stuff*/
    private MediaConstraints sdpMediaConstraints = null;
    private MediaConstraints audioConstraints = null;
    /**
     * Null until the createPC task runs and again after closePeer; tasks pass the current value to
     * PeerHelper as it is when they run.
     */
    private PeerConnection peerConnection = null;
    private VideoCapturer videoCapturer = null;
    private AppRTCAudioManager audioManager = null;
    /**
     * Set only when a capturer exists and the call is not audio-only; otherwise it stays null for
     * createPeerConnection and enableVideo.
     */
    private VideoTrack previewTrack = null;
    private AudioTrack audioTrack = null;
    /**
     * Both flags default to true; initPC overrides them for the two known tags.
     */
    private boolean audioTranceiver = true;
    private boolean videoTranceiver = true;
    private String peerTag = PEER_VIDEO;
    /**
     * Written through setRemoteSdpSetSuccesfully and read by isRemoteSdpSetSuccesfully; the atomic
     * makes a write seen by reads on other threads.
     */
    private AtomicBoolean remoteSdpSetSuccesfully = new AtomicBoolean(false);
    private List<PeerConnection.IceServer> iceServerList;
    /**
     * Non-null only while stats polling is active; stopStatMonitoring nulls it so
     * initStatMonitoringSystem can start a new one.
     */
    private Timer statReportTimer = null;
    private VideoParams videoParams;
    private ConferenceParams conferenceParams;

    /**
     * Takes the executor, context, capturer, ICE servers and factory from params, then stores the
     * new events listener into params before building PeerHelper from those same params.
     */
    public Peer(String peerName, ConferenceParams params, OnPeerSignals onPeerSignals) {
        VConsolLogger.print(TAG, "creating ... peer :" + peerName);
        this.peerTag = peerName;
        this.conferenceParams = params;
        this.videoParams=conferenceParams.getVideoParams();;
        this.executer=params.getExecutor();
        this.context=conferenceParams.getContext();
        this.videoCapturer=params.getVideoCapturer();
        this.iceServerList=params.getIceServers();
        this.factory=params.getPeerManagerHelper().getFactory();
        this.peerEventListner=new PeerEventsHelper(this, onPeerSignals);
        params.setPeerEventsListner(peerEventListner);
        this.peerHelper   = new PeerHelper(params,peerName);
        VConsolLogger.print(TAG,"PeerClient: creation success!");
    }

    @Override
    public void adaptVideo(VideoSource videoSource, boolean isScreenSharing) {
        executer.execute(() -> peerHelper.applyVideoFormat(videoSource,isScreenSharing));
    }

    @Override
    public void addIceCandidates(IceCandidate iceCandidate) {
        VConsolLogger.print(TAG,"setting ice candidates");
        // The connection is read when the task runs, not when this is called, so candidates queued
        // before createPC finishes see whatever value it has then.
        executer.execute(() -> peerHelper.addRemoteIceCandidate(peerConnection,iceCandidate));
    }


    @Override
    public void addReceiverTrack() {
        executer.execute(() -> {
            VConsolLogger.print(TAG,"addReceiverTrack");
            peerHelper.attachRemoteVideo(peerConnection);
        });
    }

    @Override
    public void closePeer(int reason) {
        // Stops the timer on the calling thread before cleanup is queued, so no new polls get
        // scheduled; a poll already queued finds peerConnection null and does nothing.
        if(peerTag.equals(PEER_VIDEO)) stopStatMonitoring();
        executer.execute(() -> {
            /*clean peer stuffs*/
            VConsolLogger.print(TAG,"closePeer: peerConnection cleaning started ...");

            VConsolLogger.print(TAG,"cleaning peerConnection");
            if (peerConnection != null) {
                // Close, then dispose, then null, so later tasks and stats polls see no
                // connection.
                peerConnection.close();
                peerConnection.dispose();
                peerConnection = null;
                VConsolLogger.print(TAG,"cleaned peerConnection - Success");
            }
            VConsolLogger.print(TAG,"cleaned peerConnection renders and other stuffs");
            peerHelper.releaseVideoSink();
            VConsolLogger.print(TAG,"cleaned peerConnection renders and other stuffs - Success");
            // Reports PEER_CLEANED with this reason only after the sink is released.
            peerEventListner.onAfterPeerCleaning(reason);
        });
    }

    @Override
    public void createAnswer() {
        executer.execute(() -> {
            // Needs createPC to have set sdpMediaConstraints first.
            VConsolLogger.print(TAG, "createAnswer: creating ... " + sdpMediaConstraints.toString());
            // For an audio-only call on the video peer, the transceiver at index 1 is set INACTIVE
            // before the answer is built; with one or no transceivers nothing changes.
            if (conferenceParams.getAudioOnlyCall()&&peerTag.equals(PEER_VIDEO)) {
               if(peerConnection.getTransceivers().size()>1) {
                   RtpTransceiver tranceiver = peerConnection.getTransceivers().get(1);
                   tranceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
               }
            }
            peerHelper.createPeerAnswer(peerConnection,sdpMediaConstraints);
        });
    }

    @Override
    public void createOffer() {
        executer.execute(() -> {
            VConsolLogger.print(TAG, "createOffer: creating ...");
            peerHelper.createPeerOffer(peerConnection,sdpMediaConstraints);
        });
    }

    @Override
    public void createPC(VideoTrack videoTrack, AudioTrack audioTrack) {
        executer.execute(() -> {
            VConsolLogger.print(TAG, "createTranceiverPC: creating factory ... audioOnlyCall : "+conferenceParams.getAudioOnlyCall());
            // With the video tag the flags are audio=true and video=false; with the content tag
            // they are audio=false and video=true.
            sdpMediaConstraints = peerHelper.createMediaConstraints(audioTranceiver,videoTranceiver);
            // The videoTrack argument is used only here; for audio-only calls or without a
            // capturer it is ignored.
            if (videoCapturer != null&&!conferenceParams.getAudioOnlyCall()) {
                previewTrack = videoTrack;
                VConsolLogger.print(TAG,"createPC: created Tranceiver PeerConnetion");
                VideoParams previewParam = conferenceParams.getVideoParams();
                VConsolLogger.print(TAG,
                        "createPC: Preview resolution " + previewParam.getVideoWidth() + "x" + previewParam.getVideoHeight() + "  FPS :" + previewParam.getVideoFPS());
            } else {
                VConsolLogger.print(TAG,"createPC: created recever PeerConnection");
            }
            // A null argument keeps the earlier field value, but the call below passes the
            // argument, not the field.
            if(audioTrack!=null){
                this.audioTrack=audioTrack;     // local audio track
            }
            peerConnection = peerHelper.createPeerConnection(factory,iceServerList,videoCapturer,previewTrack,audioTrack);
            // Stats polling starts even if creation failed, because polls skip while
            // peerConnection is null.
            if(peerTag.equals(PEER_VIDEO)&&!conferenceParams.getAudioOnlyCall()){
                initStatMonitoringSystem();
                VConsolLogger.printi(TAG, "initStatMonitoringSystem - only for video call");
            }
            // Only success is signalled (PEER_CREATED); a failure is only logged.
            if (peerConnection != null) {
                peerEventListner.onPeerObjectCreated();
                VConsolLogger.print(TAG,"createPC: Wow peer connection created successfully. ");
            } else {
                VConsolLogger.printe(TAG, "createPC: PeerConnection creation failed critical error! ");
            }
        });
    }

    @Override
    public void enableAudio(boolean enabled) {
        VConsolLogger.print(TAG, "enableAudio called");
        executer.execute(() -> {
            if (peerHelper != null) {
                // Uses the stored local audio track, which is null if createPC never got one.
                peerHelper.enableAudio(audioTrack,enabled );
            } else {
                VConsolLogger.printe(TAG, "enableAudio failed");
            }
        });
    }

    @Override
    public void enableVideo(boolean enabled) {
        VConsolLogger.print(TAG, "enableVideo called");
        executer.execute(() -> {
            if (peerHelper != null) {
                peerHelper.enableVideo(previewTrack,enabled);
            } else {
                VConsolLogger.printe(TAG, "enableVideo failed.");
            }
        });
    }

    public PeerHelper getPeerHelper() {
        return peerHelper;
    }

    public String getPeerTag() {
        return peerTag;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public void initPC() {
        VConsolLogger.print(TAG,"initPC");
        // Queued so the flags are written on the executor before a createPC task queued after it
        // reads them.
        executer.execute(() -> {
            if(peerTag.equals(PEER_CONTENT)){
                audioTranceiver=false;
                videoTranceiver=true;
            }  else if(peerTag.equals(PEER_VIDEO)){
                audioTranceiver=true;
                videoTranceiver=false;
            }
        });
    }

    public boolean isRemoteSdpSetSuccesfully() {
        return remoteSdpSetSuccesfully.get();
    }


    @Override
    public void onAppPause() {
        VConsolLogger.print(TAG, "onAppPause");
        // Runs at once on the caller's thread, not through the executor.
        if(peerHelper!=null){
            peerHelper.detachVideoSink();
        }else {
            VConsolLogger.printe(TAG, "onAppPause failed");
        }
    }

    @Override
    public void setRemoteDescription(SessionDescription sessionDescription) {
        VConsolLogger.print(TAG, "setting remote description ");
        executer.execute(() -> {
            peerHelper.applyRemoteDescription(peerConnection, sessionDescription, videoCapturer);
            // An incoming OFFER queues createAnswer from inside this task, so the answer task is
            // added behind the remote-description step.
            if(sessionDescription.type==SessionDescription.Type.OFFER){
                createAnswer();
                VConsolLogger.print(TAG, "creating answer");
            }
        });
    }

    public void setRemoteSdpSetSuccesfully(boolean status) {
        remoteSdpSetSuccesfully.set(status);
    }

    @Override
    public void toggleCamera() {
        VConsolLogger.print(TAG,"toggle camera called");
        executer.execute(() -> peerHelper.switchCamera2(videoCapturer));
    }

    /**
     * The null check keeps one timer at a time. The first run is after 1000 ms and then every 1000
     * ms; each tick moves the getStats request onto the executor, and the report reaches the
     * listener as a PEER_STATS signal.
     */
    private void initStatMonitoringSystem() {
        if (statReportTimer == null) {
            statReportTimer = new Timer();
            statReportTimer.scheduleAtFixedRate(new TimerTask() {
                private void notifyStatsReady(final RTCStatsReport report) {
                    peerEventListner.onPeerConnectionStatsReady(report);
                }

                private void requestStats() {
                    if (peerConnection != null) {
                        peerConnection.getStats(report -> notifyStatsReady(report));
                    }
                }

                @Override
                public void run() {
                    executer.execute(() -> requestStats());
                }
            }, 1000L, 1000L);
        }
    }

    /**
     * Cancelling stops future ticks but does not pull back a request already queued on the
     * executor.
     */
    private void stopStatMonitoring() {
        if (statReportTimer != null) {
            statReportTimer.cancel();
            statReportTimer = null;
        }
    }
}
