package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int ic_no_internet = R.drawable.ic_no_internet;
    public static final int shape_future_dynamic = R.drawable.shape_future_dynamic;
    public static final int shape_past_dynamic = R.drawable.shape_past_dynamic;
}
