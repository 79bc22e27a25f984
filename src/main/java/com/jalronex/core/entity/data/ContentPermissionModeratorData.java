/*
 * Wraps a sender id and a nested ContentPermissionResponseData. Both start null and are not
 * validated, so check the response for null before reading permitted or to.
 */
package com.jalronex.core.entity.data;

public final class ContentPermissionModeratorData {
    private String from;
    private ContentPermissionResponseData response;

    public final String getFrom() {
        return this.from;
    }

    public final ContentPermissionResponseData getResponse() {
        return this.response;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setResponse(ContentPermissionResponseData response) {
        this.response = response;
    }
}
