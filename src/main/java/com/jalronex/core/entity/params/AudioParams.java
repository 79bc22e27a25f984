/*
 * Collects audio settings for a call: a codec name, a fixed bitrate value and flags for
 * audio-processing features. Each constructor asks the platform whether acoustic echo
 * cancellation, noise suppression and automatic gain control are available, and stores the
 * answers. The gain-control answer is final, while the echo and noise answers can be overridden by
 * setters. Class-wide codec names live in static fields that Companion can replace, and the new
 * names apply to instances created afterwards.
 */
package com.jalronex.core.entity.params;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

public final class AudioParams {
    public static final Companion Companion = new Companion();
    /**
     * Static and replaceable through Companion. audioCodec copies the current value when an
     * instance is built, so after Companion.setAUDIO_CODEC_OPUS("x"), new instances start with "x"
     * while existing ones keep their codec.
     */
    private static String AUDIO_CODEC_OPUS = "opus";
    private static String AUDIO_CODEC_ISAC = "ISAC";
    private boolean builtInAECAvaialable;
    private boolean builtInNSAvailable;
    /**
     * This class offers no setter for this flag or for enabledAECDump, enabledAudioProcessing,
     * enabledLevelControl, enabledOpenSLES, enableRtcEventLog and useLegacyAudioDevice, so they
     * read false for every instance these constructors build.
     */
    private boolean disableWebRtcAGCAndHPF;
    private boolean enableAudio = true;
    private boolean enableRtcEventLog;
    private boolean enabledAECDump;
    private boolean enabledAudioProcessing;
    private final boolean enabledBuiltInAGC;
    private boolean enabledLevelControl;
    private boolean enabledOpenSLES;
    /**
     * Constant 16 with no setter, so every instance reports the same value.
     */
    private final int audioBitrate = 16;
    private String audioCodec = AUDIO_CODEC_OPUS;
    private boolean useLegacyAudioDevice;

    public AudioParams() {
        super();
        this.enabledBuiltInAGC = AutomaticGainControl.isAvailable();
        this.builtInAECAvaialable = AcousticEchoCanceler.isAvailable();
        this.builtInNSAvailable = NoiseSuppressor.isAvailable();
    }

    /**
     * Runs the same platform queries as the no-argument constructor, then replaces the default
     * enableAudio of true with the caller's value.
     */
    public AudioParams(boolean enableAudio) {
        super();
        this.enabledBuiltInAGC = AutomaticGainControl.isAvailable();
        this.builtInAECAvaialable = AcousticEchoCanceler.isAvailable();
        this.builtInNSAvailable = NoiseSuppressor.isAvailable();
        this.enableAudio = enableAudio;
    }

    public final boolean getDisableWebRtcAGCAndHPF() {
        return this.disableWebRtcAGCAndHPF;
    }

    public final boolean getEnableAudio() {
        return this.enableAudio;
    }

    public final boolean getEnableRtcEventLog() {
        return this.enableRtcEventLog;
    }

    public final boolean getEnabledAECDump() {
        return this.enabledAECDump;
    }

    public final boolean getEnabledAudioProcessing() {
        return this.enabledAudioProcessing;
    }

    public final boolean getEnabledBuiltInAGC() {
        return this.enabledBuiltInAGC;
    }

    public final boolean getEnabledLevelControl() {
        return this.enabledLevelControl;
    }

    public final boolean getEnabledOpenSLES() {
        return this.enabledOpenSLES;
    }

    public final boolean getUseLegacyAudioDevice() {
        return this.useLegacyAudioDevice;
    }

    public final boolean getBuiltInNSAvailable() {
        return this.builtInNSAvailable;
    }

    public final void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    /**
     * Overwrites the platform answer taken at construction; NoiseSuppressor is not queried again
     * afterwards.
     */
    public final void setBuiltInNSAvailable(boolean builtInNSAvailable) {
        this.builtInNSAvailable = builtInNSAvailable;
    }

    public final int getAudioBitrate$core_video_library_release() {
        return this.audioBitrate;
    }

    public final String getAudioCodec$core_video_library_release() {
        return this.audioCodec;
    }

    public final void setAudioCodec$core_video_library_release(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public final boolean getBuiltInAECAvaialable() {
        return this.builtInAECAvaialable;
    }

    public final void setBuiltInAECAvaialable(boolean builtInAECAvaialable) {
        this.builtInAECAvaialable = builtInAECAvaialable;
    }

    public static final class Companion {
        public final String getAUDIO_CODEC_ISAC() {
            return AudioParams.AUDIO_CODEC_ISAC;
        }

        public final String getAUDIO_CODEC_OPUS() {
            return AudioParams.AUDIO_CODEC_OPUS;
        }

        public final void setAUDIO_CODEC_ISAC(String codec) {
            AudioParams.AUDIO_CODEC_ISAC = codec;
        }

        public final void setAUDIO_CODEC_OPUS(String codec) {
            AudioParams.AUDIO_CODEC_OPUS = codec;
        }

        private Companion() {
        }
    }
}
