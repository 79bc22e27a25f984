/*
 * Hand-raise state for a sender: the raised flag, the sender id and a timestamp. Both constructors
 * set the timestamp to an empty string, and setTimestamp throws on null. The one-argument
 * constructor leaves from null, so the sender has to be set separately.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

public final class HandRaise {
    private String from;
    private boolean raised;
    private String timestamp;

    public HandRaise(boolean raised) {
        this.raised = raised;
        this.timestamp = "";
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean getRaised() {
        return this.raised;
    }

    public final String getTimestamp() {
        return this.timestamp;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setRaised(boolean raised) {
        this.raised = raised;
    }

    public final void setTimestamp(String timestamp) {
        Intrinsics.checkNotNullParameter(timestamp, "<set-?>");
        this.timestamp = timestamp;
    }

    public HandRaise(boolean raised, String from) {
        this.timestamp = "";
        this.raised = raised;
        this.from = from;
    }
}
