package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int accept = R.string.accept;
    public static final int alertButton = R.string.alert_button;
    public static final int alertMessage = R.string.alert_message;
    public static final int alertTitle = R.string.alert_title;
    public static final int call_permission_denied = R.string.call_permission_denied;
    public static final int chatBlockedHint = R.string.chat_blocked_hint;
    public static final int chatDialogButton = R.string.chat_dialog_button;
    public static final int chatDialogMessage = R.string.chat_dialog_message;
    public static final int chatDialogTitle = R.string.chat_dialog_title;
    public static final int decline = R.string.decline;
    public static final int donationTypeOther = R.string.donation_type_other;
    public static final int donationTypePlasma = R.string.donation_type_plasma;
    public static final int donationTypePlatelets = R.string.donation_type_platelets;
    public static final int donationTypeRedCells = R.string.donation_type_red_cells;
    public static final int donationTypeWholeBlood = R.string.donation_type_whole_blood;
    public static final int done = R.string.done;
    public static final int errorDialogMessage = R.string.error_dialog_message;
    public static final int errorSnackbarMessage = R.string.error_snackbar_message;
    public static final int fieldRequired = R.string.field_required;
    public static final int genericErrorMessage = R.string.generic_error_message;
    public static final int invalidOtpMessage = R.string.invalid_otp_message;
    public static final int logout_message = R.string.logout_message;
    public static final int messageCopied = R.string.message_copied;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int next = R.string.next;
    public static final int no = R.string.no;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int notRegisteredMessage = R.string.not_registered_message;
    public static final int ok = R.string.ok;
    public static final int otpHint = R.string.otp_hint;
    public static final int passwordHint = R.string.password_hint;
    public static final int please_wait = R.string.please_wait;
    public static final int typeMessageHint = R.string.type_message_hint;
    public static final int updateButton = R.string.update_button;
    public static final int updateMessage = R.string.update_message;
    public static final int updateTitle = R.string.update_title;
    public static final int version = R.string.version;
    public static final int yes = R.string.yes;
}
