package app.compat;

import android.app.PictureInPictureParams;

/** A builder of picture-in-picture parameters (API 26 and later). */
public final class PipParamsCompat {
    private PipParamsCompat() {
    }

    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
