package com.jalronex.core.entity.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.webrtc.SurfaceViewRenderer;

/**
 * To configure webrtc view elements
 *
 * @property smallVideo here we can pass small videos in activity
 * @property fullscreenVideo here we can pass full screen video in activity
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ViewParams {
    /**
     * Both renderers are null when the object is built with the no-argument constructor. Lombok
     * generates the getters and setters.
     */
    private SurfaceViewRenderer smallVideo, fullscreenVideo;
}
