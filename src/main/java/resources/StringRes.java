package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int accept = R.string.accept;
    public static final int call_permission_denied = R.string.call_permission_denied;
    public static final int cancelLabel = R.string.cancel_label;
    public static final int confirmLabel = R.string.confirm_label;
    public static final int confirmMessage = R.string.confirm_message;
    public static final int datePickerTitle = R.string.date_picker_title;
    public static final int decline = R.string.decline;
    public static final int dialog_button_text = R.string.dialog_button_text;
    public static final int donationTypeOther = R.string.donation_type_other;
    public static final int donationTypePlasma = R.string.donation_type_plasma;
    public static final int donationTypePlatelets = R.string.donation_type_platelets;
    public static final int donationTypeRedCells = R.string.donation_type_red_cells;
    public static final int donationTypeWholeBlood = R.string.donation_type_whole_blood;
    public static final int done = R.string.done;
    public static final int endDateLabel = R.string.end_date_label;
    public static final int errorDialogMessage = R.string.error_dialog_message;
    public static final int errorSnackbarMessage = R.string.error_snackbar_message;
    public static final int fieldRequired = R.string.field_required;
    public static final int genericErrorMessage = R.string.generic_error_message;
    public static final int invalidOtpMessage = R.string.invalid_otp_message;
    public static final int logout_message = R.string.logout_message;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int next = R.string.next;
    public static final int no = R.string.no;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int no_donation_message = R.string.no_donation_message;
    public static final int no_donation_title = R.string.no_donation_title;
    public static final int notRegisteredMessage = R.string.not_registered_message;
    public static final int not_logged_in_message = R.string.not_logged_in_message;
    public static final int not_logged_in_title = R.string.not_logged_in_title;
    public static final int ok = R.string.ok;
    public static final int otpHint = R.string.otp_hint;
    public static final int passwordHint = R.string.password_hint;
    public static final int please_wait = R.string.please_wait;
    public static final int questionnaire_unavailable = R.string.questionnaire_unavailable;
    public static final int remarksLabel = R.string.remarks_label;
    public static final int saveErrorMessage = R.string.save_error_message;
    public static final int startDateLabel = R.string.start_date_label;
    public static final int updateButton = R.string.update_button;
    public static final int updateMessage = R.string.update_message;
    public static final int updateTitle = R.string.update_title;
    public static final int version = R.string.version;
    public static final int yes = R.string.yes;
}
