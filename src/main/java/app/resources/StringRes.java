package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int appointment_cancelled = R.string.appointment_cancelled;
    public static final int appointments_title = R.string.appointments_title;
    public static final int blood_donation_label = R.string.blood_donation_label;
    public static final int calendar_permission_denied = R.string.calendar_permission_denied;
    public static final int cancel = R.string.cancel;
    public static final int cancel_success = R.string.cancel_success;
    public static final int confirm = R.string.confirm;
    public static final int confirmDialogMessage = R.string.confirm_dialog_message;
    public static final int confirmDialogNegative = R.string.confirm_dialog_negative;
    public static final int confirmDialogPositive = R.string.confirm_dialog_positive;
    public static final int confirm_visit_message = R.string.confirm_visit_message;
    public static final int confirm_visit_title = R.string.confirm_visit_title;
    public static final int currency = R.string.currency;
    public static final int declineSubmittedMessage = R.string.decline_submitted_message;
    public static final int loginRequiredButton = R.string.login_required_button;
    public static final int loginRequiredMessage = R.string.login_required_message;
    public static final int loginRequiredTitle = R.string.login_required_title;
    public static final int no_slots_available = R.string.no_slots_available;
    public static final int offline_action_unavailable = R.string.offline_action_unavailable;
    public static final int offline_button = R.string.offline_button;
    public static final int offline_message = R.string.offline_message;
    public static final int offline_title = R.string.offline_title;
    public static final int ok = R.string.ok;
    public static final int phr = R.string.phr;
    public static final int please_login_phr = R.string.please_login_phr;
    public static final int registration_charge = R.string.registration_charge;
    public static final int res_no_authentication = R.string.res_no_authentication;
    public static final int res_signin = R.string.res_signin;
    public static final int res_to = R.string.res_to;
    public static final int save_schedule_failed_message = R.string.save_schedule_failed_message;
    public static final int select_appointment_title = R.string.select_appointment_title;
    public static final int select_reason = R.string.select_reason;
    public static final int visit_charge = R.string.visit_charge;
    public static final int visit_created = R.string.visit_created;
}
