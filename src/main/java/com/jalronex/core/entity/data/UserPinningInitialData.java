/*
 * Wraps one UserPinningData, which Gson's SerializedName binds to the JSON key "user-pinning"
 * rather than the field name.
 */
package com.jalronex.core.entity.data;

import com.google.gson.annotations.SerializedName;

public final class UserPinningInitialData {
    @SerializedName("user-pinning")
    private UserPinningData userPinningData;

    /**
     * Starts with an empty nested object, so getUserPinningData is non-null unless
     * setUserPinningData stores null.
     */
    public UserPinningInitialData() {
        super();
        this.userPinningData = new UserPinningData();
    }

    public final UserPinningData getUserPinningData() {
        return this.userPinningData;
    }

    public final void setUserPinningData(UserPinningData userPinningData) {
        this.userPinningData = userPinningData;
    }
}
