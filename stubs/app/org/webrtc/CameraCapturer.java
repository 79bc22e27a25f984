// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// A camera of the stand-in enumerator: it opens no device and delivers no frames, but keeps the
// capture state, the chosen format and which of the enumerator's cameras is in use.
package org.webrtc;

import android.content.Context;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String cameraName;
    private CapturerObserver capturerObserver;
    private boolean capturing;
    private boolean disposed;
    private int width;
    private int height;
    private int framerate;

    CameraCapturer(CameraEnumerator enumerator, String cameraName) {
        this.enumerator = enumerator;
        this.cameraName = cameraName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null || disposed) {
            throw new IllegalStateException("startCapture before initialize or after dispose");
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (capturing) {
            capturing = false;
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public synchronized void dispose() {
        stopCapture();
        disposed = true;
    }

    /** Moves to the enumerator's next camera facing the other way. */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        boolean front = enumerator.isFrontFacing(cameraName);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) != front) {
                cameraName = name;
                break;
            }
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
        }
    }
}
