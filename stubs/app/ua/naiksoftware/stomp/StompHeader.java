package ua.naiksoftware.stomp;

/**
 * Stand-in for StompProtocolAndroid's StompHeader (the library is not served by any registry
 * here): one key and value of a frame's headers. Only the members the app calls.
 */
public class StompHeader {
    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
