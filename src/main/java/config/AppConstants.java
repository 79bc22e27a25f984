package config;

/**
 * App-wide flags and values shared between screens for the life of the process. The code also
 * names this class under constants, app.constants, app.common and state; those imports point here.
 */
public final class AppConstants {
    private AppConstants() {
    }

    /** Bundle key of HomePHRFragment's menu-view flag. */
    public static final String ARG_FLAG = "ARG_FLAG";

    /** True while the home shows its tile menu rather than its sections. */
    public static boolean menuMode = true;
    /** The signed-in person's age in whole years, or "--" while it is unknown. */
    public static String age = "--";
    public static String mobileNumber;
    public static boolean clinicalNotesEnabled;
    public static boolean impressionTabEnabled;
    /** Set when the home must reload when it is shown again. */
    public static boolean refreshPending;
    /** The home's "appointmentEnableYN" and "chatEnableYN" values ("Y"/"N"). */
    public static String appointmentEnabled;
    public static String chatEnabled;
    /** False after a language change, until the main screen has loaded again. */
    public static boolean isLoaded;
    public static boolean chatScreenActive;
    /** Code of the most recent getOtp answer; validateOtp sends changePhoneNumber from it. */
    public static int statusCode;
    public static boolean appointmentsUpdated;
    public static boolean appointmentsChanged;
    public static boolean reloadRequired;
    public static String phrChatBlocked;
    public static int selectedInstituteCode;
    public static int registrationType;
    public static String selectedVitalName;
    /** While true, incoming chat pushes post no notification. */
    public static boolean suppressChatNotification;
}
