/*
 * Mutable record of one participant's state: identity strings, media and mute flags, call-status
 * flags and two long timestamps. Each field is read and written through a plain getter and setter
 * pair with no checks or side effects. Any value can be stored, including null strings, and
 * changing one flag never touches another; for example, setting audioMuted leaves audio unchanged.
 */
package com.jalronex.core.entity.data;

public final class Participant {
    private boolean audio;
    private boolean audioMuted;
    private String callID;
    private boolean contentRequested;
    private String externalUserParams;
    private String from;
    /**
     * Both long values start at 0 and change only through their setters; nothing in this class
     * ties handRaisedTime to raised.
     */
    private long handRaisedTime;
    private long joinTime;
    private boolean joined;
    private String name;
    /**
     * The getter and setter carry the same triple-n spelling as this field, so a rename must
     * change all three together.
     */
    private boolean pinnned;
    private boolean presenter;
    private boolean promoted;
    private String protocol;
    private boolean raised;
    private String role;
    private boolean speaking;
    private String type;
    private boolean video;
    private boolean videoMuted;
    private boolean waiting;

    /**
     * Only name comes from the caller, and it may be null. callID, protocol, role, type, from and
     * externalUserParams start as empty strings, so their getters return non-null until a setter
     * stores null. Every boolean starts false and both longs start at 0; for example, new
     * Participant("A") reports getJoined() as false and getRole() as "".
     */
    public Participant(String name) {
        this.name = name;
        this.callID = "";
        this.protocol = "";
        this.role = "";
        this.type = "";
        this.from = "";
        this.externalUserParams = "";
    }

    public final String getCallID() {
        return this.callID;
    }

    public final void setCallID(String callID) {
        this.callID = callID;
    }

    public final long getJoinTime() {
        return this.joinTime;
    }

    public final void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean getAudio() {
        return this.audio;
    }

    public final void setAudio(boolean audio) {
        this.audio = audio;
    }

    public final boolean getVideo() {
        return this.video;
    }

    public final void setVideo(boolean video) {
        this.video = video;
    }

    public final boolean getJoined() {
        return this.joined;
    }

    public final void setJoined(boolean joined) {
        this.joined = joined;
    }

    public final boolean getPromoted() {
        return this.promoted;
    }

    public final void setPromoted(boolean promoted) {
        this.promoted = promoted;
    }

    public final boolean getPresenter() {
        return this.presenter;
    }

    public final void setPresenter(boolean presenter) {
        this.presenter = presenter;
    }

    public final boolean getAudioMuted() {
        return this.audioMuted;
    }

    /**
     * audioMuted and audio are independent fields, so muting does not clear audio; videoMuted and
     * video behave the same way.
     */
    public final void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    public final boolean getVideoMuted() {
        return this.videoMuted;
    }

    public final void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final String getRole() {
        return this.role;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getFrom() {
        return this.from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final boolean getWaiting() {
        return this.waiting;
    }

    public final void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public final String getExternalUserParams() {
        return this.externalUserParams;
    }

    public final void setExternalUserParams(String externalUserParams) {
        this.externalUserParams = externalUserParams;
    }

    public final boolean getRaised() {
        return this.raised;
    }

    /**
     * Setting raised does not update handRaisedTime; a caller that tracks when a hand went up must
     * also call setHandRaisedTime.
     */
    public final void setRaised(boolean raised) {
        this.raised = raised;
    }

    public final long getHandRaisedTime() {
        return this.handRaisedTime;
    }

    public final void setHandRaisedTime(long handRaisedTime) {
        this.handRaisedTime = handRaisedTime;
    }

    public final boolean getPinnned() {
        return this.pinnned;
    }

    public final void setPinnned(boolean pinnned) {
        this.pinnned = pinnned;
    }

    public final boolean getSpeaking() {
        return this.speaking;
    }

    public final void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public final boolean getContentRequested() {
        return this.contentRequested;
    }

    public final void setContentRequested(boolean contentRequested) {
        this.contentRequested = contentRequested;
    }
}
