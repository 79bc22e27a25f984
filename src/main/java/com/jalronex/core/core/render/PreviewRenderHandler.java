/*
 * Manages one local preview surface on a shared EGL context: initPreviewRenders binds and
 * configures a SurfaceViewRenderer, and cleanLocalRender clears and releases it. The
 * renderInitilized flag links the two calls. Init is skipped while the flag is true, and cleanup
 * sets it to false so a later init can bind a renderer again. The EglBase is given at construction
 * and never replaced.
 */
package com.jalronex.core.core.render;

import com.jalronex.core.log.VConsolLogger;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewRenderHandler {
    /**
     * True from a successful init until the next cleanup; setRenderInitilized can also flip it
     * directly, which makes initPreviewRenders skip or repeat binding.
     */
    private boolean renderInitilized;
    private final EglBase eglBase;
    /**
     * Assigned only by initPreviewRenders; while it is null, cleanLocalRender does nothing.
     */
    private SurfaceViewRenderer localRender;

    public PreviewRenderHandler(EglBase eglBase) {
        Intrinsics.checkNotNullParameter(eglBase, "eglBase");
        this.eglBase = eglBase;
    }

    public final boolean cleanLocalRender() {
        // When no renderer was ever bound, returns the flag unchanged, which is false unless the
        // setter changed it.
        if (localRender == null) {
            return renderInitilized;
        }
        if (localRender != null) {
            localRender.clearImage();
        }
        if (localRender != null) {
            localRender.release();
        }
        renderInitilized = false;
        VConsolLogger.print("PreviewRenderHandler", "videoSource cleaned");
        return renderInitilized;
    }

    public final EglBase getEglBase() {
        return this.eglBase;
    }

    public final boolean getRenderInitilized() {
        return this.renderInitilized;
    }

    public final boolean initPreviewRenders(SurfaceViewRenderer surfaceViewRenderer) {
        Intrinsics.checkNotNullParameter(surfaceViewRenderer, "surfaceViewRenderer");
        // Already initialized: returns true without touching localRender, so a different view
        // passed here is not bound.
        if (renderInitilized) {
            return renderInitilized;
        }
        this.localRender = surfaceViewRenderer;
        boolean success = false;
        if (surfaceViewRenderer != null) {
            if (surfaceViewRenderer != null) {
                // Uses the shared EGL context and passes no renderer event listener.
                surfaceViewRenderer.init(eglBase.getEglBaseContext(), null);
            }
            if (localRender != null) {
                // Aspect-fit shows whole frames with bars instead of cropping. Media-overlay
                // z-order puts this surface above another SurfaceView in the window.
                localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
            if (localRender != null) {
                localRender.setZOrderMediaOverlay(true);
            }
            if (localRender != null) {
                localRender.setEnableHardwareScaler(true);
            }
            success = true;
            VConsolLogger.print("PreviewRenderHandler", "initPreviewRenders success");
        } else {
            VConsolLogger.printe("PreviewRenderHandler", "initPreviewRenders failed viewParams = null");
        }
        this.renderInitilized = success;
        return success;
    }

    public final void setRenderInitilized(boolean renderInitilized) {
        this.renderInitilized = renderInitilized;
    }
}
