/*
 * Pairs a from string with a list of pinning strings. The constructor creates an empty list, so
 * getPinning stays non-null until setPinning stores null.
 */
package com.jalronex.core.entity.data;

import java.util.ArrayList;

public final class UserPinningData {
    private String from;

    private ArrayList<String> pinning;

    public UserPinningData() {
        super();
        this.pinning = new ArrayList<>();
    }

    public final String getFrom() {
        return this.from;
    }

    /**
     * Returns the live list, so a caller's add or remove changes this object.
     */
    public final ArrayList<String> getPinning() {
        return this.pinning;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    public final void setPinning(ArrayList<String> pinning) {
        this.pinning = pinning;
    }
}
