package me.pqpo.smartcropperlib;

import android.content.Context;

/**
 * Stand-in for the SmartCropper library (not served by any registry here; the real one loads a
 * native edge-detection model). There is no model to load, so a crop keeps the whole picture.
 */
public final class SmartCropper {

    private SmartCropper() {
    }

    public static void buildImageDetector(Context context) {
        // nothing to load: the stand-in has no detection model
    }
}
