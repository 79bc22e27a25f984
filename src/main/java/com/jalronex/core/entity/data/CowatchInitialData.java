/*
 * Gson wrapper whose only field is read from the JSON key co-watch; it stays null when that key is
 * absent.
 */
package com.jalronex.core.entity.data;

import com.google.gson.annotations.SerializedName;

public final class CowatchInitialData {
    @SerializedName(value="co-watch")
    private CowatchData cowatchData;

    public final CowatchData getCowatchData() {
        return cowatchData;
    }

    public final void setCowatchData(CowatchData cowatchData) {
        this.cowatchData = cowatchData;
    }
}
