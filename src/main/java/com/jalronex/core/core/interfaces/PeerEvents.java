/*
 * Declares the callbacks a peer connection raises. They cover track addition, stats in both the
 * legacy report-array form and the RTCStatsReport form, local descriptions, ICE candidates and
 * their removal, connection state, errors, and cleanup with a reason code.
 */
package com.jalronex.core.core.interfaces;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PeerEvents
{
        void onAddTrack();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionStatsReady(RTCStatsReport rtcStatsReport);

        void onLocalDescription(SessionDescription sessionDescription);

        void onIceCandidate(IceCandidate iceCandidate, PeerConnection mPeerConnection);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionError(String error);

        void onPeerObjectCreated();

        void onUserEventStatus(String status);

        void onRemoteSDPSetSuccesfully();

        void onAfterPeerCleaning(int reason);
}
