package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int addButton = R.id.add_button;
    public static final int backButton = R.id.back_button;
    public static final int bloodTypeImage = R.id.blood_type_image;
    public static final int dialogMessage = R.id.dialog_message;
    public static final int dialogRoot = R.id.dialog_root;
    public static final int donationCount = R.id.donation_count;
    public static final int donationsLabel = R.id.donations_label;
    public static final int donationsRecycler = R.id.donations_recycler;
    public static final int emptyImage = R.id.empty_image;
    public static final int emptyText = R.id.empty_text;
    public static final int infoText = R.id.info_text;
    public static final int nextDonationOne = R.id.next_donation_one;
    public static final int nextDonationOther = R.id.next_donation_other;
    public static final int nextDonationThree = R.id.next_donation_three;
    public static final int nextDonationTwo = R.id.next_donation_two;
    public static final int nextRecycler = R.id.next_recycler;
    public static final int refreshLayout = R.id.refresh_layout;
    public static final int secondaryEmptyText = R.id.secondary_empty_text;
    public static final int statusDescription = R.id.status_description;
    public static final int statusText = R.id.status_text;
    public static final int titleText = R.id.title_text;
}
