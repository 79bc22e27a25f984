/*
 * Turns PeerEvents callbacks into OnPeerSignals.onPeerSignal calls, each tagged with the owning
 * Peer, a numeric code and an event name, with JSON built through Constants.GSON for ICE and SDP
 * payloads. Some callbacks only log (ICE disconnected, connection closed, legacy stats) or set an
 * error flag, so they never reach the signal listener.
 */
package com.jalronex.core.core;

import com.jalronex.core.core.interfaces.OnPeerSignals;
import com.jalronex.core.core.interfaces.PeerEvents;
import com.jalronex.core.core.peer.entity.SDPPeer;
import com.jalronex.core.entity.data.IceData;
import com.jalronex.core.log.VConsolLogger;
import com.jalronex.core.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Turns connection callbacks into numbered signals for OnPeerSignals. The payload type depends on
 * the code: a JSON string for ICE_CANDIDATE and LOCAL_DESCRIPTION, the Integer close reason for
 * PEER_CLEANED, an IceCandidate array for ICE_CANDIDATE_REMOVED, an RTCStatsReport for PEER_STATS,
 * and null for ADD_TRACK and ICE_CONNECTED.
 */
public class PeerEventsHelper implements PeerEvents {

    private static final String TAG ="PeerEventsHelper" ;
    /**
     * Codes passed as the second argument to onPeerSignal; listeners switch on these values.
     */
    public static final int LOCAL_DESCRIPTION = 1;
    public static final int ICE_CANDIDATE = 2;
    public static final int ICE_CANDIDATE_REMOVED = 3;
    public static final int ICE_CONNECTED = 4;
    public static final int ADD_TRACK = 5;
    public static final int PEER_CLEANED = 6;
    public static final int PEER_CREATED = 7;
    public static final int PEER_CREATION_FAILED = 8;
    public static final int STUDIO_USER_INTERACTOIN_EVENT = 9;
    public static final int REMOTE_SDP_SET_SUCCESS = 10;
    public static final int PEER_STATS = 11;
    /**
     * Set by onPeerConnectionError and never cleared here, so once true it stays true.
     */
    private boolean isError = false;
    /**
     * The getter returns this same list and the setter swaps the reference, so callers share and
     * mutate one list with no copy.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    private PeerConnection peerConnection = null;
    private boolean sdpSent;
    private OnPeerSignals onPeerSignals;
    private Peer peer;

    public PeerEventsHelper(Peer peer, OnPeerSignals onPeerSignals){
        this.onPeerSignals=onPeerSignals;
        this.peer=peer;
        this.sdpSent = false;
    }

    public List<IceCandidate> getQueuedRemoteCandidates() {
        return queuedRemoteCandidates;
    }

    public boolean isError() {
        return isError;
    }

    @Override
    public void onAddTrack() {
        onPeerSignals.onPeerSignal(peer, ADD_TRACK, "", null);
    }

    @Override
    public void onAfterPeerCleaning(int reason) {
        onPeerSignals.onPeerSignal(peer, PEER_CLEANED, "", reason);
    }

    /**
     * Copies sdp, sdpMid and sdpMLineIndex into IceData, serialises it, and sends it with event
     * name "ice".
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate, PeerConnection peerConnection) {
        IceData iceData = new IceData();
        iceData.setCandidate(iceCandidate.sdp);
        iceData.setSdpMid(iceCandidate.sdpMid);
        iceData.setSdpMLineIndex(iceCandidate.sdpMLineIndex);
        String iceData_json = Constants.GSON.toJson(iceData);
        VConsolLogger.print(TAG,"IceCandidates for sending : " + iceData_json);
        onPeerSignals.onPeerSignal(peer, ICE_CANDIDATE, "ice", iceData_json);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        VConsolLogger.print(TAG,"onIceCandidatesRemoved"+iceCandidates.toString());
        onPeerSignals.onPeerSignal(peer, ICE_CANDIDATE_REMOVED, "", iceCandidates);
    }

    @Override
    public void onIceConnected() {
        VConsolLogger.print(TAG, "onIceConnected");
        onPeerSignals.onPeerSignal(peer, ICE_CONNECTED, "", null);
    }

    @Override
    public void onIceDisconnected() {
        VConsolLogger.print(TAG, "onIceDisconnected");
    }

    /**
     * Only local answers are forwarded, as JSON with event and type both "answer"; a local offer
     * returns early and produces no signal.
     */
    @Override
    public void onLocalDescription(SessionDescription sessionDescription) {
        VConsolLogger.print(TAG,"Local description sdp.type"+sessionDescription.type);
        if (sessionDescription.type != SessionDescription.Type.ANSWER) {
            return;
        }
        SDPPeer sdpPeer = new SDPPeer();
        sdpPeer.setSdp(sessionDescription.description);
        String event = "offer";
        if (sessionDescription.type == SessionDescription.Type.ANSWER) {
            event = "answer";
            sdpPeer.setType("answer");
        } else if (sessionDescription.type == SessionDescription.Type.OFFER) {
            sdpPeer.setType("offer");
        }
        String sdpJSON = Constants.GSON.toJson(sdpPeer);
        onPeerSignals.onPeerSignal(peer, LOCAL_DESCRIPTION, event, sdpJSON);
    }

    @Override
    public void onPeerConnectionClosed() {
        VConsolLogger.print(TAG, "onPeerConnectionClosed");
    }

    @Override
    public void onPeerConnectionError(String description) {
        // Records the error and logs it; no signal is sent to the listener.
        isError = true;
        VConsolLogger.print(TAG,"onPeerConnectionError : "+description);
    }

    /**
     * This legacy StatsReport overload only logs; stats from Peer's timer arrive through the
     * RTCStatsReport overload below.
     */
    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
        VConsolLogger.print(TAG, "onPeerConnectionStatsReady");
    }

    @Override
    public void onPeerObjectCreated() {
        VConsolLogger.print(TAG, "onPeerObjectCreated Peer creation success");
        // The payload here is an empty string, not null, unlike ADD_TRACK and ICE_CONNECTED.
        onPeerSignals.onPeerSignal(peer, PEER_CREATED, "", "");
    }

    @Override
    public void onRemoteSDPSetSuccesfully() {
        onPeerSignals.onPeerSignal(peer, REMOTE_SDP_SET_SUCCESS, "", "");
    }

    @Override
    public void onUserEventStatus(String userEventType) {
        // The user event type is carried in the event-name slot, with an empty payload.
        onPeerSignals.onPeerSignal(peer, STUDIO_USER_INTERACTOIN_EVENT, userEventType, "");
    }

    public void setQueuedRemoteCandidates(List<IceCandidate> queuedRemoteCandidatesList) {
        queuedRemoteCandidates=queuedRemoteCandidatesList;
    }

    /**
     * Receives reports requested by Peer's once-a-second timer and forwards each one unchanged.
     */
    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport report) {
        VConsolLogger.print(TAG, "onPeerConnectionStatsReady");
        onPeerSignals.onPeerSignal(peer, PEER_STATS, "", report);

    }
}
