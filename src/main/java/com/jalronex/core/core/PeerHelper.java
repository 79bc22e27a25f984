/*
 * Builds and drives one WebRTC peer connection for a conference. createPeerConnection sets up a
 * unified-plan connection, creates the PcObserver and SdpObserver that later calls share, and
 * attaches the local video and audio tracks. createPeerOffer, createPeerAnswer and
 * applyRemoteDescription all pass SDP through that same SdpObserver, so createPeerConnection must
 * run before them. Remote ICE candidates are added directly or queued on the events listener.
 * attachRemoteVideo routes a remote video track into a ProxyVideoSink whose render target can be
 * swapped later, and the mute and camera helpers report status strings to the listener.
 */
package com.jalronex.core.core;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.core.core.peer.PcObserver;
import com.jalronex.core.core.peer.PeerconnectionParams;
import com.jalronex.core.core.peer.ProxyVideoSink;
import com.jalronex.core.core.peer.SdpObserver;
import com.jalronex.core.entity.params.AudioParams;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.VideoParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.Collections;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Sets up a peer connection, its local tracks and the remote video rendering.
 */
class PeerHelper {
    /**
     * Taken from the conference params. Its isError flag gates most operations here, and it holds
     * the queue for remote ICE candidates that cannot be added yet.
     */
    private PeerEventsHelper eventsListener=null;
    /**
     * Computed once in the constructor and handed to each SdpObserver this helper creates.
     */
    private boolean preferIsac = false;
    /**
     * Remote video frames are added to this proxy, while the real renderer behind it is set or
     * cleared through setTargetVideoSink. It becomes null only in releaseVideoSink.
     */
    private ProxyVideoSink videoSink=null;
    /**
     * createPeerConnection passes the current value to the new SdpObserver. createPeerOffer also
     * sets it on the observer directly, but createPeerAnswer changes only this field.
     */
    private boolean initiator = false;
    private SdpObserver sdpObserver=null;
    private PcObserver pcObserver=null;
    private ConferenceParams conferenceParams=null;
    /**
     * Filled by findVideoSender after the local video track is added.
     */
    private RtpSender videoSender=null;
    /**
     * Set by attachRemoteVideo and may be null when the remote side sends no usable video track.
     */
    private VideoTrack remoteVideoTrack=null;
    PeerConnectionFactory factory=null;


    /**
     * isPreferIsac throws IllegalArgumentException here when the params carry no
     * PeerconnectionParams, so the helper cannot be built without them.
     */
    public PeerHelper(ConferenceParams conferenceParams,String sinkId) {
       videoSink=new ProxyVideoSink(sinkId);
       this.conferenceParams=conferenceParams;
       this.eventsListener=conferenceParams.getPeerEventsListner();
       this.preferIsac=isPreferIsac(conferenceParams.getPeerconnectionParams());
    }

    /**
     * Checks every sender and keeps the last one whose track kind is "video". Senders without a
     * track are skipped, and the field is left unchanged when none match.
     */
    private void findVideoSender(PeerConnection peerConnection) {
        for (RtpSender sender : peerConnection.getSenders()) {
            if (sender.track() != null) {
                String trackType = sender.track().kind();
                if (trackType.equals("video")) {
                    VConsolLogger.print(PeerHelper.class.getSimpleName(),"Found video sender.");
                    videoSender = sender;
                }
            }
        }
    }


    private void notifyVideoConnected(){
        conferenceParams.getOnConferenceEvents().onPeerVideoConnected();
    }



    /**
     * Caps capture output to the configured scale-down size and frame rate. In portrait the two
     * limits are swapped, so a 1280 by 720 setting gives maxWidth 720 and maxHeight 1280. A null
     * source is ignored.
     */
    protected void applyVideoFormat(VideoSource videoSource,boolean isPortrait){
        if(videoSource!=null) {
            VideoParams params= conferenceParams.getVideoParams();
            int maxHeight=params.getScaleDownHeight();
            int maxWidth=params.getScaleDownWidth();
            if(isPortrait){
                maxHeight=params.getScaleDownWidth();
                maxWidth=params.getScaleDownHeight();
            }
            videoSource.adaptOutputFormat(maxWidth, maxHeight, params.getVideoFPS());
        }
    }

