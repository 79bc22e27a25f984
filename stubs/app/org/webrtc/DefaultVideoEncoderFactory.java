// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// Hardware encoders first (those whose names start with one of the preferred H.264 prefixes),
// software otherwise. The stand-in codes no video, so it only keeps the choice.
package org.webrtc;

import java.util.List;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    private final List<String> h264HardwarePrefixes;
    private final boolean enableIntelVp8Encoder;
    private final boolean enableH264HighProfile;

    public DefaultVideoEncoderFactory(List<String> h264HardwarePrefixes, EglBase.Context eglContext,
                                      boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
        this.h264HardwarePrefixes = h264HardwarePrefixes;
        this.enableIntelVp8Encoder = enableIntelVp8Encoder;
        this.enableH264HighProfile = enableH264HighProfile;
    }
}
