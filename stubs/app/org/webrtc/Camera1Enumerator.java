// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
// The stand-in device has one back camera ("0") and one front camera ("1"), each offering the
// common 16:9 and 4:3 capture sizes.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String BACK = "0";
    private static final String FRONT = "1";
    private static final int[][] SIZES = {{640, 480}, {1920, 1080}, {320, 240}, {1280, 720}, {960, 540}};

    public Camera1Enumerator() {
    }

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        if (Arrays.asList(getDeviceNames()).contains(deviceName)) {
            for (int[] size : SIZES) {
                formats.add(new CameraEnumerationAndroid.CaptureFormat(size[0], size[1]));
            }
        }
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return Arrays.asList(getDeviceNames()).contains(deviceName) ? new CameraCapturer(this, deviceName) : null;
    }
}
