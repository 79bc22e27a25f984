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

import pending.PendingTask;
import reactive.Stream;
import reactive.StreamEmitter;
import reactive.StreamHandle;
import stomp.HeaderEntry;
import stomp.StompTransport;
import ua.naiksoftware.stomp.LifecycleEvent;

public class StompClient {

    private final StompTransport connection;
    private final List pendingFrames;

    private StreamHandle subscription;
    private HashMap subscriptionIds;

    private boolean connected;

    private final Map destinationHandlers = new HashMap<>();

    public StompClient(StompTransport connection) {
        this.connection = connection;
        this.pendingFrames = new ArrayList<>();
    }

    /**
     * Frames whose destination header is missing or unmatched reach no handler.
     */
    private void dispatchFrame(StompFrame frame) {
        Set handlers;
        String destination = frame.getHeader("destination");
        for(String k : (Set<String>) destinationHandlers.keySet()) {
            if(k.equals(destination)) {
                handlers = (Set) destinationHandlers.get(k);
                Iterator iter = handlers.iterator();
                while(iter.hasNext()) {
                    ((StreamEmitter)iter.next()).onNext(frame);
                }
                // Destinations are map keys and so unique; stop after the first match.
                return;
            };
        }
    }

    private void onLifecycleEvent(List headers, LifecycleEvent lifecycle) {
        switch(lifecycle.getType()) {
            case OPENED:
                List l = new ArrayList();
                // Offers STOMP 1.1 and 1.0; caller headers follow this entry.
                l.add(new HeaderEntry("version","1.1,1.0"));
                if(headers != null) {
                    l.addAll(headers);
                }
                StompFrame f = new StompFrame("CONNECT", l, null);
                this.connection.send(f.serialize()).subscribe();
                break;
            case CLOSED:
                this.connected = false;
                break;
            case ERROR:
                this.connection.send(new StompFrame("CONNECT", null, null).getDefaultBody()).subscribe();
                break;
            default:
                break;
        }
    }

    private void onFrameReceived(StompFrame f) {
        // Queued frames start once the server confirms, and the queue is emptied; the CONNECTED
        // frame is still dispatched to handlers.
        if(f.getCommand().equals("CONNECTED")) {
            this.connected = true;
            Iterator iter = this.pendingFrames.iterator();
            while(iter.hasNext()) {
                ((PendingTask) iter.next()).start();
            }
            this.pendingFrames.clear();
        }
        dispatchFrame(f);
    }

    private void addHandler(String destination, List headers, StreamEmitter handler) {

        // SUBSCRIBE is sent only for the first handler of a destination; later handlers share that
        // subscription.
        Set handlers = (Set) destinationHandlers.get(destination);
        if(handlers == null) {
            handlers = new HashSet();
            destinationHandlers.put(destination, handlers);
            sendSubscribe(destination, headers);
        }
        handlers.add(handler);
    }

    /**
     * Drops cancelled emitters; when a destination's last one goes, the destination is removed and
     * UNSUBSCRIBE is sent with its stored id.
     */
    private void removeUnusedHandlers() {
        Iterator nextHandler;
        Iterator topics = destinationHandlers.keySet().iterator();
        while(topics.hasNext()) {
            String topic = (String) topics.next();
            Set head = (Set) destinationHandlers.get(topic);
            nextHandler = head.iterator();

            while(nextHandler.hasNext()) {
                StreamEmitter handler = (StreamEmitter) nextHandler.next();
                if(!handler.isCancelled()) {
                    continue;
                }

                nextHandler.remove();
                if(head.size() < 1) {
                    topics.remove();
                    sendUnsubscribe(topic);
                }
            }

        }
    }

    private void sendSubscribe(String destination, List headers) {
        // A null destination sends nothing and records no id, though addHandler still registers
        // its handler set.
        if(destination == null) {
            return;
        }

        // A fresh id per SUBSCRIBE, stored per destination so UNSUBSCRIBE can name it; subscribing
        // the same destination again replaces it.
        String subscriptionId = UUID.randomUUID().toString();
        if(this.subscriptionIds == null) {
            this.subscriptionIds = new HashMap();
        }
        this.subscriptionIds.put(destination, subscriptionId);

        List l = new ArrayList();
        l.add(new HeaderEntry("id", subscriptionId));
        l.add(new HeaderEntry("destination", destination));
        l.add(new HeaderEntry("ack", "auto"));
        if(headers != null) {
            l.addAll(headers);
        }
        StompFrame stompFrame = new StompFrame("SUBSCRIBE", l, null);
        sendFrame(stompFrame);
    }

    private void sendUnsubscribe(String destination) {
        String subscriptionId = (String) this.subscriptionIds.get(destination);
        StompFrame stompFrame = new StompFrame("UNSUBSCRIBE", Collections.singletonList(new HeaderEntry("id", subscriptionId)), null);
        sendFrame(stompFrame);
    }

    public void connect() {
        this.connect(null);
    }

    public void connect(List headers) {
        this.connect(headers, false);
    }

    public void connect(List headers, boolean reconnect) {
        try {
            // Disconnecting first clears the connected flag, so the check below does not return
            // early.
            if(reconnect) {
                this.disconnect();
            };

            if(this.connected) {
                return;
            };
            // This lifecycle subscription is not kept; disconnect() disposes only the message
            // subscription.
            this.connection.lifecycle().subscribe((lifecycleEvent) -> onLifecycleEvent(headers, (LifecycleEvent) lifecycleEvent));
            this.subscription = this.connection.messages().map((data) -> StompFrame.parse((String)data)).subscribe((stompFrame) -> onFrameReceived((StompFrame) stompFrame));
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

    public Stream getLifecycleEvents() {
        return this.connection.lifecycle();
    }

    public Stream sendFrame(StompFrame stompFrame) {
        Stream future = this.connection.send(stompFrame.serialize());
        // held back until the server confirms the connection
        if(!this.connected) {
            // Cached so the queued send and the stream returned to the caller are the same one.
            future = future.cache();
            this.pendingFrames.add(future);
        }

        return future;
    }

    public Stream sendMessage(String destination, String payload) {
        StompFrame f = new StompFrame("SEND", Collections.singletonList(new HeaderEntry("destination", destination)), payload);
        return this.sendFrame(f);
    }

    public Stream subscribe(String topicUrl) {
        return this.subscribeWithHeaders(topicUrl, null);
    }

    public Stream subscribeWithHeaders(String topicUrl, List headers) {
        // Each subscriber registers its own emitter; when the stream terminates, cancelled
        // emitters are cleaned up.
        return Stream.create((handler) -> addHandler(topicUrl, headers, (StreamEmitter) handler)).doFinally(() -> removeUnusedHandlers());
    }
}
