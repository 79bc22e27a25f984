package om.gov.moh.phr.models;

import java.io.Serializable;

/**
 * One shared holder for the whole process, reached only through getInstance.
 */
public class AccessToken implements Serializable {

    private static final AccessToken INSTANCE = new AccessToken();

    private AccessToken() {}

    public static AccessToken getInstance() {

        return INSTANCE;
    }

    /**
     * Fields stay null until their setters run.
     */
    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private String expiresIn;
    private String scope;

    private String idToken;


    public String getRefreshToken() {

        return refreshToken;
    }

    public String getIdToken() {

        return idToken;
    }

    public String getAccessToken() {

        return accessToken;
    }

    /**
     * Returns an empty string, never null, when no scope was set; the other getters may return
     * null.
     */
    public String getScope() {

        return scope == null ? "" : scope;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {

        this.tokenType = tokenType;
    }

    /*
     * The screens read the session under these names (interfaces.FragmentNavigator hands this
     * object out for the session and for the open record alike). The stored fields keep what
     * LoginActivity put in them: refreshToken the signed-in person's civil id, idToken a
     * clinician's login id (null for a patient), scope the person code.
     */

    public String getToken() {
        return accessToken;
    }

    public String getAuthToken() {
        return accessToken;
    }

    /** The signed-in person's civil id. */
    public String getUserId() {
        return refreshToken;
    }

    public String getSessionId() {
        return refreshToken;
    }

    /** The civil id of the record that is open: the signed-in person's, a dependent's or a patient's. */
    public String getCivilId() {
        String open = AppCurrentUser.getInstance().getUserName();
        return open == null || open.isEmpty() ? refreshToken : open;
    }

    public String getId() {
        return getCivilId();
    }

    public String getCode() {
        return getCivilId();
    }

    public String getLoginId() {
        return idToken;
    }

    public String getDoctorLogin() {
        return idToken;
    }

    public String getPersonCode() {
        return getScope();
    }

    /** The patient whose record a clinician has open; null when a patient is signed in. */
    public String getPatientId() {
        return idToken == null ? null : getCivilId();
    }

    /** The open record when it is not the signed-in person's own (a dependent's), else null. */
    public String getReadOnlyProfile() {
        String open = getCivilId();
        return open == null || open.equals(refreshToken) ? null : open;
    }

    public String getSelectedMember() {
        return getReadOnlyProfile();
    }
}
