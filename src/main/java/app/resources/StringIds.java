package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int civilIdLabel = R.string.civil_id_label;
    public static final int clinicEncounterStatus = R.string.clinic_encounter_status;
    public static final int patientIdLabel = R.string.patient_id_label;
}
