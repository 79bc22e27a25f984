/*
 * Carries a sender, a target, a mute flag, a type and mutedBy. Only mutedBy has a default, an
 * empty string, and its setter throws on null. from, to and type start null with no checks, and
 * mute starts false.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

/**
 * MuteMeData for muting particular user
 *
 * */
public final class MuteMeData {
    private String from;
    private boolean mute;
    /**
     * Starts empty rather than null, so getMutedBy returns a string even when no one was recorded.
     */
    private String mutedBy = "";
    private String to;
    private String type;

    public final String getFrom() {
        return this.from;
    }

    public final boolean getMute() {
        return this.mute;
    }

    public final String getMutedBy() {
        return this.mutedBy;
    }

    public final String getTo() {
        return this.to;
    }

    public final String getType() {
        return this.type;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setMute(boolean mute) {
        this.mute = mute;
    }

    public final void setMutedBy(String mutedBy) {
        Intrinsics.checkNotNullParameter(mutedBy, "<set-?>");
        this.mutedBy = mutedBy;
    }

    public final void setTo(String to) {
        this.to = to;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
