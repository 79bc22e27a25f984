package ua.naiksoftware.stomp;

/**
 * Stand-in for StompProtocolAndroid's LifecycleEvent (the library is not served by any registry
 * here): a change in the state of the connection. Only the members the app calls.
 */
public class LifecycleEvent {

    public enum Type {
        OPENED, CLOSED, ERROR
    }

    private final Type type;

    public LifecycleEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
