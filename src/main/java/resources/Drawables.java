package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class Drawables {
    private Drawables() {
    }

    public static final int default_person_image = R.drawable.default_person_image;
}
