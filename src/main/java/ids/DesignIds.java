package ids;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class DesignIds {
    private DesignIds() {
    }

    public static final int bottomSheet = R.id.design_bottom_sheet;
}
