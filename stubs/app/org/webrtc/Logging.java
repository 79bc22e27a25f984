// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// Where the stand-in logs: nowhere until enableLogToDebugOutput, then to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity {
        LS_INFO
    }

    private static volatile Severity severity;

    public static void enableLogToDebugOutput(Severity severity) {
        Logging.severity = severity;
    }

    static void d(String tag, String message) {
        if (severity != null) {
            Log.d(tag, message);
        }
    }
}
