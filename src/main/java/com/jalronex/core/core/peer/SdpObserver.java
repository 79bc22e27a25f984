package com.jalronex.core.core.peer;

import com.jalronex.core.core.interfaces.PeerEvents;
import com.jalronex.core.entity.params.ConferenceParams;
import com.jalronex.core.log.VConsolLogger;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Receives the results of one peer connection's offer/answer steps. A created description has its
 * preferred codecs moved first (ISAC for audio when preferred, the configured video codec when
 * video is sent) and is set as the local description; once that is set it goes to the peer events
 * listener, to be signalled. A remote description that was set is reported as such. Failures are
 * reported as peer connection errors.
 */
public class SdpObserver implements org.webrtc.SdpObserver {
    private static final String TAG = "SdpObserver";

    private final ConferenceParams conferenceParams;
    private final PeerConnection peerConnection;
    private final PeerEvents peerEvents;
    private final boolean preferIsac;
    private final boolean videoEnabled;
    private boolean initiator;
    /** the local description being set; null while a remote description is being set */
    private SessionDescription localDescription = null;

    public SdpObserver(ConferenceParams conferenceParams, PeerConnection peerConnection, boolean preferIsac,
                       boolean initiator, boolean videoEnabled) {
        this.conferenceParams = conferenceParams;
        this.peerConnection = peerConnection;
        this.peerEvents = conferenceParams.getPeerEventsListner();
        this.preferIsac = preferIsac;
        this.initiator = initiator;
        this.videoEnabled = videoEnabled;
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        String sdp = sessionDescription.description;
        if (preferIsac) {
            sdp = preferCodec(sdp, "ISAC", "audio");
        }
        if (videoEnabled) {
            sdp = preferCodec(sdp, conferenceParams.getPeerconnectionParams().getVideoCodec(), "video");
        }
        localDescription = new SessionDescription(sessionDescription.type, sdp);
        VConsolLogger.print(TAG, "created " + sessionDescription.type + ", initiator " + initiator);
        peerConnection.setLocalDescription(this, localDescription);
    }

    @Override
    public void onSetSuccess() {
        SessionDescription local = localDescription;
        localDescription = null;
        if (local != null) {
            peerEvents.onLocalDescription(local);
        } else {
            peerEvents.onRemoteSDPSetSuccesfully();
        }
    }

    @Override
    public void onCreateFailure(String error) {
        peerEvents.onPeerConnectionError("createSDP error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        peerEvents.onPeerConnectionError("setSDP error: " + error);
    }

    /**
     * Moves the payload types of the codec (as its a=rtpmap lines name it) to the front of the
     * format list of the kind's m= line. The description is returned unchanged without them.
     */
    private static String preferCodec(String sdp, String codec, String kind) {
        String[] lines = sdp.split("\r\n");
        int mLine = -1;
        List<String> preferred = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=")) {
                if (mLine >= 0 && !preferred.isEmpty()) {
                    break;
                }
                mLine = lines[i].startsWith("m=" + kind + " ") ? i : -1;
            } else if (mLine >= 0 && lines[i].startsWith("a=rtpmap:")
                    && lines[i].substring(lines[i].indexOf(' ') + 1).startsWith(codec + "/")) {
                preferred.add(lines[i].substring(9, lines[i].indexOf(' ')));
            }
        }
        if (mLine < 0 || preferred.isEmpty()) {
            return sdp;
        }
        String[] field = lines[mLine].split(" ");
        List<String> formats = new ArrayList<>(preferred);
        for (int i = 3; i < field.length; i++) {
            if (!preferred.contains(field[i])) {
                formats.add(field[i]);
            }
        }
        lines[mLine] = field[0] + " " + field[1] + " " + field[2] + " " + String.join(" ", formats);
        return String.join("\r\n", lines) + "\r\n";
    }
}
