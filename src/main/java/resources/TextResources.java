package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class TextResources {
    private TextResources() {
    }

    public static final int visitCreatedStatus = R.string.visit_created_status;
    public static final int visitNotCreatedStatus = R.string.visit_not_created_status;
}
