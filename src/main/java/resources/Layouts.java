package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    private Layouts() {
    }

    public static final int item_clinic = R.layout.item_clinic;
    public static final int item_donation_slot = R.layout.item_donation_slot;
}
