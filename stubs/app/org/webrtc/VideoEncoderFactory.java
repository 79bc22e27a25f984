// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// The stand-in codes no video; a codec factory is only handed to the peer connection factory.
package org.webrtc;

public interface VideoEncoderFactory {
}
