package com.jalronex.core.entity.data;

import runtime.Preconditions;

/**
 * to is checked non-null both in the constructor and in setTo. token is never checked and may be
 * null.
 */
public final class CoHostTokenData {
    private String to;
    private String token;

    public CoHostTokenData(String to, String token) {
        Preconditions.checkNotNullParameter(to, "to");
        this.to = to;
        this.token = token;
    }

    public final String getTo() {
        return this.to;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setTo(String to) {
        Preconditions.checkNotNullParameter(to, "<set-?>");
        this.to = to;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
