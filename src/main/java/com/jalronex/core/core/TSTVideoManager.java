/*
 * Creates local video tracks from a shared PeerConnectionFactory and shows them on a preview
 * renderer. It also keeps a named preview proxy sink and a Handler bound to the thread that built
 * it.
 */
package com.jalronex.core.core;

import android.os.Handler;
import android.os.Looper;

import com.jalronex.core.core.interfaces.CMInterface;
import com.jalronex.core.core.peer.ProxyVideoSink;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.log.VConsolLogger;

import kotlin.NotImplementedError;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class TSTVideoManager  implements CMInterface {
    private final PeerConnectionFactory factory;
    private final ConferenceParams params;
    private final String TAG=this.getClass().getSimpleName();
    private final Handler uiThread;
    private final ProxyVideoSink previewSink;

    public TSTVideoManager(PeerConnectionFactory factory, ConferenceParams params) {
        this.factory = factory;
        this.params = params;
        // Binds to the constructing thread's Looper, so the constructor must run on a thread that
        // has one.
        this.uiThread=new Handler(Looper.myLooper());
        this.previewSink=new ProxyVideoSink("preview-sink");
    }

    @Override
    public void onResume(SurfaceViewRenderer preview) {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");  }

    @Override
    public VideoTrack createVideoTrack(SurfaceViewRenderer preview) {
        VConsolLogger.print(TAG,"create video track initlizing");
        // false marks the source as not a screencast. The track has the fixed id "ARDAMSv0", and
        // the preview renderer is added as its sink so local frames are drawn there.
        VideoSource videoSource=factory.createVideoSource(false);
        VideoTrack videoTrack=factory.createVideoTrack("ARDAMSv0",videoSource);
        videoTrack.addSink(preview);
        return videoTrack;
    }

    @Override
    public void onPause() {
        throw new NotImplementedError("An operation is not implemented: Not yet implemented");
    }

    public final ProxyVideoSink getPreviewSink() {
        return this.previewSink;
    }

    public final Handler getUiThread() {
        return this.uiThread;
    }

    }
