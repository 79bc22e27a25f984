/*
 * Carries one muted flag, set at construction and changeable afterward through setMuted.
 */
package com.jalronex.core.entity.data;

public final class MuteDataToServer {
    private boolean muted;

    public MuteDataToServer(boolean muted) {
        this.muted = muted;
    }

    public final boolean getMuted() {
        return this.muted;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }
}
