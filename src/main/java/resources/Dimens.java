package resources;

import om.gov.moh.phr.R;

/** The dimen resources that the code reads through this name; each aliases the generated R. */
public final class Dimens {
    private Dimens() {
    }

    public static final int _12sdp = R.dimen._12sdp;
    public static final int searchTextSize = R.dimen.search_text_size;
}
