/*
 * Holds a muted flag and a from string, which read false and null until their setters run.
 */
package com.jalronex.core.entity.data;

public final class MutedStatusData {
    private boolean muted;
    private String from;

    public final String getFrom() {
        return this.from;
    }

    public final boolean getMuted() {
        return this.muted;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }
}
