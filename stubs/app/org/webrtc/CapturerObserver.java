// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
package org.webrtc;

/** How a capturer tells its video source that capture started or stopped. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();
}
