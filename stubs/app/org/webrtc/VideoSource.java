// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
package org.webrtc;

public class VideoSource {
    private final boolean isScreencast;
    private int maxWidth;
    private int maxHeight;
    private int maxFps;
    private boolean capturing;
    private boolean disposed;

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    /** Caps the size and rate the source passes on. */
    public void adaptOutputFormat(int width, int height, int fps) {
        maxWidth = width;
        maxHeight = height;
        maxFps = fps;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        disposed = true;
        capturing = false;
    }
}
