package resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int activityLogin = R.layout.activity_login;
    public static final int dialogConfirmPhone = R.layout.dialog_confirm_phone;
    public static final int dialogOtpChoice = R.layout.dialog_otp_choice;
    public static final int dialog_about = R.layout.dialog_about;
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int disclaimer_dialog = R.layout.disclaimer_dialog;
    public static final int fragmentWhatsNewFeatures = R.layout.fragment_whats_new_features;
    public static final int fragmentWhatsNewPager = R.layout.fragment_whats_new_pager;
    public static final int fragment_witness_info_organ_donation = R.layout.fragment_witness_info_organ_donation;
    public static final int layout_biometrics_switch = R.layout.layout_biometrics_switch;
    public static final int spinner_item = R.layout.spinner_item;
}
