/*
 * Runs the local camera pipeline for a conference. It picks a camera and a capture size, builds a
 * WebRTC capturer, video source and track, and sends frames to an on-screen preview through a
 * proxy sink. getVideoTrack and createVideoTrack build the missing pieces in dependency order and
 * start capture. pausePreview and resumePreview stop and restart capture around the render
 * handler's cleanup and re-initialization, and cleanPreview releases everything. The shared
 * capturing flag decides whether a new source and track are built and whether stopping does
 * anything.
 */
package com.jalronex.core.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.MutableBoolean;

import com.jalronex.core.core.peer.ProxyVideoSink;
import com.jalronex.core.core.render.PreviewRenderHandler;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.entity.params.VideoParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

class CameraManageHelper
{
    private static final String TAG = "CameraManager";
    private Context context = null;
    private VideoParams videoParams = null;
    private VideoCapturer videoCapturer = null;
    private SurfaceTextureHelper surfaceTextureHelper = null;
    private VideoSource videoSource = null;
    private VideoTrack videoTrack = null;
    private ProxyVideoSink previewSink = null;
    private ConferenceParams conferenceParams = null;
    private EglBase eglBase = null;
    private Handler mainHandler = null;
    /**
     * Tracks whether the local preview renders are set up. pausePreview stores the render
     * handler's cleanup result here, and resumePreview re-initializes only while it is false.
     */
    private boolean previewInitialized = false;
    private SurfaceViewRenderer localRenderer = null;
    /**
     * Set true once capture starts with a track and cleared by stopCapturing. While true,
     * createVideoTrack builds no new source or track; while false, stopCapturing returns at once.
     */
    MutableBoolean capturing = new MutableBoolean(false);
    private PreviewRenderHandler renderHandler = null;
    /**
     * Throws IllegalArgumentException if the params hold no context. The EGL base, a main-looper
     * handler and the preview proxy sink are prepared here, but no camera is opened until a track
     * is requested.
     */
    public CameraManageHelper(ConferenceParams conferenceParams ,PreviewRenderHandler renderHandler)
    {
        VConsolLogger.print(TAG,"CameraManageHelper: creating CameraManageHelper");
        if((context=conferenceParams.getContext())==null)
        {
            throw new IllegalArgumentException("CameraManageHelper creation failed! context is null");
        }
        this.renderHandler = renderHandler;
        eglBase=conferenceParams.getEglBase();
        mainHandler = new Handler(Looper.getMainLooper());
        this.conferenceParams =conferenceParams;
        previewSink = new ProxyVideoSink("preview-sink");
        VConsolLogger.print(TAG,"CameraManageHelper: creation success!");
    }

