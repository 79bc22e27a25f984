package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int accept = R.string.accept;
    public static final int answer = R.string.answer;
    public static final int appointment = R.string.appointment;
    public static final int appointment_at = R.string.appointment_at;
    public static final int arabic_i_will_be_there = R.string.arabic_i_will_be_there;
    public static final int baby = R.string.baby;
    public static final int baseUrl = R.string.base_url;
    public static final int call_permission_denied = R.string.call_permission_denied;
    public static final int cancelled_typed_your_appointment = R.string.cancelled_typed_your_appointment;
    public static final int chat = R.string.chat;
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
    public static final int incoming_video_call = R.string.incoming_video_call;
    public static final int invalidOtpMessage = R.string.invalid_otp_message;
    public static final int lab = R.string.lab;
    public static final int leaveCancel = R.string.leave_cancel;
    public static final int leaveConfirm = R.string.leave_confirm;
    public static final int leaveMeetingMessage = R.string.leave_meeting_message;
    public static final int leaveMeetingTitle = R.string.leave_meeting_title;
    public static final int logout_message = R.string.logout_message;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int next = R.string.next;
    public static final int no = R.string.no;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int notRegisteredMessage = R.string.not_registered_message;
    public static final int notificationText = R.string.notification_text;
    public static final int notificationTitle = R.string.notification_title;
    public static final int ok = R.string.ok;
    public static final int ok_i_will_be_there = R.string.ok_i_will_be_there;
    public static final int otpHint = R.string.otp_hint;
    public static final int participantJoined = R.string.participant_joined;
    public static final int participantLeft = R.string.participant_left;
    public static final int passwordHint = R.string.password_hint;
    public static final int permissionsDenied = R.string.permissions_denied;
    public static final int please_wait = R.string.please_wait;
    public static final int there_appointment_scheduled = R.string.there_appointment_scheduled;
    public static final int typed_your_appointment_is_arranged = R.string.typed_your_appointment_is_arranged;
    public static final int updateButton = R.string.update_button;
    public static final int updateMessage = R.string.update_message;
    public static final int updateTitle = R.string.update_title;
    public static final int version = R.string.version;
    public static final int virtual_appointment = R.string.virtual_appointment;
    public static final int was_typed_there_appointment_scheduled = R.string.was_typed_there_appointment_scheduled;
    public static final int yes = R.string.yes;
    public static final int you_appointment_is_arranged = R.string.you_appointment_is_arranged;
    public static final int your_appointment_cancelled = R.string.your_appointment_cancelled;
}
