package util;

import android.app.Activity;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/** Whether this device can sign its user in with a fingerprint. */
public final class BiometricUtils {
    private BiometricUtils() {
    }

    public static boolean isAvailable(Activity activity) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