    /**
     * This flag decides whether Camera2 may be used at all, and it configures the Camera1
     * enumerator.
     */
    private boolean isCaptureToTexture(VideoParams videoParams)
    {
        return videoParams.getEnabledCapturetoTexture();
    }
    // Prefers a front-facing camera, falls back to any other one.
    private VideoCapturer findCapturer(CameraEnumerator enumerator)
    {
        final String[] deviceNames;
        deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer capturer = null;
                // No camera events handler is passed. A device whose capturer comes back null is
                // skipped and the search moves to the next one.
                capturer = enumerator.createCapturer(deviceName, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer capturer = null;
                capturer = enumerator.createCapturer(deviceName, null);

                if (capturer != null) {
                    return capturer;
                }
            }
        }
        // Reached when no device yields a capturer, including an empty device list;
        // createVideoCapturer turns this into an exception.
        return null;
    }

    private void stopCapturing() {
        // Makes repeated pauses harmless, since capture is stopped at most once per start.
        if (!capturing.value) {
            return;
        }
        // If stopCapture is interrupted, the trace is printed and the flag is still cleared below,
        // so later calls treat capture as stopped.
        try {
            videoCapturer.stopCapture();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        capturing.value = false;
    }
    private CameraEnumerator createEnumerator()
    {
        // Camera2 is chosen under the same support and enabledCamera2 checks that
        // createVideoCapturer uses, so formats come from the API the capturer uses.
        return isCamera2Usable(conferenceParams.getVideoParams()) ? new Camera2Enumerator(context) : new Camera1Enumerator();
    }
    // Picks the first format within the aspect ratio range and preferred max width.
    private VideoParams selectResolution(VideoParams videoParams, List enumeratedFormat) {
        // chooseResolution sorts this list widest first, so the first match is the widest fitting
        // format. Example: formats 1920x1080, 1280x720 and 640x480, a ratio range of 1.7 to 1.8
        // and a max width of 1280. 1920x1080 fails the width test, and 1280x720 (ratio about 1.78)
        // is chosen.
        for (Object format : enumeratedFormat) {
            CameraEnumerationAndroid.CaptureFormat item = (CameraEnumerationAndroid.CaptureFormat) format;
            int width = item.width;
            int height = item.height;
            double ratio = ((double)width / (double)height);
            VConsolLogger.print(TAG, "getProperResolution ratio : " + ratio + " width :" + item.width + " X  height :" + item.height + " is selectec " + videoParams.getResolutionSelected() + " max pref width " + videoParams.getPrefMaxWidth());

            // If resolutionSelected is already true, the earlier size is kept. If nothing matches,
            // width and height stay as they were.
            if (videoParams.getMinAspectRatio() <= ratio && videoParams.getMaxAspectRatio() >= ratio && !videoParams.getResolutionSelected() && width <= videoParams.getPrefMaxWidth()) {
                videoParams.setResolutionSelected(true);
                videoParams.setVideoWidth(width);
                videoParams.setVideoHeight(height);
                VConsolLogger.print(TAG, "xxxxxxxxxxxxxxx Selected Resolution ratio : " + ratio + " width :" + item.width + " X  height :" + item.height);
                break;
            }
        }

        return videoParams;
    }

    /**
     * Reads width, height and FPS from the params passed in. videoCapturer and videoTrack must
     * already exist; createVideoTrack ensures this by calling this method last.
     */
    private void startCapturing(PeerConnectionFactory factory, Context context, VideoParams videoParams)
    {
        videoCapturer.startCapture(videoParams.getVideoWidth(), videoParams.getVideoHeight(), videoParams.getVideoFPS());
        videoTrack.addSink(previewSink);
        if(videoTrack!=null) {
            capturing.value = true;
        }
    }
    /**
     * Both device support and the enabledCamera2 setting are needed, and both createEnumerator and
     * createVideoCapturer use this one check.
     */
    private boolean isCamera2Usable(VideoParams videoParams)
    {
        return Camera2Enumerator.isSupported(context) && videoParams.getEnabledCamera2();
    }
    /**
     * Detaches and drops the preview sink, clears the local render, then disposes the track,
     * capturer, source and texture helper, nulling each one so a later createVideoTrack rebuilds
     * them. The sink is not recreated, so afterwards getPreviewSink returns null and
     * setPreviewTarget does nothing.
     */
    protected void cleanPreview()
    {
        if(previewSink!=null) {
            previewSink.setTargetVideoSink(null);
            previewSink = null;
            VConsolLogger.print(TAG,"previewSink cleaned");
        }
        renderHandler.cleanLocalRender();
        if(videoTrack!=null) {
            videoTrack.dispose();
            videoTrack = null;
        }
        // Dispose and nulling run only if stopCapture returns normally; on InterruptedException
        // the capturer reference stays.
        if(videoCapturer!=null) {
            try {
                videoCapturer.stopCapture();
                videoCapturer.dispose();
                videoCapturer=null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(videoSource!=null) {
            videoSource.dispose();
            videoSource = null;
            VConsolLogger.print(TAG,"videoSource cleaned");
        }
        if(surfaceTextureHelper!=null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
            VConsolLogger.print(TAG,"surfaceTextureHelper cleaned");
        }
        VConsolLogger.print(TAG,"Preview cleaned successfully");
    }
    /**
     * A null target stops frames from being forwarded to the view.
     */
    protected void setPreviewTarget(SurfaceViewRenderer target)
    {
        if(previewSink!=null)
        {
            previewSink.setTargetVideoSink(target);
        }
    }
    /**
     * Camera2 is allowed only with capture-to-texture; without it this throws
     * IllegalStateException. Camera1 takes the texture flag instead. The capturer is stored in the
     * field and returned, and a null result becomes an IllegalStateException.
     */
    protected VideoCapturer createVideoCapturer()
    {
        VideoParams videoParams = conferenceParams.getVideoParams();
        if (isCamera2Usable(videoParams)) {
            if (isCaptureToTexture(videoParams)) {
                VConsolLogger.print(TAG,"createVideoCapturer: Creating capturer using camera2 API.");
                videoCapturer = findCapturer(new Camera2Enumerator(context));
            } else {
                throw new IllegalStateException("camera2 texture only error");
            }
        } else {
            VConsolLogger.print(TAG,"createVideoCapturer: Creating capturer using camera1 API.");
            videoCapturer = findCapturer(new Camera1Enumerator(isCaptureToTexture(videoParams)));
        }
        if (videoCapturer == null) {
            throw new IllegalStateException("Failed to open camera");
        }
        return videoCapturer;
    }
    /**
     * Creates the capturer if it is missing and reuses one texture helper on a thread named
     * CaptureThread. Only when not capturing does it make a source, initialize the capturer with
     * it, create an enabled track and start capture. Otherwise it returns the existing track.
     */
    protected VideoTrack createVideoTrack(PeerConnectionFactory factory)
    {
        if(videoCapturer==null)
        {
            VConsolLogger.print(TAG,"VideoCapturer is null creating videoCapturer ... ");
            videoCapturer = createVideoCapturer();
        }
        VConsolLogger.print(TAG,"Creating VideoTrack");
        EglBase eglBase = conferenceParams.getEglBase();
        Context context = conferenceParams.getContext();
        VideoParams videoParams = conferenceParams.getVideoParams();
        if (surfaceTextureHelper == null) surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        if (!capturing.value)
        {
            // The source must exist before initialize because the capturer delivers its frames to
            // this source's capturer observer.
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
            videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            videoTrack.setEnabled(true);
            startCapturing(factory, context, videoParams);
        }
        VConsolLogger.print(TAG,"Created VideoTrack");
        return videoTrack;
    }
    /**
     * Returns the cached track, so the pipeline is built once until cleanPreview nulls it.
     */
    public VideoTrack getVideoTrack(PeerConnectionFactory factory)
    {
        if(videoTrack!=null)return videoTrack;
        else
            return createVideoTrack(factory);
    }
    public ProxyVideoSink getPreviewSink()
    {
        return previewSink;
    }
    public VideoSource getVideoSource()
    {
        return videoSource;
    }
    // Uses the formats of the first front-facing camera, sorted by width descending.
    public VideoParams chooseResolution(VideoParams videoParams)
    {
        // Uses the same Camera2 or Camera1 choice as the capturer. With no front-facing device,
        // the params are returned unchanged.
        final CameraEnumerator enumerator = createEnumerator();
        final String[] deviceName = enumerator.getDeviceNames();
        int i = 0;
        // The loop handles at most one camera: it returns after the first front-facing device, or
        // once i passes the end of the list.
        while(true) {
            if (i < deviceName.length) {
                if (!enumerator.isFrontFacing(deviceName[i])) {
                    ++i;
                    continue;
                }

                List enumerateFormat = enumerator.getSupportedFormats(deviceName[i]);
                // Putting format2 first sorts by descending width, so 640, 1920, 1280 becomes
                // 1920, 1280, 640, the order selectResolution relies on.
                Collections.sort(enumerateFormat, new Comparator() {
                    public int compareFormats(CameraEnumerationAndroid.CaptureFormat format1, CameraEnumerationAndroid.CaptureFormat format2) {
                        return format2.width - format1.width;
                    }

                    public int compare(Object o1, Object o2) {
                        return this.compareFormats((CameraEnumerationAndroid.CaptureFormat) o1, (CameraEnumerationAndroid.CaptureFormat) o2);
                    }
                });
                videoParams = selectResolution(videoParams, enumerateFormat);
            }

            return videoParams;
        }
    }
    /**
     * Stops forwarding frames to the view, then stops the camera, then clears the local render.
     */
    protected void pausePreview()
    {
        setPreviewTarget(null);
        stopCapturing();
        previewInitialized = renderHandler.cleanLocalRender();
    }
    /**
     * Restarts capture with the factory, context and video params held in the conference params.
     * Renders are set up only if previewInitialized is false; otherwise an error-level message is
     * logged.
     */
    protected void resumePreview(SurfaceViewRenderer localRender)
    {
        startCapturing(conferenceParams.getPeerManagerHelper().getFactory(),conferenceParams.getContext(),conferenceParams.getVideoParams());
        if (!previewInitialized) {
            previewInitialized = renderHandler.initPreviewRenders(localRender);
            VConsolLogger.print(TAG, "onAppResumes library initilizing ... ");
        }
        else
        {
            VConsolLogger.printe(TAG,"onAppResumes library already initlized");
        }
    }
}
