/*
 * Gathers the inputs of a conference: the Android context, EGL base, meeting IDs, event listeners,
 * ICE servers, signal, view, video and audio settings, an executor and H.264 encoder preferences.
 * The constructor builds default sub-objects and then derives a PeerconnectionParams from the
 * video and audio settings. That derived object is a snapshot, so later calls to setVideoParams or
 * edits to audioParams do not reach it. Callers who change those settings must build a new one and
 * pass it through setPeerconnectionParams. Public fields and their setters write the same state.
 */
package com.jalronex.core.entity.params;

import android.content.Context;

import com.jalronex.core.core.PeerEventsHelper;
import com.jalronex.core.core.PeerManagerHelper;
import com.jalronex.core.core.interfaces.OnConferenceEvents;
import com.jalronex.core.core.peer.PeerconnectionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.VideoCapturer;

public final class ConferenceParams {
    private boolean audioOnlyCall;

    /**
     * Public and null until assigned, either directly or through setContext; the same holds for
     * eglBase, meetingId, onConferenceEvents, parentMeetingId, peerEventsListner and
     * peerManagerHelper.
     */
    public Context context;

    public EglBase eglBase;

    /**
     * Final with no setter, so servers are added by changing the list returned from getIceServers;
     * it starts empty.
     */
    private final List<PeerConnection.IceServer> iceServers;
    public String meetingId;
    public OnConferenceEvents onConferenceEvents;
    public String parentMeetingId;

    public PeerEventsHelper peerEventsListner;

    public PeerManagerHelper peerManagerHelper;

    private PeerconnectionParams peerconnectionParams;

    private boolean preferRelay;

    private ViewParams viewParams;

    private VideoParams videoParams;

    private final AudioParams audioParams;

    /**
     * Each instance gets its own single-thread executor, so tasks submitted to it run one at a
     * time in submission order.
     */
    private final ExecutorService executor;

    private String baseUrl;

    private SignalParams signalParams;
    private VideoCapturer videoCapturer;
    private boolean enabledVideoContent;
    /**
     * The default is built with Arrays.asList, which is fixed-size: set works, but add or remove
     * on the returned list throws UnsupportedOperationException. Use setH264EncoderPrefList to
     * change its length.
     */
    private List<String> h264EncoderPrefList;

    public ConferenceParams() {
        super();
        this.signalParams = new SignalParams();
        this.baseUrl = "";
        this.iceServers = new ArrayList<>();
        this.viewParams = new ViewParams();
        this.executor = Executors.newSingleThreadExecutor();
        this.videoParams = new VideoParams();
        this.audioParams = new AudioParams();
        // Video content is on by default, while audioOnlyCall and preferRelay start false.
        this.enabledVideoContent = true;
        this.h264EncoderPrefList = Arrays.asList("OMX.rk", "OMX.IMG", "OMX.amlogic", "OMX.realtek", "OMX.MTK", "OMX.intel", "OMX.k3", "OMX.MARWELL", "OMX.allwinner", "c2.android", "OMX.qcom", "OMX.SEC", "OMX.sprd");
        // Must stay after videoParams and audioParams are assigned, since
        // initPeerConnectionParameters reads both; called earlier, it would dereference null
        // fields.
        this.peerconnectionParams = this.initPeerConnectionParameters();
    }

    /**
     * Reads the current videoParams and audioParams values into a new PeerconnectionParams,
     * passing video settings first, enableAudio second, then audio bitrate, codec and processing
     * flags, and null last. Primitive and string arguments are copied, so a later
     * audioParams.setEnableAudio(false) leaves the built object's audio value unchanged.
     */
    private final PeerconnectionParams initPeerConnectionParameters() {
        return new PeerconnectionParams(this.videoParams.getVideoSendingEnabled(), this.audioParams.getEnableAudio(), this.videoParams.getEnabledLoopback$core_video_library_release(), this.videoParams.getEnabledTracing$core_video_library_release(), this.videoParams.getVideoWidth(), this.videoParams.getVideoHeight(), this.videoParams.getVideoFPS(), this.videoParams.getVideoBitrate$core_video_library_release(), this.videoParams.getVideoCodec$core_video_library_release(), this.videoParams.getHardwareEncoding$core_video_library_release(), this.videoParams.getFlexFEC(), this.audioParams.getAudioBitrate$core_video_library_release(), this.audioParams.getAudioCodec$core_video_library_release(), this.audioParams.getEnabledAudioProcessing(), this.audioParams.getEnabledAECDump(), this.audioParams.getEnabledOpenSLES(), this.audioParams.getBuiltInAECAvaialable(), this.audioParams.getBuiltInNSAvailable(), this.audioParams.getEnabledBuiltInAGC(), this.audioParams.getEnabledLevelControl(), this.audioParams.getDisableWebRtcAGCAndHPF(), this.audioParams.getEnableRtcEventLog(), this.audioParams.getUseLegacyAudioDevice(), null);
    }

