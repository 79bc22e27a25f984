package res;

import om.gov.moh.phr.R;

/** The plurals resources that the code reads through this name; each aliases the generated R. */
public final class PluralsRes {
    private PluralsRes() {
    }

    public static final int organs_count = R.plurals.organs_count;
}
