/*
 * Gives short Java names for the view ids that layouts declare, as int ids taken from R.id, so the
 * code can find views through this one class. A field is camelCase (backButton for
 * R.id.back_button) or keeps the resource's snake_case (txt_civil_id). Both kinds map to the
 * snake_case id. Renaming or deleting an id in a layout breaks the matching field here at compile
 * time.
 */
package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class ViewIds {
    /**
     * No instances: the class only holds constants.
     */
    private ViewIds() {
    }

    public static final int addButton = R.id.add_button;
    public static final int backButton = R.id.back_button;
    public static final int bloodTypeImage = R.id.blood_type_image;
    public static final int button_details = R.id.button_details;
    public static final int cardview_procedure_card = R.id.cardview_procedure_card;
    public static final int dateText = R.id.date_text;
    public static final int dayText = R.id.day_text;
    public static final int departmentText = R.id.department_text;
    public static final int descriptionText = R.id.description_text;
    public static final int diagnosisText = R.id.diagnosis_text;
    public static final int dialogMessage = R.id.dialog_message;
    public static final int dialogRoot = R.id.dialog_root;
    /**
     * The recycler ids are separate resources: documents, donations, lab results, next donations
     * and details each have their own. Finding a view needs the id its layout declares.
     */
    public static final int documentsRecyclerView = R.id.documents_recycler_view;
    public static final int donationCount = R.id.donation_count;
    public static final int donationsLabel = R.id.donations_label;
    public static final int donationsRecycler = R.id.donations_recycler;
    /**
     * The three empty-state ids, plus secondaryEmptyText below, are four distinct views.
     */
    public static final int emptyImage = R.id.empty_image;
    public static final int emptyLayout = R.id.empty_layout;
    public static final int emptyText = R.id.empty_text;
    public static final int encounterImage = R.id.encounter_image;
    public static final int image_view_procedure_photo = R.id.image_view_procedure_photo;
    public static final int img_photo = R.id.img_photo;
    public static final int infoText = R.id.info_text;
    public static final int institutionText = R.id.institution_text;
    public static final int item_divider = R.id.item_divider;
    public static final int labResultsRecyclerView = R.id.lab_results_recycler_view;
    public static final int messageCard = R.id.message_card;
    /**
     * Shares its Java name with StyleRes.messageText, but this field is a view id
     * (R.id.message_text) and that one is a style. Qualify the name with its class to tell them
     * apart.
     */
    public static final int messageText = R.id.message_text;
    public static final int monthText = R.id.month_text;
    /**
     * One, two, three and other are four separate view ids, not one id used four times.
     */
    public static final int nextDonationOne = R.id.next_donation_one;
    public static final int nextDonationOther = R.id.next_donation_other;
    public static final int nextDonationThree = R.id.next_donation_three;
    public static final int nextDonationTwo = R.id.next_donation_two;
    public static final int nextRecycler = R.id.next_recycler;
    public static final int patientImage = R.id.patient_image;
    public static final int patientNameText = R.id.patient_name_text;
    public static final int patient_item_container = R.id.patient_item_container;
    public static final int recycler_view_details = R.id.recycler_view_details;
    public static final int referralText = R.id.referral_text;
    /**
     * refreshLayout and swipeRefreshLayout below hold different ids (refresh_layout and
     * swipe_refresh_layout).
     */
    public static final int refreshLayout = R.id.refresh_layout;
    public static final int reminderButton = R.id.reminder_button;
    public static final int rowBackground = R.id.row_background;
    public static final int searchView = R.id.search_view;
    public static final int secondaryEmptyText = R.id.secondary_empty_text;
    public static final int statusDescription = R.id.status_description;
    public static final int statusText = R.id.status_text;
    public static final int swipeRefreshLayout = R.id.swipe_refresh_layout;
    public static final int text_data_card = R.id.text_data_card;
    public static final int text_view = R.id.text_view;
    public static final int text_view_card_label = R.id.text_view_card_label;
    public static final int text_view_card_name = R.id.text_view_card_name;
    public static final int text_view_card_title = R.id.text_view_card_title;
    public static final int text_view_procedure_date = R.id.text_view_procedure_date;
    public static final int timeline = R.id.timeline;
    public static final int titleText = R.id.title_text;
    /**
     * txt_card_name and text_view_card_name are separate ids, so each layout needs its own.
     */
    public static final int txt_card_name = R.id.txt_card_name;
    public static final int txt_civil_id = R.id.txt_civil_id;
    public static final int txt_status = R.id.txt_status;
    public static final int uploadButton = R.id.upload_button;
    public static final int vaccineNameText = R.id.vaccine_name_text;
    public static final int yearText = R.id.year_text;
}
