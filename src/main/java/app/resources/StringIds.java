package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringIds {
    private StringIds() {
    }

    public static final int bodyMeasurementsTitle = R.string.body_measurements_title;
}
