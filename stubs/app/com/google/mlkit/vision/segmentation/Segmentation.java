package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * Stand-in for ML Kit's Segmentation entry point (selfie segmentation is not served by any
 * registry here): hands out a segmenter.
 */
public final class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}
