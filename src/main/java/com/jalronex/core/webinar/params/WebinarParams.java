/*
 * Carries what a webinar join needs: the base connection URL, the listener for webinar events and
 * the auth token. The constructor also builds mainUrl once by appending the event-stream path,
 * with the token as a query parameter, to the base URL.
 */
package com.jalronex.core.webinar.params;

import com.jalronex.core.webinar.interfaces.OnWebinarEvents;

import kotlin.NotImplementedError;

import kotlin.jvm.internal.Intrinsics;

public final class WebinarParams {

    private String connUrl;

    private OnWebinarEvents events;

    private String token;

    /**
     * Query parameter name that carries the token in the event-stream path.
     */
    private String queryParam = "authorization";
    // Event-stream URL with the token passed as query parameter
    private final String mainUrl;

    /**
     * Builds the relative path from queryParam and the current token; for token "t1" it returns
     * "webinar/event-stream?authorization=t1".
     */
    private String getEvent_subscription_auth() {
        return "webinar/event-stream?" + queryParam + "=" + token;
    }

    private void setEvent_subscription_auth(String value) {
        throw new NotImplementedError();
    }


    public WebinarParams(String connectionUrl, OnWebinarEvents events, String token) {
        Intrinsics.checkNotNullParameter(connectionUrl, "connectionUrl");
        Intrinsics.checkNotNullParameter(events, "events");
        Intrinsics.checkNotNullParameter(token, "token");
        this.connUrl = connectionUrl;
        this.events = events;
        this.token = token;
        // Must run after token is assigned, or the path would read "null" in place of the token.
        // No separator is added, so a connectionUrl "base/" gives
        // "base/webinar/event-stream?authorization=t1", while "base" without the slash gives
        // "basewebinar/...".
        this.mainUrl = connectionUrl + getEvent_subscription_auth();
    }

    public final String getConnUrl() {
        return this.connUrl;
    }

    public final OnWebinarEvents getEvents() {
        return this.events;
    }

    /**
     * mainUrl is fixed at construction; changing the token or connection URL later through the
     * setters leaves this value as it was.
     */
    public final String getMainUrl() {
        return this.mainUrl;
    }


    public final String getToken() {
        return this.token;
    }

    public final void setConnUrl(String connUrl) {
        Intrinsics.checkNotNullParameter(connUrl, "<set-?>");
        this.connUrl = connUrl;
    }

    public final void setEvents(OnWebinarEvents onWebinarEvents) {
        Intrinsics.checkNotNullParameter(onWebinarEvents, "<set-?>");
        this.events = onWebinarEvents;
    }

    public final void setToken(String token) {
        Intrinsics.checkNotNullParameter(token, "<set-?>");
        this.token = token;
    }
}
