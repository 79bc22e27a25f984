package resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorResources {
    private ColorResources() {
    }

    public static final int defaultBackground = R.color.default_background;
    public static final int otherDayBackground = R.color.other_day_background;
    public static final int todayBackground = R.color.today_background;
    public static final int visitCreatedBackground = R.color.visit_created_background;
}
