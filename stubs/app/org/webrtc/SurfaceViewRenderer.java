// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// A view that accepts video (it is a VideoSink that a track or proxy sink can feed) and keeps its
// settings; frames are counted, not drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private EglBase.Context eglContext;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean hardwareScaler;
    private long framesReceived;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.eglContext = sharedContext;
    }

    public void release() {
        eglContext = null;
    }

    public void clearImage() {
        framesReceived = 0;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        this.hardwareScaler = enabled;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (eglContext != null) {
            framesReceived++;
        }
    }
}
