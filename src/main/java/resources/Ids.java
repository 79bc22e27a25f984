package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    private Ids() {
    }

    public static final int image_view = R.id.image_view;
}
