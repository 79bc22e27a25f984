// Stand-in for the WebRTC media engine (org.webrtc; its native library cannot run here, see README-video.md).
package org.webrtc;

public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV("sendrecv"), SEND_ONLY("sendonly"), RECV_ONLY("recvonly"), INACTIVE("inactive");

        final String sdp;

        RtpTransceiverDirection(String sdp) {
            this.sdp = sdp;
        }
    }

    final String kind;
    final RtpSender sender;
    private final RtpReceiver receiver;
    private RtpTransceiverDirection direction;
    /** the media section (a=mid) this transceiver is bound to; null until negotiated */
    String mid;

    RtpTransceiver(String kind, RtpSender sender, RtpReceiver receiver, RtpTransceiverDirection direction) {
        this.kind = kind;
        this.sender = sender;
        this.receiver = receiver;
        this.direction = direction;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    RtpTransceiverDirection direction() {
        return direction;
    }

    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }
}
