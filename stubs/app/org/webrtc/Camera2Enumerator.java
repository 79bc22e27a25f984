// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// Same cameras as Camera1Enumerator, through the camera2 interface (API 21 and later).
package org.webrtc;

import android.content.Context;
import android.os.Build;

public class Camera2Enumerator extends Camera1Enumerator {
    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
