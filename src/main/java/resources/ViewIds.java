package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int img_photo = R.id.img_photo;
    public static final int item_divider = R.id.item_divider;
    public static final int patient_item_container = R.id.patient_item_container;
    public static final int text_view = R.id.text_view;
    public static final int timeline = R.id.timeline;
    public static final int txt_card_name = R.id.txt_card_name;
    public static final int txt_civil_id = R.id.txt_civil_id;
    public static final int txt_status = R.id.txt_status;
}
