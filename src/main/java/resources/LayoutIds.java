package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int alt_dialog_internet = R.layout.alt_dialog_internet;
    public static final int fragment_blood_donations = R.layout.fragment_blood_donations;
}
