/*
 * Holds video settings as fields with getters, with setters for some of them and fixed defaults
 * for the rest. The three codec names are static, so every instance shares them, and they are read
 * and changed only through the Companion object. Each instance copies the H264 name into
 * videoCodec when it is built. Fields without setters keep their declared values, so apart from
 * videoCodec only the settable fields can differ between instances.
 */
package com.jalronex.core.entity.params;

import java.util.Arrays;
import java.util.List;

public final class VideoParams {

    public static final Companion Companion = new Companion();
    /**
     * These are not final. Companion's setters overwrite them, and the new value is seen by every
     * reader in the process at once, not by a single instance.
     */
    private static String CODEC_VP8 = "VP8";
    private static String CODEC_VP9 = "VP9";
    private static String CODEC_H264 = "H264";

    private boolean resolutionSelected = false;
    private boolean enabledCamera2 = true;
    private boolean videoSendingEnabled = true;
    /**
     * This is final and assigned only in the constructor, so every instance reports true.
     */
    private final boolean enabledCapturetoTexture;
    private final int videoBitrate = 0x100;
    /**
     * This is copied from CODEC_H264 when each instance is built. A later Companion.setCODEC_H264
     * call leaves existing instances unchanged and only reaches instances built after it.
     */
    private final String videoCodec = CODEC_H264;
    /**
     * This field has no setter, and neither do flexFEC, enabledTracing and renderVideo, so all
     * four stay false for every instance.
     */
    private boolean enabledLoopback = false;
    private final boolean hardwareEncoding = true;
    private boolean flexFEC = false;
    private boolean enabledTracing = false;
    private boolean renderVideo = false;
    /**
     * The setters accept any value and never compare the two bounds, so callers must keep min at
     * or below max themselves. The defaults bracket the ratios of the default sizes below: 800/450
     * and 256/144 both come to about 1.78.
     */
    private double minAspectRatio = 1.7;
    private double maxAspectRatio = 1.8;
    private int scaleDownWidth = 256;
    private int scaleDownHeight = 144;
    private int videoFPS = 30;
    private final List<Integer> preferedMaxWidths = Arrays.asList(640);
    private int prefMaxWidth = 1280;
    private int videoHeight = 450;
    private int videoWidth = 800;

    /**
     * enabledCapturetoTexture is final and so must be assigned here. prefMaxWidth is set again to
     * the same 1280 its declaration already gives.
     */
    public VideoParams() {
        this.enabledCapturetoTexture = true;
        this.prefMaxWidth = 1280;
    }

    public final boolean getEnabledCamera2() {
        return enabledCamera2;
    }

    public final boolean getEnabledCapturetoTexture() {
        return enabledCapturetoTexture;
    }

    public final boolean getEnabledLoopback$core_video_library_release() {
        return enabledLoopback;
    }

    public final boolean getEnabledTracing$core_video_library_release() {
        return enabledTracing;
    }

    public final boolean getFlexFEC() {
        return flexFEC;
    }

    public final boolean getHardwareEncoding$core_video_library_release() {
        return hardwareEncoding;
    }

    public final double getMaxAspectRatio() {
        return maxAspectRatio;
    }

    public final double getMinAspectRatio() {
        return minAspectRatio;
    }

    public final int getPrefMaxWidth() {
        return prefMaxWidth;
    }

    public final boolean getRenderVideo$core_video_library_release() {
        return renderVideo;
    }

    public final boolean getResolutionSelected() {
        return resolutionSelected;
    }

    public final int getScaleDownHeight() {
        return scaleDownHeight;
    }

    public final int getScaleDownWidth() {
        return scaleDownWidth;
    }

    public final int getVideoBitrate$core_video_library_release() {
        return videoBitrate;
    }

    public final String getVideoCodec$core_video_library_release() {
        return videoCodec;
    }

    public final int getVideoFPS() {
        return videoFPS;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final boolean getVideoSendingEnabled() {
        return videoSendingEnabled;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final void setEnabledCamera2(boolean enabledCamera2) {
        this.enabledCamera2 = enabledCamera2;
    }

    public final void setMaxAspectRatio(double maxAspectRatio) {
        this.maxAspectRatio = maxAspectRatio;
    }

    public final void setMinAspectRatio(double minAspectRatio) {
        this.minAspectRatio = minAspectRatio;
    }

    public final void setPrefMaxWidth(int prefMaxWidth) {
        this.prefMaxWidth = prefMaxWidth;
    }

    public final void setResolutionSelected(boolean resolutionSelected) {
        this.resolutionSelected = resolutionSelected;
    }

    public final void setScaleDownHeight(int scaleDownHeight) {
        this.scaleDownHeight = scaleDownHeight;
    }

    public final void setScaleDownWidth(int scaleDownWidth) {
        this.scaleDownWidth = scaleDownWidth;
    }

    public final void setVideoFPS(int videoFPS) {
        this.videoFPS = videoFPS;
    }

    public final void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public final void setVideoSendingEnabled(boolean videoSendingEnabled) {
        this.videoSendingEnabled = videoSendingEnabled;
    }

    public final void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * The private constructor makes the Companion field its only instance. Its methods act on the
     * static codec names, never on a VideoParams instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getCODEC_H264() {
            return VideoParams.CODEC_H264;
        }

        public final String getCODEC_VP8() {
            return VideoParams.CODEC_VP8;
        }

        public final String getCODEC_VP9() {
            return VideoParams.CODEC_VP9;
        }

        public final void setCODEC_H264(String codec) {
            VideoParams.CODEC_H264 = codec;
        }

        public final void setCODEC_VP8(String codec) {
            VideoParams.CODEC_VP8 = codec;
        }

        public final void setCODEC_VP9(String codec) {
            VideoParams.CODEC_VP9 = codec;
        }
    }
}
