// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// The stand-in captures no pictures, so a frame carries no buffer.
package org.webrtc;

public class VideoFrame {
}
