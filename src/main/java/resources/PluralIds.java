package resources;

import om.gov.moh.phr.R;

/** The plurals resources that the code reads through this name; each aliases the generated R. */
public final class PluralIds {
    private PluralIds() {
    }

    public static final int days = R.plurals.days;
}
