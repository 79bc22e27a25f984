package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    private Ids() {
    }

    public static final int card = R.id.card;
    public static final int check_button = R.id.check_button;
    public static final int clinic_text = R.id.clinic_text;
    public static final int empty_state_layout = R.id.empty_state_layout;
    public static final int imageView = R.id.image_view;
    public static final int time_text_view = R.id.time_text_view;
}
