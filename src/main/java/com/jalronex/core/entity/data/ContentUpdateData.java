/*
 * Describes a content picture update by call id, conference id, file name, path and type, all
 * strings that start null. Gson fills it from the content-picture-update key of
 * AlreadyStartedContent. No method combines path with filename or checks any field.
 */
package com.jalronex.core.entity.data;

public final class ContentUpdateData {
    private String callid;
    private String confid;
    private String filename;
    private String path;
    private String type;

    public final String getCallid() {
        return this.callid;
    }

    public final String getConfid() {
        return this.confid;
    }

    public final String getFilename() {
        return this.filename;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getType() {
        return this.type;
    }

    public final void setCallid(String callid) {
        this.callid = callid;
    }

    public final void setConfid(String confid) {
        this.confid = confid;
    }

    public final void setFilename(String filename) {
        this.filename = filename;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
