/*
 * Holds the state of a content share: whether it started, whether it carries audio and video, and
 * the call and sender ids. The one-argument constructor sets video to true and leaves audio false.
 * The no-argument constructor reaches that same path with started false.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Content Status Data model class
 *
 * */
public final class ContentStatusData {
    private boolean audio;
    private String callID;
    private String from;
    private boolean started;
    private boolean video;

    public ContentStatusData() {
        // Passes mask 1, so started resolves to false, and video is still set to true.
        this(false, 1, null);
    }

    public final boolean getAudio() {
        return this.audio;
    }

    public final String getCallID() {
        return this.callID;
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean getStarted() {
        return this.started;
    }

    public final boolean getVideo() {
        return this.video;
    }

    public final void setAudio(boolean audio) {
        this.audio = audio;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setStarted(boolean started) {
        this.started = started;
    }

    public final void setVideo(boolean video) {
        this.video = video;
    }

    public ContentStatusData(boolean started) {
        this.started = started;
        this.video = true;
    }

    /**
     * When bit 1 of mask is set, the started argument is ignored and false is used. For example,
     * mask 1 with started true gives false, and mask 0 keeps true. The marker is never read.
     */
    public ContentStatusData(boolean started, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? false : started);
    }
}
