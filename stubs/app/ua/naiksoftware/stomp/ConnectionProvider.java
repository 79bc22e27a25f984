package ua.naiksoftware.stomp;

import io.reactivex.Flowable;

/**
 * Stand-in for StompProtocolAndroid's ConnectionProvider (the library is not served by any
 * registry here): the connection that app.util.StompClient sends its frames through and receives
 * them from. Only the members the app calls.
 */
public interface ConnectionProvider {

    /** The text of each frame the server sends. */
    Flowable<String> messages();

    /** Sends one frame's text once subscribed; completes when it is handed to the connection. */
    Flowable<Void> send(String stompMessage);

    /** The connection's opened, closed and error events. */
    Flowable<LifecycleEvent> lifecycle();
}
