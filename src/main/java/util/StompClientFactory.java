package util;

import java.net.URI;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import app.util.StompClient;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import ua.naiksoftware.stomp.ConnectionProvider;
import ua.naiksoftware.stomp.LifecycleEvent;

/** Makes the chat's STOMP client for a websocket address. */
public final class StompClientFactory {

    private StompClientFactory() {
    }

    /**
     * A client whose frames travel over a Java-WebSocket connection (org.java_websocket.WebSocket,
     * the websocket type the app uses) to url. The connection opens when the client connects.
     */
    public static StompClient create(Class<?> socketType, String url) {
        if (socketType != WebSocket.class) {
            throw new IllegalArgumentException("no websocket connection of type " + socketType);
        }
        return new StompClient(new WebSocketConnection(URI.create(url)));
    }

    /**
     * One websocket at a time; subscribing to messages() opens a new one, and cancelling that
     * subscription (StompClient.disconnect) closes it. Each connection reports
     * OPENED, then one end: ERROR when it failed, else CLOSED (a failed socket also closes, but
     * reports only the error, so a reconnect on either end starts one new connection).
     */
    private static final class WebSocketConnection implements ConnectionProvider {
        private final URI uri;
        private final PublishProcessor<String> messages = PublishProcessor.create();
        private final PublishProcessor<LifecycleEvent> lifecycle = PublishProcessor.create();
        private volatile WebSocketClient socket;

        WebSocketConnection(URI uri) {
            this.uri = uri;
        }

        @Override
        public Flowable<String> messages() {
            return messages.doOnSubscribe(subscription -> open()).doOnCancel(() -> socket.close());
        }

        /** A frame sent while no connection is open is dropped. */
        @Override
        public Flowable<Void> send(String stompMessage) {
            return Completable.fromAction(() -> {
                WebSocketClient open = socket;
                if (open != null && open.isOpen()) {
                    open.send(stompMessage);
                }
            }).toFlowable();
        }

        @Override
        public Flowable<LifecycleEvent> lifecycle() {
            return lifecycle;
        }

        private void open() {
            socket = new WebSocketClient(uri) {
                private boolean failed;

                @Override
                public void onOpen(ServerHandshake handshake) {
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED));
                }

                @Override
                public void onMessage(String message) {
                    messages.onNext(message);
                }

                @Override
                public void onError(Exception ex) {
                    failed = true;
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR));
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if (!failed) {
                        lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
                    }
                }
            };
            socket.connect();
        }
    }
}
