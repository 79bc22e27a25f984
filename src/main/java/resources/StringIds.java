/*
 * Collects string ids in the resources package for blood donation groups, offline notices,
 * referral, reminder and empty-list messages. Every field aliases one R.string entry. Some entries
 * have two fields here, and the offline ones also appear in StringResourceIds. All of these hold
 * the same int, so any of them loads the same text.
 */
package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private StringIds() {
    }

    public static final int general_time_at = R.string.general_time_at;
    public static final int group_apheresis_plasma = R.string.group_apheresis_plasma;
    public static final int group_apheresis_platelets = R.string.group_apheresis_platelets;
    public static final int group_apheresis_red_cells = R.string.group_apheresis_red_cells;
    /**
     * The group_ fields keep their resource names verbatim. group_blood_donation,
     * group_blood_donation_details and group_blood_donation_header are three separate strings, not
     * variants of one.
     */
    public static final int group_blood_donation = R.string.group_blood_donation;
    public static final int group_blood_donation_details = R.string.group_blood_donation_details;
    public static final int group_blood_donation_header = R.string.group_blood_donation_header;
    public static final int group_days_for = R.string.group_days_for;
    /**
     * group_donation_once, group_donation_twice, group_donations_3_to_10 and group_donations_more
     * are four distinct strings named by count. Nothing in this class picks one of them for a
     * given number.
     */
    public static final int group_donation_once = R.string.group_donation_once;
    public static final int group_donation_twice = R.string.group_donation_twice;
    public static final int group_donations_3_to_10 = R.string.group_donations_3_to_10;
    public static final int group_donations_more = R.string.group_donations_more;
    public static final int group_empty_default_text = R.string.group_empty_default_text;
    public static final int group_internet_escape = R.string.group_internet_escape;
    public static final int group_no_internet = R.string.group_no_internet;
    public static final int group_no_internet_action = R.string.group_no_internet_action;
    public static final int group_no_record = R.string.group_no_record;
    public static final int group_not_for_blood_donor = R.string.group_not_for_blood_donor;
    public static final int group_padlock = R.string.group_padlock;
    public static final int group_patient_active = R.string.group_patient_active;
    public static final int group_patient_donation_made = R.string.group_patient_donation_made;
    /**
     * group_patient_not_deferred_perm and group_patient_not_deferred_temp differ only in their
     * last word yet alias separate strings, so a swap compiles but shows the other text.
     */
    public static final int group_patient_not_deferred_perm = R.string.group_patient_not_deferred_perm;
    public static final int group_patient_not_deferred_temp = R.string.group_patient_not_deferred_temp;
    public static final int group_patient_not_inactive = R.string.group_patient_not_inactive;
    public static final int group_snack_cancel_app = R.string.group_snack_cancel_app;
    public static final int group_whole_blood = R.string.group_whole_blood;
    public static final int group_zero = R.string.group_zero;
    public static final int linked_dialog_header = R.string.linked_dialog_header;
    public static final int noMedicationRecords = R.string.no_medication_records;
    public static final int noPatients = R.string.no_patients;
    public static final int noProcedureRecords = R.string.no_procedure_records;
    /**
     * offlineButton and offline_button, offlineMessage and offline_message, and offlineTitle and
     * offline_title each alias one resource under two names, so each pair holds equal ints.
     * Changing only one side of a pair would make the two fields load different text.
     */
    public static final int offlineButton = R.string.offline_button;
    public static final int offlineMessage = R.string.offline_message;
    public static final int offlineTitle = R.string.offline_title;
    public static final int offline_button = R.string.offline_button;
    public static final int offline_message = R.string.offline_message;
    public static final int offline_title = R.string.offline_title;
    public static final int ok_text = R.string.ok_text;
    public static final int permissionDeniedMessage = R.string.permission_denied_message;
    public static final int procedure_media_details_not_found_msg = R.string.procedure_media_details_not_found_msg;
    /**
     * referralFrom, referralOn and referralTo are three distinct strings. Whether any of them take
     * format arguments is fixed by the string resources, not by these fields.
     */
    public static final int referralFrom = R.string.referral_from;
    public static final int referralOn = R.string.referral_on;
    public static final int referralTo = R.string.referral_to;
    /**
     * reminderAdded and reminderRemoved are separate strings. DrawableIds has reminder icons with
     * similar names, but those are drawable ids of a different resource type.
     */
    public static final int reminderAdded = R.string.reminder_added;
    public static final int reminderRemoved = R.string.reminder_removed;
}
