/*
 * String ids for labels, titles and status texts, each holding the same int as the R.string field
 * it names. The constants are camelCase forms of underscored resource names, e.g. civilIdLabel for
 * civil_id_label.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int appointmentIntro = R.string.appointment_intro;
    public static final int appointmentsTitle = R.string.appointments_title;
    public static final int bodyMeasurementsTitle = R.string.body_measurements_title;
    public static final int civilIdLabel = R.string.civil_id_label;
    public static final int clinicEncounterStatus = R.string.clinic_encounter_status;
    public static final int clinicLabel = R.string.clinic_label;
    public static final int defaultStatusText = R.string.default_status_text;
    public static final int deferredStatusText = R.string.deferred_status_text;
    public static final int donationStatusText = R.string.donation_status_text;
    public static final int noEncounterMessage = R.string.no_encounter_message;
    /**
     * okButton is ok_button, a different resource from AppStrings.dialog_button_ok, so the two
     * labels can differ.
     */
    public static final int okButton = R.string.ok_button;
    public static final int onDateLabel = R.string.on_date_label;
    public static final int patientIdLabel = R.string.patient_id_label;
}
