package com.google.mlkit.vision.segmentation.selfie;

/**
 * Stand-in for ML Kit's SelfieSegmenterOptions (selfie segmentation is not served by any registry
 * here): how the segmenter runs. The stand-in segmenter treats each image alone in either mode.
 * Only the members the app calls.
 */
public class SelfieSegmenterOptions {
    public static final int STREAM_MODE = 1;

    private SelfieSegmenterOptions() {
    }

    public static class Builder {
        public Builder setDetectorMode(int detectorMode) {
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions();
        }
    }
}
