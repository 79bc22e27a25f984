package interfaces;

/**
 * What the screens ask of the main activity about its own frame: back, the bars, the tab shown,
 * the title and reloads. The code asks under several names for the same thing; each name hands on
 * to one of the first methods here.
 */
public interface NavigationHost {

    /** Leaves the screen on top, as the back button does. */
    void navigateBack();

    /** Shows (View.VISIBLE) or hides the host's bars: the toolbar with the menu button. */
    void setToolbarVisibility(int visibility);

    /** Marks the given tab of the host (tab 0 is the home); no screen is left. */
    void selectTab(int tab);

    /** Goes to the tab; with a message id, opens that conversation there. */
    void showTab(int tab, String messageId);

    void setToolbarTitle(int tab, String title);

    /** Keeps the chat's "blocked" flag ("Y"/"N") of the open record. */
    void setChatBlocked(String blocked);

    /** Reloads the home with fresh data. */
    void refreshHome();

    /** Opens the side menu. */
    void onNavigationButtonClicked();

    /** Offers the ways to attach a file to a chat message. */
    void showAttachmentOptions();

    default void goBack() {
        navigateBack();
    }

    default void popBackStack() {
        navigateBack();
    }

    default void setBottomNavVisibility(int visibility) {
        setToolbarVisibility(visibility);
    }

    default void setBottomBarVisibility(int visibility) {
        setToolbarVisibility(visibility);
    }

    default void setNavigationVisibility(int visibility) {
        setToolbarVisibility(visibility);
    }

    default void setNavigationState(int visibility) {
        setToolbarVisibility(visibility);
    }

    default void setSelectedTab(int tab) {
        selectTab(tab);
    }

    default void selectNavigationItem(int tab) {
        selectTab(tab);
    }

    default void setSelectedNavItem(int tab) {
        selectTab(tab);
    }

    default void navigateTo(int tab) {
        selectTab(tab);
    }

    /**
     * Opens a destination by its name (the document viewer names "initiate2" after going back).
     * This host has no destinations by name beside its tabs, so nothing more happens.
     */
    default void navigateTo(String destination) {
    }

    default void updateChatBlocked(String blocked) {
        setChatBlocked(blocked);
    }

    default void refresh() {
        refreshHome();
    }

    default void refreshNavigation() {
        refreshHome();
    }

    default void refreshAppointments() {
        refreshHome();
    }

    /** A booking is saved: the home, which lists the appointments, is reloaded. */
    default void onAppointmentBooked() {
        refreshHome();
    }

    default void onBookingFlowFinished() {
        refreshHome();
    }
}
