package com.jalronex.core.core.peer.entity;

/**
 * A local description as the signalling server takes it: {"type":"answer","sdp":"..."}.
 */
public class SDPPeer {
    private String type;
    private String sdp;

    public void setType(String type) {
        this.type = type;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
}
