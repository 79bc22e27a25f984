/*
 * Speaks the STOMP text protocol over a ConnectionProvider and fans incoming frames out to
 * reactive subscribers by destination. connect subscribes to the provider's lifecycle and message
 * streams. An opened socket triggers a CONNECT frame, and the server's CONNECTED reply sets the
 * connected flag and starts the sends queued while the flag was false. The first emitter for a
 * destination sends SUBSCRIBE under a fresh id. When the destination's last emitter is cancelled,
 * the destination is dropped and UNSUBSCRIBE goes out with that same id.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.flowables.ConnectableFlowable;
import ua.naiksoftware.stomp.ConnectionProvider;
import ua.naiksoftware.stomp.LifecycleEvent;
import ua.naiksoftware.stomp.StompHeader;

public class StompClient {

    private final ConnectionProvider connection;
    /**
     * Published sends waiting for CONNECTED. When that frame arrives, each is started and the list
     * is cleared.
     */
    private final List pendingFrames;

    private Disposable subscription;
    /**
     * Maps each destination to the id used in its SUBSCRIBE, which UNSUBSCRIBE needs later.
     * Created on the first subscribe.
     */
    private HashMap subscriptionIds;

    private boolean connected;

    /**
     * Maps each destination to the set of emitters that receive frames for it.
     */
    private final Map destinationHandlers = new HashMap<>();

    public StompClient(ConnectionProvider connection) {
        this.connection = connection;
        this.pendingFrames = new ArrayList<>();
    }

    /**
     * Matches the frame's destination header exactly against the registered destinations and emits
     * the frame to every emitter of the one match. A frame with no matching destination reaches no
     * one.
     */
    private void dispatchFrame(StompFrame frame) {
        Set handlers;
        String destination = frame.getHeader("destination");
        for(String key : (Set<String>) destinationHandlers.keySet()) {
            if(key.equals(destination)) {
                handlers = (Set) destinationHandlers.get(key);
                Iterator iter = handlers.iterator();
                while(iter.hasNext()) {
                    ((FlowableEmitter)iter.next()).onNext(frame);
                }
                return;
            };
        }
    }

    private void onLifecycleEvent(List headers, LifecycleEvent lifecycle) {
        switch(lifecycle.getType()) {
            case OPENED:
                List connectHeaders = new ArrayList();
                // Offers protocol versions 1.1 and 1.0. Headers the caller passed to connect are
                // appended after it.
                connectHeaders.add(new StompHeader("version","1.1,1.0"));
                if(headers != null) {
                    connectHeaders.addAll(headers);
                }
                this.connection.send(new StompFrame("CONNECT", connectHeaders, null).serialize()).subscribe();
                break;
            case CLOSED:
                // Only the flag is cleared here; handlers and their server subscriptions stay
                // registered.
                this.connected = false;
                break;
            case ERROR:
                // On a socket error, the frame's default body is sent instead of a serialized
                // CONNECT frame.
                this.connection.send(new StompFrame("CONNECT", null, null).getDefaultBody()).subscribe();
                break;
            default:
                break;
        }
    }

    private void onFrameReceived(StompFrame frame) {
        if(frame.getCommand().equals("CONNECTED")) {
            this.connected = true;
            Iterator iter = this.pendingFrames.iterator();
            // Each queued send is started in the order it was queued.
            while(iter.hasNext()) {
                ((ConnectableFlowable) iter.next()).connect();
            }
            this.pendingFrames.clear();
        }
        // CONNECTED and every other frame are passed on for dispatch.
        dispatchFrame(frame);
    }

    private void addHandler(String destination, List headers, FlowableEmitter handler) {

        // Only the first handler for a destination sends SUBSCRIBE. Later handlers join the
        // existing server subscription, so their extra headers are never sent.
        Set handlers = (Set) destinationHandlers.get(destination);
        if(handlers == null) {
            handlers = new HashSet();
            destinationHandlers.put(destination, handlers);
            sendSubscribe(destination, headers);
        }
        handlers.add(handler);
    }

    private void removeUnusedHandlers() {
        Iterator nextHandler;
        Iterator topics = destinationHandlers.keySet().iterator();
        while(topics.hasNext()) {
            String topic = (String) topics.next();
            Set handlers = (Set) destinationHandlers.get(topic);
            nextHandler = handlers.iterator();

            while(nextHandler.hasNext()) {
                FlowableEmitter handler = (FlowableEmitter) nextHandler.next();
                // Live emitters are kept; only cancelled ones are removed.
                if(!handler.isCancelled()) {
                    continue;
                }

                nextHandler.remove();
                // When a destination loses its last emitter, it is removed through the key
                // iterator, which keeps the outer loop valid, and the server is told to
                // unsubscribe.
                if(handlers.size() < 1) {
                    topics.remove();
                    sendUnsubscribe(topic);
                }
            }

        }
    }

    private void sendSubscribe(String destination, List headers) {
        if(destination == null) {
            return;
        }

        // A random UUID per subscription keeps the ids of different destinations distinct.
        String subscriptionId = UUID.randomUUID().toString();
        if(this.subscriptionIds == null) {
            this.subscriptionIds = new HashMap();
        }
        this.subscriptionIds.put(destination, subscriptionId);

        List subscribeHeaders = new ArrayList();
        subscribeHeaders.add(new StompHeader("id", subscriptionId));
        subscribeHeaders.add(new StompHeader("destination", destination));
        // With ack auto, the server does not wait for acknowledgements.
        subscribeHeaders.add(new StompHeader("ack", "auto"));
        if(headers != null) {
            subscribeHeaders.addAll(headers);
        }
        sendFrame(new StompFrame("SUBSCRIBE", subscribeHeaders, null));
    }

    private void sendUnsubscribe(String destination) {
        // Looks up the id that sendSubscribe recorded for this destination.
        String subscriptionId = (String) this.subscriptionIds.get(destination);
        sendFrame(new StompFrame("UNSUBSCRIBE", Collections.singletonList(new StompHeader("id", subscriptionId)), null));
    }

    public void connect() {
        this.connect(null);
    }

    public void connect(List headers) {
        this.connect(headers, false);
    }

    public void connect(List headers, boolean reconnect) {
        try {
            if(reconnect) {
                // A reconnect first disposes the message subscription and clears the flag, so the
                // check below lets the new subscription through.
                this.disconnect();
            };

            // An already connected client returns without subscribing again.
            if(this.connected) {
                return;
            };
            this.connection.lifecycle().subscribe((lifecycleEvent) -> onLifecycleEvent(headers, lifecycleEvent));
            // Each raw message is parsed into a frame before onFrameReceived sees it. Disposing
            // this subscription stops that delivery.
            this.subscription = this.connection.messages().map((data) -> StompFrame.parse(data)).subscribe((stompFrame) -> onFrameReceived(stompFrame));
        } catch(Exception e) {
        }
    }

    public void disconnect() {
        if(this.subscription != null)
            this.subscription.dispose();
        this.connected = false;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public Flowable lifecycle() {
        return this.connection.lifecycle();
    }

    public Flowable sendFrame(StompFrame stompFrame) {
        Flowable future = this.connection.send(stompFrame.serialize());
        // held back until the server confirms the connection
        if(!this.connected) {
            // Published so the queued send and the stream returned to the caller are the same one.
            future = future.publish();
            // Stays in the queue until onFrameReceived calls connect on it.
            this.pendingFrames.add(future);
        }

        return future;
    }

    public Flowable send(String destination, String payload) {
        // SEND carries only the destination header, with the payload as its body.
        return this.sendFrame(new StompFrame("SEND", Collections.singletonList(new StompHeader("destination", destination)), payload));
    }

    public Flowable topic(String topicUrl) {
        return this.subscribeWithHeaders(topicUrl, null);
    }

    public Flowable subscribeWithHeaders(String topicUrl, List headers) {
        // Each subscriber gets its own emitter, registered through addHandler. Frames are buffered
        // without bound while the subscriber lags, and doFinally runs the pruning once the stream
        // is cancelled or ends.
        return Flowable.create((handler) -> addHandler(topicUrl, headers, handler), BackpressureStrategy.BUFFER).doFinally(() -> removeUnusedHandlers());
    }
}
