package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int general_time_at = R.string.general_time_at;
    public static final int linked_dialog_header = R.string.linked_dialog_header;
    public static final int noMedicationRecords = R.string.no_medication_records;
    public static final int noPatients = R.string.no_patients;
    public static final int noProcedureRecords = R.string.no_procedure_records;
    public static final int offlineButton = R.string.offline_button;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int offline_button = R.string.offline_button;
    public static final int offline_message = R.string.offline_message;
    public static final int offline_title = R.string.offline_title;
    public static final int ok_text = R.string.ok_text;
    public static final int permissionDeniedMessage = R.string.permission_denied_message;
    public static final int procedure_media_details_not_found_msg = R.string.procedure_media_details_not_found_msg;
    public static final int referralFrom = R.string.referral_from;
    public static final int referralOn = R.string.referral_on;
    public static final int referralTo = R.string.referral_to;
    public static final int reminderAdded = R.string.reminder_added;
    public static final int reminderRemoved = R.string.reminder_removed;
}
