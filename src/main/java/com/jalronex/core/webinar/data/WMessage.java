/*
 * Plain holder of a room ID, request ID, name and type for a webinar message. Every field starts
 * as an empty string, and each setter rejects null through the Kotlin parameter check, so the
 * getters never return null.
 */
package com.jalronex.core.webinar.data;

import kotlin.jvm.internal.Intrinsics;

public final class WMessage {
    /**
     * The empty-string defaults mean a new instance reads as blank rather than null until the
     * setters fill it in.
     */
    private String roomID = "";
    private String requestID = "";
    private String name = "";
    private String type = "";

    public final String getName() {
        return this.name;
    }

    public final String getRequestID() {
        return this.requestID;
    }

    public final String getRoomID() {
        return this.roomID;
    }

    public final String getType() {
        return this.type;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setRequestID(String requestID) {
        Intrinsics.checkNotNullParameter(requestID, "<set-?>");
        this.requestID = requestID;
    }

    public final void setRoomID(String roomID) {
        Intrinsics.checkNotNullParameter(roomID, "<set-?>");
        this.roomID = roomID;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }
}
