package com.jalronex.core.webinar.data;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fields start as empty strings, so getters return "" rather than null before any setter runs.
 */
public final class WMessage {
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

    public final void setName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.name = str;
    }

    public final void setRequestID(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.requestID = str;
    }

    public final void setRoomID(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.roomID = str;
    }

    public final void setType(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.type = str;
    }
}
