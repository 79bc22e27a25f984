package interfaces;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import om.gov.moh.phr.models.AccessToken;

/**
 * What the screens ask of the main activity that hosts them: the signed-in session, whether the
 * device is online, and to put another screen on top. The code asks under several names for the
 * same thing; each name hands on to one of the first methods here. (Calls of getUser() are made
 * as currentUser(): a getUser() here would clash with Context's own hidden getUser().)
 */
public interface FragmentNavigator {

    /** The signed-in session and the record that is open (see AccessToken). */
    AccessToken getSession();

    boolean isOnline();

    /** Shows the fragment on top of the current screen; back returns to it. */
    void navigateTo(Fragment fragment, String tag);

    Activity getHostActivity();

    default AccessToken getAccessToken() {
        return getSession();
    }

    default AccessToken getAuthInfo() {
        return getSession();
    }

    default AccessToken getAuthData() {
        return getSession();
    }

    default AccessToken getAuthDetails() {
        return getSession();
    }

    default AccessToken getAuthResponse() {
        return getSession();
    }

    default AccessToken getAuthSession() {
        return getSession();
    }

    default AccessToken getCredentials() {
        return getSession();
    }

    default AccessToken getTokenInfo() {
        return getSession();
    }

    default AccessToken getAccessTokenInfo() {
        return getSession();
    }

    default AccessToken getUserSession() {
        return getSession();
    }

    default AccessToken getAuth() {
        return getSession();
    }

    default AccessToken getProfile() {
        return getSession();
    }

    default AccessToken getUserInfo() {
        return getSession();
    }

    default AccessToken currentUser() {
        return getSession();
    }

    default AccessToken getCurrentUser() {
        return getSession();
    }

    default AccessToken getIdentity() {
        return getSession();
    }

    default AccessToken getPerson() {
        return getSession();
    }

    default AccessToken getPatientProfile() {
        return getSession();
    }

    default AccessToken getUserProfile() {
        return getSession();
    }

    default AccessToken getUserData() {
        return getSession();
    }

    default AccessToken getLoggedInUser() {
        return getSession();
    }

    default AccessToken getProfileState() {
        return getSession();
    }

    default boolean isNetworkAvailable() {
        return isOnline();
    }

    default boolean isConnected() {
        return isOnline();
    }

    /** True while an access token is stored. */
    default boolean isLoggedIn() {
        String token = getSession().getAccessToken();
        return token != null && !token.isEmpty();
    }

    default boolean hasActiveSession() {
        return isLoggedIn();
    }

    default boolean hasValidSession() {
        return isLoggedIn();
    }

    /** May the signed-in person fill in a donation form: a session is needed. */
    default boolean isEligible() {
        return isLoggedIn();
    }

    default void loadFragment(Fragment fragment, String tag) {
        navigateTo(fragment, tag);
    }

    default void openFragment(Fragment fragment, String tag) {
        navigateTo(fragment, tag);
    }

    default void pushFragment(Fragment fragment, String tag) {
        navigateTo(fragment, tag);
    }

    default void navigate(Fragment fragment, String tag) {
        navigateTo(fragment, tag);
    }

    default Context getActivityContext() {
        return getHostActivity();
    }
}
