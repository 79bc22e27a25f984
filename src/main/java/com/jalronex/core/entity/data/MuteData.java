/*
 * A mute change for one sender: the mute flag plus from, name and type strings. The constructor
 * and each string setter throw on null, so none of the three can be set to null through them. The
 * primitive mute flag needs no such check.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

public final class MuteData {
    private String from;
    private boolean mute;
    private String name;
    private String type;

    /**
     * The three checks run before any field is assigned, so a null from, name or type throws
     * before the object is filled.
     */
    public MuteData(boolean mute, String from, String name, String type) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        this.mute = mute;
        this.from = from;
        this.name = name;
        this.type = type;
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean getMute() {
        return this.mute;
    }

    public final String getName() {
        return this.name;
    }

    public final String getType() {
        return this.type;
    }

    public final void setFrom(String from) {
        Intrinsics.checkNotNullParameter(from, "<set-?>");
        this.from = from;
    }

    public final void setMute(boolean mute) {
        this.mute = mute;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    public final void setType(String type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }
}
