package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class AppLayouts {
    private AppLayouts() {
    }

    public static final int fragment_pdforgan_donation = R.layout.fragment_pdforgan_donation;
    public static final int fragment_select_from_list = R.layout.fragment_select_from_list;
}
