/*
 * Pairs a recipient with a token. The recipient can never be set to null, because both the
 * constructor and setTo throw on null, while the token may be null.
 */
package com.jalronex.core.entity.data;

import kotlin.jvm.internal.Intrinsics;

public final class CoHostTokenData {
    private String to;
    private String token;

    public CoHostTokenData(String to, String token) {
        Intrinsics.checkNotNullParameter(to, "to");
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
        Intrinsics.checkNotNullParameter(to, "<set-?>");
        this.to = to;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