    /**
     * The list is fetched before the branch only to decide the fallback path and for the error
     * log.
     */
    protected void addRemoteIceCandidate(PeerConnection peerConnection, IceCandidate candidate) {
        List<IceCandidate> queuedRemoteCandidates=eventsListener.getQueuedRemoteCandidates();

        // The candidate goes straight into the connection only when one exists and no error is
        // flagged. When an error is flagged, even a live connection gets the candidate queued
        // instead.
        if(peerConnection!=null && !eventsListener.isError()) {
            peerConnection.addIceCandidate(candidate);
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"adding remote ice candidates into peerConnection");
        }else if (queuedRemoteCandidates != null) {
            eventsListener.getQueuedRemoteCandidates().add(candidate);
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"adding remote ice candidates into Queue");
        } else {
            VConsolLogger.printe(PeerHelper.class.getSimpleName(),"addIceCandidates peerConnection: " + peerConnection + " queuedRemoteCandidates: " + queuedRemoteCandidates);
        }
    }


    /**
     * The target is cleared before the proxy is dropped so no further frames reach the old
     * renderer. After this, getRemoteVideoSink returns null and attachRemoteVideo does nothing.
     */
    protected void releaseVideoSink(){
        if(videoSink!=null){
            videoSink.setTargetVideoSink(null);
            videoSink=null;
        }
    }

    //**************sending**************//

    protected void createPeerAnswer(PeerConnection peerConnection, MediaConstraints videoSessionConstraints){
        // The answer arrives asynchronously in sdpObserver, which only exists after
        // createPeerConnection has run.
        if(peerConnection!=null && !eventsListener.isError()) {
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"PC Create ANSWER");
            initiator = false;
            peerConnection.createAnswer(sdpObserver, videoSessionConstraints);//create answer descrption
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"Created MediaConstraints video createAnswer: "+videoSessionConstraints.toString());


        }
    }

    /**
     * Receiving audio is a mandatory constraint, while receiving video is only optional. For
     * example, (true, false) gives mandatory OfferToReceiveAudio=true and optional
     * OfferToReceiveVideo=false.
     */
    protected MediaConstraints createMediaConstraints(boolean enableAudioRecieve,boolean enableVideoRecieve) {
        MediaConstraints videoSessionConstraints = new MediaConstraints();
        videoSessionConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                        Boolean.toString(enableAudioRecieve)));
        videoSessionConstraints.optional.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                        Boolean.toString(enableVideoRecieve)));
        VConsolLogger.print(PeerHelper.class.getSimpleName(),"Created MediaConstraints video: "+videoSessionConstraints.toString());
        return videoSessionConstraints;
    }



    protected void createPeerOffer(PeerConnection peerConnection, MediaConstraints videoSessionConstraints) {
        if (peerConnection != null && !eventsListener.isError()) {
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"PC Create OFFER");
            // The shared observer is marked as the initiator before the offer is requested,
            // because the offer result is delivered to that observer.
            initiator = true;
            sdpObserver.setInitiator(true);
            peerConnection.createOffer(sdpObserver, videoSessionConstraints);
        }
    }



    protected PeerConnection createPeerConnection(PeerConnectionFactory factory, List<PeerConnection.IceServer> iceServers, VideoCapturer videoCapturer, VideoTrack videoTrack, AudioTrack audioTrack) {
        // Returns null, after logging, when there is no factory or an error is already flagged.
        if (factory != null && !eventsListener.isError()) {//factory has been created
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"Create peer connection.");
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);//settng up rtp confuguration
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;
            // ICE uses every transport type by default and is restricted to relay candidates only
            // when the conference prefers relay.
            if (conferenceParams.getPreferRelay()) {//am going to use relay
                rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
            }
            // The observer must exist before the connection, since the factory takes it, so the
            // connection is handed to it afterwards.
            pcObserver = new PcObserver(conferenceParams);
            PeerConnection peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
            pcObserver.setPeerConnection(peerConnection);

            // Captures the connection, the ISAC preference, the current initiator value and
            // whether video is enabled, which requires the video-call flag and a non-null
            // capturer.
            sdpObserver = new SdpObserver(conferenceParams,peerConnection,preferIsac ,initiator,isVideoEnabled(videoCapturer));
            Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

            // Both local tracks get the same stream label, so they are sent as one stream.
            final List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
            VideoParams videoParams=conferenceParams.getVideoParams();
            AudioParams audioParams=conferenceParams.getAudioParams();

                // The null check on peerConnection covers a factory that returned no connection.
                // The video sender is looked up right after addTrack, because the sender only
                // exists once the track is added.
                if (videoParams.getVideoSendingEnabled() && videoTrack != null && peerConnection != null) {//video
                      VConsolLogger.print(PeerHelper.class.getSimpleName(),"createPeerConnection: I am a peerConnection with my video ");
                      peerConnection.addTrack(videoTrack, mediaStreamLabels);//add media
                      findVideoSender(peerConnection);
                }
                else{
                    VConsolLogger.printe(PeerHelper.class.getSimpleName(),"createPeerConnection: failed  local video track : "+videoTrack + " peer "+peerConnection);
                }
                // Missing audio only logs, and the connection is still returned either way.
                if (audioParams.getEnableAudio() && audioTrack != null && peerConnection != null) {//audio
                      VConsolLogger.print(PeerHelper.class.getSimpleName(),"createPeerConnection: I am a peerConnection with my audio ");
                      peerConnection.addTrack(audioTrack, mediaStreamLabels);//add media
                }
                else
                {
                    VConsolLogger.printe(PeerHelper.class.getSimpleName(),"createPeerConnection: failed  local video track : "+audioTrack + " peer "+peerConnection);
                }
             VConsolLogger.print(PeerHelper.class.getSimpleName(),"createPeerConnection: created peerConnection!");
            return peerConnection;
        }
        VConsolLogger.printe(PeerHelper.class.getSimpleName(),"Peerconnection factory is not created");
        return null;
    }







    //*****************audio***************//

    protected void enableAudio(AudioTrack audioTrack, boolean on) {
        // The muted or unmuted status is reported only when setEnabled returns true. A null track
        // only logs.
        if (audioTrack != null) {
            boolean isTrackEnable = audioTrack.setEnabled(on);
            if(isTrackEnable) {
                if (on) {
                    eventsListener.onUserEventStatus("audio_unmuted");

                } else {
                    eventsListener.onUserEventStatus("audio_muted");
                }
            }
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"enableAudio video enable status "+isTrackEnable+"enabled/disabled "+on);

        }
        else{
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"enableAudio Audio track is null");
        }
    }

    //*****************video***************//

    protected void enableVideo( VideoTrack remoteVideoTrack, boolean  on) {
        // Works on whichever track is passed in. As with audio, a status event is sent only when
        // setEnabled returns true.
        if (remoteVideoTrack != null) {
            boolean enabled = remoteVideoTrack.setEnabled(on);
            if(enabled){
                if (on) {
                    eventsListener.onUserEventStatus("video_unmuted");

                }else {
                    eventsListener.onUserEventStatus("video_muted");
                }
            }

            VConsolLogger.print(PeerHelper.class.getSimpleName(),"enableVideo video enable status "+enabled+"enabled/disabled "+on);
        } else{
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"enableVideo videotrack is null");
        }
    }

    /**
     * Returns null after releaseVideoSink, which is why drawVideoOnSurface checks for it.
     */
    public ProxyVideoSink getRemoteVideoSink() {
        return videoSink;
    }


    //********************utilities****************//

    protected boolean isPreferIsac(PeerconnectionParams peerConnectionParameters){
        // The codec match is exact and case-sensitive, for example "isac" gives false. A null
        // codec also gives false.
        if (peerConnectionParameters == null) {
           throw new IllegalArgumentException("isPreferIsac peerConenctionParameters null");
        }
        else
        return (peerConnectionParameters.getAudioCodec() != null
                    && peerConnectionParameters.getAudioCodec().equals("ISAC"));
    }

    protected boolean isVideoEnabled(VideoCapturer videoCapturer){
        // Video is counted as enabled only when the call allows video and a capturer exists, so a
        // null capturer always gives false.
        return this.conferenceParams.getPeerconnectionParams().isVideoCallEnabled() && (videoCapturer != null);
    }


    /**
     * Unlike releaseVideoSink, this keeps the proxy, so a later drawVideoOnSurface can point it at
     * a new renderer.
     */
    protected void detachVideoSink(){
        if (videoSink != null) {
            videoSink.setTargetVideoSink(null);
        }
    }

    protected void applyRemoteDescription(PeerConnection peerConnection, SessionDescription sdp, VideoCapturer videoCapturer) {

        // The SDP is re-wrapped with the same type and text and applied through the shared
        // SdpObserver. With no connection or an error flagged, it only logs.
        if (peerConnection != null && !eventsListener.isError()) {
            PeerconnectionParams peerConnParams = conferenceParams.getPeerconnectionParams();
            //添加remote SDP描述
            // Set remote description.
            String sdpDescription = sdp.description;
            isVideoEnabled(videoCapturer);
            peerConnParams.getAudioStartBitrate();

            VConsolLogger.print(PeerHelper.class.getSimpleName(),"setRemoteDescription: set remote SDP.");
            SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);
            peerConnection.setRemoteDescription(sdpObserver,sdpRemote);
        }
        else
        {
            VConsolLogger.printe(PeerHelper.class.getSimpleName(),"setRemoteDescription peerconnection :"+peerConnection+"  isError :"+eventsListener.isError());
        }
    }

    /**
     * Does nothing after releaseVideoSink has nulled the proxy. A peer that sends no video track
     * (an audio-only call) gets no sink. The connected event is posted to the main looper so the
     * conference callback runs on the UI thread.
     */
    protected void attachRemoteVideo(PeerConnection peerConnection){
        if (videoSink != null) {
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"createPeerConnection: intilizing remote rendering ...");
            remoteVideoTrack = findRemoteVideoTrack(peerConnection);
            if (remoteVideoTrack != null) {
                // The track is enabled before the proxy is added, so frames flow as soon as it is
                // attached.
                remoteVideoTrack.setEnabled(true);
                remoteVideoTrack.addSink(videoSink);
            }
            // The connected event is posted even when no remote video track was found.
            new Handler(Looper.getMainLooper()).post(() -> {
                notifyVideoConnected();
            });
        }
    }
    /**
     * Walks the transceivers in order and returns the first receiver track that is a VideoTrack
     * with an id other than "probator". Null and audio tracks fail the instanceof check, and null
     * is returned when nothing matches.
     */
    private  static  VideoTrack findRemoteVideoTrack(PeerConnection peerConnection ) {
        for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
                MediaStreamTrack track = transceiver.getReceiver().track();
                if (track instanceof VideoTrack) {
                    VConsolLogger.print(PeerHelper.class.getSimpleName(),"Video track id : "+track.id());
                    if(track.id().equals("probator")){
                        VConsolLogger.print(PeerHelper.class.getSimpleName(),"getRemoteVideoTrack IGNORE_TRACK_ID: "+track.id());
                        continue;
                    }
                    return (VideoTrack) track;
                }

        }
        return null;
    }



    /**
     * A null capturer returns silently, and a non-camera capturer only logs.
     */
    protected void switchCamera2(final VideoCapturer videoCapturer) {
        if(videoCapturer==null)
            return;
        if (videoCapturer instanceof CameraVideoCapturer) {
            boolean video = conferenceParams.getPeerconnectionParams().isVideoCallEnabled();
            // Switching is also refused when the call has video disabled or an error is flagged.
            if (!video || eventsListener.isError()) {
                VConsolLogger.print(PeerHelper.class.getSimpleName(),"Failed to switch camera. Video: " + video + ". Error : " +
                        eventsListener.isError());
                return; // No video is sent or an error happened.
            }
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"Switch camera");
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            // The switch is requested with a null handler, so "camera_toggled" is sent straight
            // after the request without waiting for any result.
            eventsListener.onUserEventStatus("camera_toggled");
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"Switch camera success");
        } else {
            VConsolLogger.print(PeerHelper.class.getSimpleName(),"Will not switch camera, video caputurer is not a camera");
        }
    }







}
