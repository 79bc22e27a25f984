/*
 * Holds four strings, callID, from, name and type, each null until its setter runs. No
 * empty-string defaults are filled in, as Participant does, so readers must handle null for any
 * value never set.
 */
package com.jalronex.core.entity.data;

public final class SpeakingData {
    private String callID;

    private String from;

    private String name;

    private String type;

    public final String getCallID() {
        return this.callID;
    }


    public final String getFrom() {
        return this.from;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }


    public final void setCallID(String callID) {
        this.callID = callID;
    }


    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setName(String name) {
        this.name = name;
    }


    public final void setType(String type) {
        this.type = type;
    }
}
