// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// Legacy stats; the stand-in delivers RTCStatsReport only, so this is only a parameter type.
package org.webrtc;

public class StatsReport {
}
