/*
 * Manages the full-screen remote video renderer. onResume initializes the SurfaceViewRenderer from
 * ViewParams once, using the conference's EGL context. onPause clears and releases it.
 * drawVideoOnSurface points a peer's remote proxy sink at a given renderer. The surfaceInitlized
 * flag stops repeated onResume calls from initializing twice until onPause resets it.
 */
package com.jalronex.core.core;

import com.jalronex.core.core.peer.ProxyVideoSink;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.ViewParams;
import com.jalronex.core.log.VConsolLogger;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class ViewRenderHelper  {
    //拉流画面回调显示
    private ViewParams viewParams=null;
    private ConferenceParams conferenceParams=null;
    private SurfaceViewRenderer remoteRender =null;
    private EglBase eglBase=null;
    private static final String TAG=ViewRenderHelper.class.getSimpleName();
    private boolean surfaceInitlized=false;

    public ViewRenderHelper( ConferenceParams conferenceParams) {
        VConsolLogger.print(TAG,"initlizing ...");
        this.conferenceParams=conferenceParams;
        // Read once at construction; if it is null, every initRenders call fails.
        this.eglBase= conferenceParams.getEglBase();
    }

    /**
     * The image is cleared before release, and the flag is reset even when there was no renderer,
     * so the next onResume initializes again.
     */
    protected void clearRenders(){
        if(this.remoteRender !=null) {
            this.remoteRender.clearImage();
            this.remoteRender.release();
            this.remoteRender =null;
        }
        surfaceInitlized=false;
    }

    /**
     * Each missing link in the chain (peer, its PeerHelper, the remote proxy sink) only logs and
     * returns. Otherwise the proxy's target is replaced, so frames switch to the given renderer,
     * and passing null detaches rendering.
     */
    protected void drawVideoOnSurface(Peer remotePeer, SurfaceViewRenderer surfaceViewRenderer){
        if(remotePeer==null){
            VConsolLogger.print(TAG,"drawVideoOnSurface peer object is null");

            return;
        }
        PeerHelper peerHelper=remotePeer.getPeerHelper();
        if(peerHelper==null){
            VConsolLogger.printe(TAG,"drawVideoOnSurface PeerHelper null");
            return;
        }
        ProxyVideoSink videoSink=peerHelper.getRemoteVideoSink();
        if(videoSink==null){
            VConsolLogger.print(TAG,"drawVideoOnSurface videoSink null");
            return;
        }
        videoSink.setTargetVideoSink(surfaceViewRenderer);


    }

    /**
     * Returns false without touching the view when there is no EGL base, so onResume leaves the
     * flag false and tries again next time. The renderer uses aspect-fit scaling with the hardware
     * scaler off.
     */
    protected  boolean initRenders(ViewParams viewParams){
        if(this.eglBase ==null){
            VConsolLogger.printe(TAG,"initVideoRenderes failed video initilizing ...");
            return  false;
        }
        remoteRender=viewParams.getFullscreenVideo();
        remoteRender.init(eglBase.getEglBaseContext(), null);
        remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRender.setEnableHardwareScaler(false /* enabled */);
        return true;
    }



    protected void onPause() {
        clearRenders();
    }

    /**
     * The view params are stored even when the surface is already initialized, though the existing
     * renderer is kept.
     */
    protected void onResume(ViewParams viewParams){
        this.viewParams=viewParams;
        if(!surfaceInitlized) {
            VConsolLogger.print(TAG,"Surface initlizing ...");
            surfaceInitlized=initRenders(viewParams);
        }
        else
        {
            VConsolLogger.printe(TAG,"Surface already initlized ...");
        }
    }

}
