package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int bloodDonationCampItem = R.layout.blood_donation_camp_item;
    public static final int bloodDonationItem = R.layout.blood_donation_item;
}
