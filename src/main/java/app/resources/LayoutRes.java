package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int scheduledPatientItem = R.layout.scheduled_patient_item;
}
