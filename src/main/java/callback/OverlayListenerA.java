package callback;

/**
 * Marker type that ui.listeners' passthrough listeners implement; it declares no callbacks.
 */
public interface OverlayListenerA {
}
