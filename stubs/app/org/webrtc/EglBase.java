// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// No EGL context is made: the stand-in renders no video. The object only carries its context and
// whether it was released.
package org.webrtc;

public class EglBase {
    /** The shared context handed to renderers, texture helpers and codec factories. */
    public interface Context {
    }

    private final Context context = new Context() {
    };
    private boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        if (released) {
            throw new IllegalStateException("EglBase released");
        }
        return context;
    }

    public void release() {
        released = true;
    }
}
