package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    private Layouts() {
    }

    public static final int fragmentSearchForPatient = R.layout.fragment_search_for_patient;
}
