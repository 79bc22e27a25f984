package app.util;

/** Preference keys and shared values of the signed-in session. */
public final class ConfigHolder {
    private ConfigHolder() {
    }

    /**
     * Keys of the person's names in the "api_auth_token" preferences. The English name is what
     * AccessToken keeps as its token type, so that is read back under the same key.
     */
    public static final String nameKey = "PARAM_PERSON_NAME";
    public static final String nameNlsKey = "PARAM_PERSON_NAME_NLS";
    public static final String PREF_KEY = nameKey;
    public static final String TOKEN_TYPE_KEY = nameKey;

    /** Default text of optional input fields. */
    public static final String defaultValue = "";

    /** The signed-in person's full name, once the home has loaded. */
    public static String userFullName = "";
}
