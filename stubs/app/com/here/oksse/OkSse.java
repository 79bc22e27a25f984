// Stand-in for OkSse (com.here.oksse, not served): hands on to the served okhttp-sse (see README-video.md).
package com.here.oksse;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkSse {
    private final OkHttpClient client;

    public OkSse(OkHttpClient client) {
        this.client = client;
    }

    /** Opens the event stream at once; events go to the listener until close(). */
    public ServerSentEvent newServerSentEvent(Request request, ServerSentEvent.Listener listener) {
        return new OkHttpServerSentEvent(client, request, listener);
    }
}
