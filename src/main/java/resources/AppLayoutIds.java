package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class AppLayoutIds {
    private AppLayoutIds() {
    }

    public static final int bottom_sheet_services_feedback = R.layout.bottom_sheet_services_feedback;
}
