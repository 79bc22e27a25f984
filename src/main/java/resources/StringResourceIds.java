package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringResourceIds {
    private StringResourceIds() {
    }

    public static final int organs_to_donate_title = R.string.organs_to_donate_title;
}
