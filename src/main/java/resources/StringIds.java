package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int linked_dialog_header = R.string.linked_dialog_header;
    public static final int noPatients = R.string.no_patients;
    public static final int referralFrom = R.string.referral_from;
    public static final int referralOn = R.string.referral_on;
    public static final int referralTo = R.string.referral_to;
}
