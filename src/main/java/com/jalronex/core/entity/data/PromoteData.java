/*
 * Holds a call ID, a from string and a promoted flag. Unlike Participant, the strings have no
 * empty-string defaults and start null, while promoted starts false.
 */
package com.jalronex.core.entity.data;

public final class PromoteData {
    private String callID;
    private String from;
    private boolean promoted;

    public final String getCallID() {
        return this.callID;
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean getPromoted() {
        return this.promoted;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }
}
