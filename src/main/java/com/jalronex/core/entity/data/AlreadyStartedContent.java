/*
 * Gson model for content that has already started, carried in ConnectionData.content. The JSON
 * keys content-start and content-picture-update map to the status object and the picture-update
 * object. Either field stays null when its key is absent, so each needs its own null check.
 */
package com.jalronex.core.entity.data;

import com.google.gson.annotations.SerializedName;

public final class AlreadyStartedContent {
    @SerializedName(value="content-start")
    private ContentStatusData contentStatusData;
    @SerializedName(value="content-picture-update")
    private ContentUpdateData contentUpdateData;

    public final ContentStatusData getContentStatusData() {
        return contentStatusData;
    }

    public final ContentUpdateData getContentUpdateData() {
        return contentUpdateData;
    }

    public final void setContentStatusData(ContentStatusData contentStatusData) {
        this.contentStatusData = contentStatusData;
    }

    public final void setContentUpdateData(ContentUpdateData contentUpdateData) {
        this.contentUpdateData = contentUpdateData;
    }
}
