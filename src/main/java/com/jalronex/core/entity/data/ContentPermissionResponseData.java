/*
 * Answer to a content permission request, built from the permitted flag and a target id. from has
 * a getter but no setter or constructor parameter, so nothing in this class assigns it.
 */
package com.jalronex.core.entity.data;

public final class ContentPermissionResponseData {
    private String from;
    private boolean permitted;
    private String to;

    public ContentPermissionResponseData(boolean permitted, String to) {
        this.permitted = permitted;
        this.to = to;
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean getPermitted() {
        return this.permitted;
    }

    public final String getTo() {
        return this.to;
    }

    public final void setPermitted(boolean permitted) {
        this.permitted = permitted;
    }

    public final void setTo(String to) {
        this.to = to;
    }
}
