package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int dialog_message = R.layout.dialog_message;
    public static final int dialog_single_button = R.layout.dialog_single_button;
    public static final int fragmentOrganDonation = R.layout.fragment_organ_donation;
    public static final int fragment_add_signature = R.layout.fragment_add_signature;
    public static final int fragment_appointments_list = R.layout.fragment_appointments_list;
    public static final int fragment_appointments_reschedule_slots = R.layout.fragment_appointments_reschedule_slots;
    public static final int fragment_cancel_appointment_dialogfragment = R.layout.fragment_cancel_appointment_dialogfragment;
    public static final int item_slot = R.layout.item_slot;
    public static final int spinner_dropdown_item = R.layout.spinner_dropdown_item;
}
