package util;

/**
 * Holds the user properties that are reported with analytics events: for now the language the
 * user chose. No analytics service is linked into this build, so nothing is sent.
 */
public final class AnalyticsUtils {
    private static final AnalyticsUtils INSTANCE = new AnalyticsUtils();

    private String language;

    private AnalyticsUtils() {
    }

    public static AnalyticsUtils getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
