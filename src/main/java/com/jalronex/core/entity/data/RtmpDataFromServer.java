/*
 * Holds one rtmp flag, which reads false until setRtmp is called.
 */
package com.jalronex.core.entity.data;

public final class RtmpDataFromServer {
    private boolean rtmp;

    public final boolean getRtmp() {
        return this.rtmp;
    }

    public final void setRtmp(boolean rtmp) {
        this.rtmp = rtmp;
    }
}
