package resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class Colors {
    private Colors() {
    }

    public static final int colorPrimary = R.color.colorPrimary;
}
