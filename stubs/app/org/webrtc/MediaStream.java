// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** The remote stream a received track belongs to (its a=msid stream id). */
public class MediaStream {
    private final String id;
    public final List<MediaStreamTrack> tracks = new ArrayList<>();

    MediaStream(String id) {
        this.id = id;
    }
}
