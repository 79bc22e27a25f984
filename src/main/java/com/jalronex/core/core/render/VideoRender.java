/*
 * Adds nothing to SurfaceViewRenderer; its two constructors allow creation in code or inflation
 * from an XML layout with attributes.
 */
package com.jalronex.core.core.render;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * Wrapper around WebRTC's SurfaceViewRenderer.
 */
public class VideoRender extends SurfaceViewRenderer {
    public VideoRender(Context context) {
        super(context);
    }

    public VideoRender(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
