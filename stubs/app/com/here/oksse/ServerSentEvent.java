// Stand-in for OkSse (com.here.oksse, not served): hands on to the served okhttp-sse (see README-video.md).
package com.here.oksse;

import okhttp3.Request;
import okhttp3.Response;

public interface ServerSentEvent {
    void close();

    interface Listener {
        void onOpen(ServerSentEvent sse, Response response);

        /** event is "message" when the server names none, as the SSE format says. */
        void onMessage(ServerSentEvent sse, String id, String event, String message);

        void onComment(ServerSentEvent sse, String comment);

        boolean onRetryTime(ServerSentEvent sse, long milliseconds);

        /** true: connect again after a pause; false: give up and close. */
        boolean onRetryError(ServerSentEvent sse, Throwable throwable, Response response);

        void onClosed(ServerSentEvent sse);

        Request onPreRetry(ServerSentEvent sse, Request originalRequest);
    }
}
