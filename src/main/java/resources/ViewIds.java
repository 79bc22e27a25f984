package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int patientImage = R.id.patient_image;
    public static final int patientNameText = R.id.patient_name_text;
    public static final int referralText = R.id.referral_text;
}
