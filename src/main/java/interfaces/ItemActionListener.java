package interfaces;

/**
 * How a list reports a tap or a request on one of its items to the screen that shows it: the
 * item, a word for what happened (or a key), and for some the item's position. Screens answer
 * under their own names, so every name is here, doing nothing unless the screen overrides it;
 * each list calls the name its screen answers to.
 */
public interface ItemActionListener {

    default void onItemAction(Object item, String action, int position) {
    }

    default void onItemClick(Object item, String action, int position) {
    }

    default void onItemClicked(Object item, String action, int position) {
    }

    default void onItemSelected(Object item, String action, int position) {
    }

    default void onImageRequested(Object item, String key, int position) {
    }

    default void onItemImageRequested(Object item, String key, int position) {
    }

    default void onLoadImage(Object item, String key, int position) {
    }

    default void onItemClick(Object item, String action) {
    }

    default void onItemClicked(Object item, String action) {
    }

    default void onItemSelected(Object item, String action) {
    }

    default void onItemSelect(Object item, String action) {
    }

    default void onItemOpen(Object item, String action) {
    }

    default void onMessage(Object item, String action) {
    }

    default void onPermissionRequired(Object item, String action) {
    }

    default void requestCalendarPermissions(Object item, String action) {
    }

    default void onSelectionCleared(Object item, String action) {
    }

    default void onFeedbackError(Object item, String message) {
    }

    default void openFragment(Object fragment, String tag) {
    }
}
