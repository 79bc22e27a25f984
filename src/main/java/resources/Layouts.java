package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    private Layouts() {
    }

    public static final int fragment_personal_info_two = R.layout.fragment_personal_info_two;
    public static final int item_dependent = R.layout.item_dependent;
}
