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

}
