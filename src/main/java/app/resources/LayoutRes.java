package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutRes {
    private LayoutRes() {
    }

    public static final int dialogReferral = R.layout.dialog_referral;
    public static final int fragmentVitalInfo = R.layout.fragment_vital_info;
}
