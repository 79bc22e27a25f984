/*
 * Mutable snapshot of a connection's state: identifier strings, role and type, boolean flags such
 * as locked, waiting, record and secure, and nested CowatchInitialData, AlreadyStartedContent,
 * Feature and UserPinningInitialData objects. Each field is a plain value with a getter and a
 * setter, and none affects another. Only callID and layout start as empty strings and reject null
 * in their setters. All other references start null and every boolean starts false, so a consumer
 * must null-check the nested objects before using them.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionData {
    private boolean authenticated;
    /**
     * Starts as an empty string, and setCallID throws on null, so the setter can never make it
     * null.
     */
    private String callID = "";
    /**
     * A wrapper; the co-watch payload is one level further down, reached through
     * CowatchInitialData.getCowatchData().
     */
    private CowatchInitialData coWatch;
    /**
     * Wraps the content-start and content-picture-update objects, and each may be null inside it
     * even when this field is set.
     */
    private AlreadyStartedContent content;
    /**
     * Starts null; setFeature stores the reference as given.
     */
    private Feature feature;
    /**
     * Same rule as callID: empty by default, and setLayout throws on null.
     */
    private String layout = "";
    /**
     * Primitive flags like this one default to false, so an unset value cannot be told apart from
     * an explicit false.
     */
    private boolean locked;
    private String meetingID;
    private String name;
    private boolean needsContentPermission;
    private String profilePic;
    private String protocol;
    private boolean record;
    private String role;
    private String roomID;
    private boolean rtmp;
    private boolean secure;
    private String type;
    private UserPinningInitialData userPinning;
    private boolean waiting;

    public final boolean getAuthenticated() {
        return this.authenticated;
    }

    public final String getCallID() {
        return this.callID;
    }

    public final CowatchInitialData getCoWatch() {
        return this.coWatch;
    }

    public final AlreadyStartedContent getContent() {
        return this.content;
    }

    public final Feature getFeature() {
        return this.feature;
    }

    public final String getLayout() {
        return this.layout;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final String getMeetingID() {
        return this.meetingID;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getNeedsContentPermission() {
        return this.needsContentPermission;
    }

    public final String getProfilePic() {
        return this.profilePic;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final boolean getRecord() {
        return this.record;
    }

    public final String getRole() {
        return this.role;
    }

    public final String getRoomID() {
        return this.roomID;
    }

    public final boolean getRtmp() {
        return this.rtmp;
    }

    public final boolean getSecure() {
        return this.secure;
    }

    public final String getType() {
        return this.type;
    }

    public final UserPinningInitialData getUserPinning() {
        return this.userPinning;
    }

    public final boolean getWaiting() {
        return this.waiting;
    }

    public final void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public final void setCallID(String callID) {
        Intrinsics.checkNotNullParameter(callID, "<set-?>");
        this.callID = callID;
    }

    public final void setCoWatch(CowatchInitialData coWatch) {
        this.coWatch = coWatch;
    }

    public final void setContent(AlreadyStartedContent content) {
        this.content = content;
    }

    public final void setFeature(Feature feature) {
        this.feature = feature;
    }

    public final void setLayout(String layout) {
        Intrinsics.checkNotNullParameter(layout, "<set-?>");
        this.layout = layout;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNeedsContentPermission(boolean needsContentPermission) {
        this.needsContentPermission = needsContentPermission;
    }

    public final void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final void setRecord(boolean record) {
        this.record = record;
    }

    public final void setRole(String role) {
        this.role = role;
    }

    public final void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public final void setRtmp(boolean rtmp) {
        this.rtmp = rtmp;
    }

    public final void setSecure(boolean secure) {
        this.secure = secure;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUserPinning(UserPinningInitialData userPinning) {
        this.userPinning = userPinning;
    }

    public final void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}
