/*
 * Holds one ICE candidate for signaling: the candidate line, its media line index, its media id
 * and a type string. sdpMid starts as the text 0 and its setter throws on null. sdpMLineIndex
 * starts at 0, which in SDP is the first m-line.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

public final class IceData {
    private String candidate;
    private int sdpMLineIndex;
    /**
     * Non-null by default, so an unset instance still carries a media id.
     */
    private String sdpMid = "0";
    private String type;

    public final String getCandidate() {
        return this.candidate;
    }

    public final int getSdpMLineIndex() {
        return this.sdpMLineIndex;
    }

    public final String getSdpMid() {
        return this.sdpMid;
    }

    public final String getType() {
        return this.type;
    }

    public final void setCandidate(String candidate) {
        this.candidate = candidate;
    }

    public final void setSdpMLineIndex(int sdpMLineIndex) {
        this.sdpMLineIndex = sdpMLineIndex;
    }

    public final void setSdpMid(String sdpMid) {
        Intrinsics.checkNotNullParameter(sdpMid, "<set-?>");
        this.sdpMid = sdpMid;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
