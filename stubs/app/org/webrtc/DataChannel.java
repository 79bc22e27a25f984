// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// The stand-in offers no data channels; the type is only a callback parameter.
package org.webrtc;

public class DataChannel {
}