    public final boolean getAudioOnlyCall() {
        return this.audioOnlyCall;
    }

    /**
     * The field is final and has no setter, so audio is adjusted by changing the returned object.
     */
    public final AudioParams getAudioParams() {
        return this.audioParams;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final Context getContext() {
        return this.context;
    }

    public final EglBase getEglBase() {
        return this.eglBase;
    }

    public final boolean getEnabledVideoContent() {
        return this.enabledVideoContent;
    }

    public final ExecutorService getExecutor() {
        return this.executor;
    }

    public final List<String> getH264EncoderPrefList() {
        return this.h264EncoderPrefList;
    }

    public final List<PeerConnection.IceServer> getIceServers() {
        return this.iceServers;
    }

    public final String getMeetingId() {
        return this.meetingId;
    }

    public final OnConferenceEvents getOnConferenceEvents() {
        return this.onConferenceEvents;
    }

    public final String getParentMeetingId() {
        return this.parentMeetingId;
    }

    public final PeerEventsHelper getPeerEventsListner() {
        return this.peerEventsListner;
    }

    public final PeerManagerHelper getPeerManagerHelper() {
        return this.peerManagerHelper;
    }

    public final PeerconnectionParams getPeerconnectionParams() {
        return this.peerconnectionParams;
    }

    public final boolean getPreferRelay() {
        return this.preferRelay;
    }

    public final SignalParams getSignalParams() {
        return this.signalParams;
    }

    public final VideoCapturer getVideoCapturer() {
        return this.videoCapturer;
    }

    public final VideoParams getVideoParams() {
        return this.videoParams;
    }

    public final ViewParams getViewParams() {
        return this.viewParams;
    }

    public final void setAudioOnlyCall(boolean audioOnlyCall) {
        this.audioOnlyCall = audioOnlyCall;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setEglBase(EglBase eglBase) {
        this.eglBase = eglBase;
    }

    public final void setEnabledVideoContent(boolean enabledVideoContent) {
        this.enabledVideoContent = enabledVideoContent;
    }

    public final void setH264EncoderPrefList(List<String> h264EncoderPrefList) {
        this.h264EncoderPrefList = h264EncoderPrefList;
    }

    public final void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public final void setOnConferenceEvents(OnConferenceEvents onConferenceEvents) {
        this.onConferenceEvents = onConferenceEvents;
    }

    public final void setParentMeetingId(String parentMeetingId) {
        this.parentMeetingId = parentMeetingId;
    }

    public final void setPeerEventsListner(PeerEventsHelper peerEventsListner) {
        this.peerEventsListner = peerEventsListner;
    }

    public final void setPeerManagerHelper(PeerManagerHelper peerManagerHelper) {
        this.peerManagerHelper = peerManagerHelper;
    }

    /**
     * Replaces the snapshot built in the constructor; it is needed after changing videoParams or
     * audioParams for the change to appear in getPeerconnectionParams.
     */
    public final void setPeerconnectionParams(PeerconnectionParams peerconnectionParams) {
        this.peerconnectionParams = peerconnectionParams;
    }

    public final void setPreferRelay(boolean preferRelay) {
        this.preferRelay = preferRelay;
    }

    public final void setSignalParams(SignalParams signalParams) {
        this.signalParams = signalParams;
    }

    public final void setVideoCapturer(VideoCapturer videoCapturer) {
        this.videoCapturer = videoCapturer;
    }

    /**
     * Swaps only the reference; peerconnectionParams keeps the values read from the previous
     * VideoParams.
     */
    public final void setVideoParams(VideoParams videoParams) {
        this.videoParams = videoParams;
    }

    public final void setViewParams(ViewParams viewParams) {
        this.viewParams = viewParams;
    }
}
