package com.jalronex.core.core.peer;

/**
 * Peer connection settings, copied from the video and audio params when ConferenceParams is
 * built. Only the settings the peer helpers read are kept; the rest of the snapshot is taken and
 * left.
 */
public class PeerconnectionParams {
    private final boolean videoCallEnabled;
    private final String videoCodec;
    private final boolean videoCodecHwAcceleration;
    private final int audioStartBitrate;
    private final String audioCodec;
    /** the AEC dump switch: the microphone input is recorded to a file */
    private final boolean saveInputAudioToFile;
    private final boolean useOpenSLES;

    public PeerconnectionParams(boolean videoCallEnabled, boolean audioEnabled, boolean loopback, boolean tracing,
                                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                String audioCodec, boolean audioProcessing, boolean aecDump, boolean useOpenSLES,
                                boolean builtInAEC, boolean builtInNS, boolean builtInAGC, boolean levelControl,
                                boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog, boolean useLegacyAudioDevice,
                                String fieldTrials) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoCodec = videoCodec;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
        this.audioStartBitrate = audioStartBitrate;
        this.audioCodec = audioCodec;
        this.saveInputAudioToFile = aecDump;
        this.useOpenSLES = useOpenSLES;
    }

    public boolean isVideoCallEnabled() {
        return videoCallEnabled;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public boolean isVideoCodecHwAcceleration() {
        return videoCodecHwAcceleration;
    }

    public int getAudioStartBitrate() {
        return audioStartBitrate;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public boolean isSaveInputAudioToFile() {
        return saveInputAudioToFile;
    }

    public boolean isUseOpenSLES() {
        return useOpenSLES;
    }
}
