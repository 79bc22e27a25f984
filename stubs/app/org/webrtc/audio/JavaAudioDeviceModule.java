// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// Opens no microphone or speaker: it keeps the hardware effect choices until released.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    private final boolean hardwareAcousticEchoCanceler;
    private final boolean hardwareNoiseSuppressor;
    private boolean released;

    private JavaAudioDeviceModule(Builder builder) {
        this.hardwareAcousticEchoCanceler = builder.hardwareAcousticEchoCanceler;
        this.hardwareNoiseSuppressor = builder.hardwareNoiseSuppressor;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private boolean hardwareAcousticEchoCanceler = true;
        private boolean hardwareNoiseSuppressor = true;

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            hardwareAcousticEchoCanceler = use;
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            hardwareNoiseSuppressor = use;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    @Override
    public void release() {
        released = true;
    }
}
