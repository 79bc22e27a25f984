package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int accept = R.string.accept;
    public static final int age_restriction_message = R.string.age_restriction_message;
    public static final int allYears = R.string.all_years;
    public static final int call_permission_denied = R.string.call_permission_denied;
    public static final int chat_title = R.string.chat_title;
    public static final int decline = R.string.decline;
    public static final int donate_showcase_title = R.string.donate_showcase_title;
    public static final int donationTypeOther = R.string.donation_type_other;
    public static final int donationTypePlasma = R.string.donation_type_plasma;
    public static final int donationTypePlatelets = R.string.donation_type_platelets;
    public static final int donationTypeRedCells = R.string.donation_type_red_cells;
    public static final int donationTypeWholeBlood = R.string.donation_type_whole_blood;
    public static final int done = R.string.done;
    public static final int emptyResultMessage = R.string.empty_result_message;
    public static final int errorDialogMessage = R.string.error_dialog_message;
    public static final int errorSnackbarMessage = R.string.error_snackbar_message;
    public static final int feedback_showcase_title = R.string.feedback_showcase_title;
    public static final int fieldRequired = R.string.field_required;
    public static final int genericErrorMessage = R.string.generic_error_message;
    public static final int impressionTab = R.string.impression_tab;
    public static final int invalidOtpMessage = R.string.invalid_otp_message;
    public static final int labResultsTab = R.string.lab_results_tab;
    public static final int logout_message = R.string.logout_message;
    public static final int medicationTab = R.string.medication_tab;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int next = R.string.next;
    public static final int no = R.string.no;
    public static final int noConnectionButton = R.string.no_connection_button;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int noInternetMessage = R.string.no_internet_message;
    public static final int noInternetTitle = R.string.no_internet_title;
    public static final int noLabResults = R.string.no_lab_results;
    public static final int noRecentLabResults = R.string.no_recent_lab_results;
    public static final int noRecordsMessage = R.string.no_records_message;
    public static final int notRegisteredMessage = R.string.not_registered_message;
    public static final int offlineAction = R.string.offline_action;
    public static final int offlineButton = R.string.offline_button;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int ok = R.string.ok;
    public static final int okLabel = R.string.ok_label;
    public static final int otpHint = R.string.otp_hint;
    public static final int passwordHint = R.string.password_hint;
    public static final int please_wait = R.string.please_wait;
    public static final int proceduresTab = R.string.procedures_tab;
    public static final int radiologyTab = R.string.radiology_tab;
    public static final int recordsFound = R.string.records_found;
    public static final int recordsInYear = R.string.records_in_year;
    public static final int updateButton = R.string.update_button;
    public static final int updateMessage = R.string.update_message;
    public static final int updateTitle = R.string.update_title;
    public static final int version = R.string.version;
    public static final int yes = R.string.yes;
}
