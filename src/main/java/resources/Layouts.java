package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    private Layouts() {
    }

    public static final int fragmentSelfDocs = R.layout.fragment_self_docs;
    public static final int item_image = R.layout.item_image;
}
