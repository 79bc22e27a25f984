/*
 * Declares the operations on one peer connection: setup through initPC and createPC with local
 * tracks, offer and answer creation, remote descriptions, ICE candidate input, audio and video
 * toggles, video adaptation, pausing, and closing with a cause id.
 */
package com.jalronex.core.core.interfaces;

import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public interface PeerInterface {
        void initPC();

        void createPC(VideoTrack videoTrack, AudioTrack audioTrack);

        void addReceiverTrack();

        void createOffer();

        void createAnswer();

        void setRemoteDescription(final SessionDescription sdp);

        void addIceCandidates(final IceCandidate candidate);

        void toggleCamera();

        void onAppPause();

        void closePeer(int causeId);
        void adaptVideo(final VideoSource videoSource,final boolean isAdapted);

        void enableAudio(final boolean status);

        void enableVideo(final boolean status);
}
