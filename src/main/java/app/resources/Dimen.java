package app.resources;

import om.gov.moh.phr.R;

/** The dimen resources that the code reads through this name; each aliases the generated R. */
public final class Dimen {
    private Dimen() {
    }

    public static final int searchTextSize = R.dimen.search_text_size;
    public static final int terms_text_size = R.dimen.terms_text_size;
}
