package resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorIds {
    private ColorIds() {
    }

    public static final int snackbar_color = R.color.snackbar_color;
}
