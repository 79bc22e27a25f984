/*
 * Declares camera operations: creating a video track for a local renderer, and pausing and
 * resuming.
 */
package com.jalronex.core.core.interfaces;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public interface CMInterface
{
    VideoTrack createVideoTrack(SurfaceViewRenderer localRenderer);

    void onPause();

    void onResume(SurfaceViewRenderer localRenderer);
}
