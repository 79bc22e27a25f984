/*
 * Holds one location string, which stays null until setLocation stores a value.
 */
package com.jalronex.core.entity.data;

public final class RtmpDataToServer {
    private String location;

    public final String getLocation() {
        return this.location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }
}
