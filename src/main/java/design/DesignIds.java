package design;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class DesignIds {
    private DesignIds() {
    }

    public static final int bottomSheet = R.id.design_bottom_sheet;
    public static final int bottom_sheet = R.id.design_bottom_sheet;
    public static final int designBottomSheet = R.id.design_bottom_sheet;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
}
