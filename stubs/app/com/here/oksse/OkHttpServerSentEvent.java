// Stand-in for OkSse (com.here.oksse, not served): hands on to the served okhttp-sse (see README-video.md).
// okhttp-sse reads the stream; it passes on neither comments nor the server's retry time, so
// onComment and onRetryTime are never called and a retry waits RETRY_MS.
package com.here.oksse;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

class OkHttpServerSentEvent extends EventSourceListener implements ServerSentEvent {
    private static final long RETRY_MS = 3000;

    private final EventSource.Factory factory;
    private final Listener listener;
    private Request request;
    private EventSource eventSource;
    private Timer retryTimer;
    private boolean closed;

    OkHttpServerSentEvent(OkHttpClient client, Request request, Listener listener) {
        this.factory = EventSources.createFactory(client);
        this.listener = listener;
        this.request = request;
        connect();
    }

    private synchronized void connect() {
        if (!closed) {
            eventSource = factory.newEventSource(request, this);
        }
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            if (retryTimer != null) {
                retryTimer.cancel();
            }
            eventSource.cancel();
            listener.onClosed(this);
        }
    }

    @Override
    public void onOpen(EventSource eventSource, Response response) {
        listener.onOpen(this, response);
    }

    @Override
    public void onEvent(EventSource eventSource, String id, String type, String data) {
        listener.onMessage(this, id, type != null ? type : "message", data);
    }

    @Override
    public void onClosed(EventSource eventSource) {
        onFailure(eventSource, null, null);
    }

    /** The stream ended or failed: ask the listener whether to connect again. */
    @Override
    public synchronized void onFailure(EventSource eventSource, Throwable t, Response response) {
        if (closed) {
            return;
        }
        if (!listener.onRetryError(this, t, response)) {
            close();
            return;
        }
        if (retryTimer == null) {
            retryTimer = new Timer("sse-retry", true);
        }
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                request = listener.onPreRetry(OkHttpServerSentEvent.this, request);
                connect();
            }
        }, RETRY_MS);
    }
}
