package viewmodel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.util.ConfigHolder;

import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.AppCurrentUser;

/**
 * Holds the current user and auth-token state, restored from two SharedPreferences stores and
 * published through the {@link #getTokenData() token} and {@link #getUserData() user} LiveData.
 */
public final class UserSessionViewModel extends AndroidViewModel {

    private final SharedPreferences tokenPrefs;
    private final SharedPreferences userPrefs;
    private final MutableLiveData tokenLiveData;
    private final MutableLiveData userLiveData;

    public UserSessionViewModel(Application application) {
        super(application);
        tokenPrefs = application.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);
        userPrefs = application.getSharedPreferences("current_user", Context.MODE_PRIVATE);
        tokenLiveData = new MutableLiveData();
        userLiveData = new MutableLiveData();
        // loadToken must run first, because loadCurrentUser checks the shared AccessToken that
        // loadToken fills.
        loadToken();
        loadCurrentUser();
    }

    /** Reads the token from SharedPreferences (if needed) into the shared {@link AccessToken} and publishes it. */
    public void loadToken() {
        AccessToken accessToken = AccessToken.getInstance();
        // Prefs are read only when the shared token is empty, so a token already in memory is
        // never overwritten. Missing keys become "", except the ID token, which becomes null.
        if (TextUtils.isEmpty(accessToken.getAccessToken())) {
            accessToken.setAccessToken(tokenPrefs.getString("access_token", ""));
            accessToken.setRefreshToken(tokenPrefs.getString("PARAM_CIVIL_ID", ""));
            accessToken.setTokenType(tokenPrefs.getString(ConfigHolder.TOKEN_TYPE_KEY, ""));
            accessToken.setExpiresIn(tokenPrefs.getString("PARAM_IMAGE", ""));
            accessToken.setIdToken(tokenPrefs.getString("PARAM_LOGIN_ID", null));
            accessToken.setScope(tokenPrefs.getString("PARAM_PERS_CODE", ""));
        }
        // The shared AccessToken is passed on whether or not anything was restored.
        tokenLiveData.postValue(accessToken);
    }

    /** Publishes the current user if a token is present, otherwise restores it from SharedPreferences. */
    private void loadCurrentUser() {
        AppCurrentUser user = AppCurrentUser.getInstance();
        // With a token present, the in-memory user goes to userLiveData. Otherwise the user is
        // only restored from prefs, and userLiveData gets nothing here.
        if (!TextUtils.isEmpty(AccessToken.getInstance().getAccessToken())) {
            userLiveData.postValue(user);
            return;
        }
        // Defaults to true when no value was ever saved.
        user.setLoggedIn(userPrefs.getBoolean("PREFS_IS_PARENT", true));
        user.setUserName(userPrefs.getString("PARAM_CIVIL_ID", ""));
    }

    /**
     * Persists the current user to SharedPreferences and applies it to {@link AppCurrentUser}.
     */
    public void setCurrentUser(String civilId, boolean isParent) {
        // apply() writes prefs asynchronously. AppCurrentUser is updated right after, so readers
        // of it see the change before the disk write finishes.
        saveUserPrefs(civilId, isParent);
        applyUser(civilId, isParent);
    }

    private void saveUserPrefs(String civilId, boolean isParent) {
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("PARAM_CIVIL_ID", civilId);
        editor.putBoolean("PREFS_IS_PARENT", isParent);
        editor.apply();
    }

    private void applyUser(String civilId, boolean isParent) {
        AppCurrentUser user = AppCurrentUser.getInstance();
        user.setUserName(civilId);
        user.setLoggedIn(isParent);
    }

    /** The currently stored auth token. */
    public LiveData getTokenData() {
        return tokenLiveData;
    }

    /** The current user, published once an access token is present. */
    public LiveData getUserData() {
        return userLiveData;
    }
}
