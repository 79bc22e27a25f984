// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
