package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * Stand-in for ML Kit's InputImage. The served vision-common's InputImage reports every image to
 * ML Kit's runtime (MlKitContext, started by ML Kit's own content provider and Firebase component
 * registrars), which the app does not carry; the segmentation that reads the image is a stand-in
 * too. An image to analyse: a bitmap. Only the members the app and the
 * segmentation stand-in call.
 */
public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The app passes upright pictures (rotation 0). */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
