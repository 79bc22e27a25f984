package res;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int fragmentAppointmentSlots = R.layout.fragment_appointment_slots;
    public static final int fragment_share_blood_donor_card = R.layout.fragment_share_blood_donor_card;
    public static final int layout_share_organ_card = R.layout.layout_share_organ_card;
    public static final int successDialog = R.layout.success_dialog;
}
