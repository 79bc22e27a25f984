package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int accept = R.string.accept;
    public static final int alert_action = R.string.alert_action;
    public static final int alert_message = R.string.alert_message;
    public static final int alert_title = R.string.alert_title;
    public static final int call_permission_denied = R.string.call_permission_denied;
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
    public static final int info_button = R.string.info_button;
    public static final int info_message = R.string.info_message;
    public static final int info_title = R.string.info_title;
    public static final int invalidOtpMessage = R.string.invalid_otp_message;
    public static final int label_civil_id = R.string.label_civil_id;
    public static final int label_contact_no = R.string.label_contact_no;
    public static final int label_name = R.string.label_name;
    public static final int label_relation = R.string.label_relation;
    public static final int label_signature = R.string.label_signature;
    public static final int logout_message = R.string.logout_message;
    public static final int navigation_drawer_close = R.string.navigation_drawer_close;
    public static final int navigation_drawer_open = R.string.navigation_drawer_open;
    public static final int next = R.string.next;
    public static final int no = R.string.no;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int notRegisteredMessage = R.string.not_registered_message;
    public static final int ok = R.string.ok;
    public static final int organ_corneas = R.string.organ_corneas;
    public static final int organ_heart = R.string.organ_heart;
    public static final int organ_kidneys = R.string.organ_kidneys;
    public static final int organ_liver = R.string.organ_liver;
    public static final int organ_lungs = R.string.organ_lungs;
    public static final int organ_pancreas = R.string.organ_pancreas;
    public static final int otpHint = R.string.otp_hint;
    public static final int passwordHint = R.string.password_hint;
    public static final int pdf_date_label = R.string.pdf_date_label;
    public static final int pdf_donor_heading = R.string.pdf_donor_heading;
    public static final int pdf_first_witness_heading = R.string.pdf_first_witness_heading;
    public static final int pdf_organs_heading = R.string.pdf_organs_heading;
    public static final int pdf_relative_heading = R.string.pdf_relative_heading;
    public static final int pdf_second_witness_heading = R.string.pdf_second_witness_heading;
    public static final int pdf_title = R.string.pdf_title;
    public static final int please_wait = R.string.please_wait;
    public static final int select_reason = R.string.select_reason;
    public static final int updateButton = R.string.update_button;
    public static final int updateMessage = R.string.update_message;
    public static final int updateTitle = R.string.update_title;
    public static final int version = R.string.version;
    public static final int witness_info_title = R.string.witness_info_title;
    public static final int witness_sign = R.string.witness_sign;
    public static final int witness_signed = R.string.witness_signed;
    public static final int yes = R.string.yes;
}
