package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int item_tb_feedback = R.layout.item_tb_feedback;
    public static final int item_tb_patient = R.layout.item_tb_patient;
    public static final int item_timeline_entry = R.layout.item_timeline_entry;
    public static final int item_timeline_status = R.layout.item_timeline_status;
}
