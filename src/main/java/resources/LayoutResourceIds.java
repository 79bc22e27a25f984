package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutResourceIds {
    private LayoutResourceIds() {
    }

    public static final int fragment_organs_to_donate = R.layout.fragment_organs_to_donate;
    public static final int fragment_other_docs_details = R.layout.fragment_other_docs_details;
}
