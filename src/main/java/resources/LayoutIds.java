package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int linked_dialog = R.layout.linked_dialog;
    public static final int patientItem = R.layout.patient_item;
    public static final int referralItem = R.layout.referral_item;
}
