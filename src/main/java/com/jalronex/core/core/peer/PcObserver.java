/*
 * Receives WebRTC peer-connection callbacks, logs each one and passes the ICE-related ones on to
 * the PeerEvents listener held in ConferenceParams. ICE state changes, new candidates and
 * candidate removals are posted to the params' executor, so the listener runs on that executor and
 * not on the calling thread. The remaining callbacks only log, except onAddTrack, which calls the
 * listener directly. The connection handed to the listener with each candidate comes from
 * setPeerConnection, so that should be called before candidates are gathered.
 */
package com.jalronex.core.core.peer;

import com.jalronex.core.core.interfaces.PeerEvents;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.log.VConsolLogger;
import com.jalronex.core.utils.Constants;

import java.util.concurrent.ExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

public class PcObserver implements PeerConnection.Observer {
    static private final String TAG = "SdpObserver";

    private ConferenceParams conferenceParams;
    private ExecutorService executor = null;
    private PeerEvents peerEvents = null;


    private PeerConnection peerConnection = null;

    /**
     * The executor and listener are read from params once here and kept for the observer's
     * lifetime.
     */
    public PcObserver(ConferenceParams params) {
        this.conferenceParams = params;
        this.executor = params.getExecutor();
        this.peerEvents = params.getPeerEventsListner();
        VConsolLogger.print(TAG, "Created.");
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        VConsolLogger.printe(TAG, "onSignalingChange " + Constants.GSON.toJson(signalingState));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        VConsolLogger.printe(TAG, "onIceConnectionChange " + Constants.GSON.toJson(iceConnectionState));
        // Logging happens right away on the callback thread, while the state check and listener
        // call run later on the executor.
        executor.execute(() -> {
            VConsolLogger.print(TAG, "IceConnectionState: " + iceConnectionState);
            // Only CONNECTED, DISCONNECTED and FAILED reach the listener, with FAILED reported as
            // an error message; every other state, such as CHECKING or CLOSED, is only logged.
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                peerEvents.onIceConnected();
            } else if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED) {
                peerEvents.onIceDisconnected();
            } else if (iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                peerEvents.onPeerConnectionError("ICE connection failed.");
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        VConsolLogger.print(TAG, "onIceConnectionReceivingChange");
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        VConsolLogger.print(TAG, "onIceGatheringChange");
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        VConsolLogger.printe(TAG, "onIceCandidate " + Constants.GSON.toJson(iceCandidate));
        // The lambda reads the peerConnection field when it runs, not when it is queued, so it
        // passes whatever was last set through setPeerConnection, or null if nothing was set.
        executor.execute(() -> peerEvents.onIceCandidate(iceCandidate, peerConnection));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        VConsolLogger.printe(TAG, "onIceCandidatesRemoved");
        executor.execute(() -> peerEvents.onIceCandidatesRemoved(iceCandidates));
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        VConsolLogger.printe(TAG, "onAddStream " + Constants.GSON.toJson(mediaStream));
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        VConsolLogger.printe(TAG, "onRemoveStream " + Constants.GSON.toJson(mediaStream));
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        VConsolLogger.printe(TAG, "onDataChannel");
    }

    @Override
    public void onRenegotiationNeeded() {
        VConsolLogger.printe(TAG, "onRenegotiationNeeded");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // Unlike the ICE events, this listener call runs on the calling thread and happens before
        // the log line.
        peerEvents.onAddTrack();
        VConsolLogger.printe(TAG, "onAddTrack \n Media Streams " +
                Constants.GSON.toJson(mediaStreams) + " \n RtpReceiver "
                + Constants.GSON.toJson(rtpReceiver));
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        VConsolLogger.printe(TAG, "onTrack");
    }

    /**
     * Supplies the connection that onIceCandidate forwards alongside each candidate.
     */
    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }
}
