package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int noConnectionButton = R.string.no_connection_button;
    public static final int noConnectionMessage = R.string.no_connection_message;
    public static final int noConnectionTitle = R.string.no_connection_title;
    public static final int patientLabel = R.string.patient_label;
    public static final int scheduleStatusA = R.string.schedule_status_a;
    public static final int scheduleStatusF = R.string.schedule_status_f;
    public static final int scheduleStatusNone = R.string.schedule_status_none;
}
