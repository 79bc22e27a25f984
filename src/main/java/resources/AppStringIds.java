package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class AppStringIds {
    private AppStringIds() {
    }

    public static final int lbl_services_feedback = R.string.lbl_services_feedback;
}
