/*
 * Forwards each video frame to a target sink that can be swapped at any time; frames arriving
 * while no target is set are dropped and logged with the sink's name.
 */
package com.jalronex.core.core.peer;

import com.jalronex.core.log.VConsolLogger;

import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class ProxyVideoSink implements VideoSink {
    private static final String TAG = "ProxyVideoSink";
    String videoSinkName;
    public ProxyVideoSink(){
        videoSinkName ="";
    }
    public ProxyVideoSink(String videoSinkName){
        this.videoSinkName =videoSinkName;
    }
    private VideoSink targetVideoSink = null;

    /**
     * Both methods are synchronized, so a target swap cannot happen partway through delivering a
     * frame.
     */
    @Override
    synchronized public void onFrame(VideoFrame videoFrame) {
        VideoSink targetVideoSink = this.targetVideoSink;
        if (targetVideoSink == null) {
            VConsolLogger.printe(TAG, "'targetVideoSink' is null missed frames of : "+videoSinkName);
            return;
        }

        targetVideoSink.onFrame(videoFrame);
    }

    /**
     * Passing null stops forwarding, and later frames are dropped.
     */
    synchronized public void setTargetVideoSink(VideoSink videoSink) {
       this.targetVideoSink = videoSink;
        VConsolLogger.print(TAG, "setTargetVideoSink success : "+videoSink);
    }
}
