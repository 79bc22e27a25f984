/*
 * Collects string ids under field names in the res package, for callers that need a string
 * resource id. Every field is a plain int, so the compiler cannot catch one of them passed to a
 * lookup for another resource type. The mistake only surfaces when the resource is looked up.
 */
package res;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private StringRes() {
    }

    public static final int infoDialogButton = R.string.info_dialog_button;
    public static final int infoDialogMessage = R.string.info_dialog_message;
    public static final int infoDialogTitle = R.string.info_dialog_title;
    public static final int resultButton = R.string.result_button;
    public static final int resultMessage = R.string.result_message;
    public static final int resultTitle = R.string.result_title;
    public static final int saveSuccessMessage = R.string.save_success_message;
    public static final int share_donor_card_pdf_text = R.string.share_donor_card_pdf_text;
    /**
     * share_orgs_count_2_phrase and share_orgs_count_phrase point at two distinct string
     * resources, so swapping them still compiles but changes the text shown.
     */
    public static final int share_orgs_count_2_phrase = R.string.share_orgs_count_2_phrase;
    public static final int share_orgs_count_phrase = R.string.share_orgs_count_phrase;
    public static final int share_orgs_donate_phrase = R.string.share_orgs_donate_phrase;
    public static final int share_orgs_thank_phrase = R.string.share_orgs_thank_phrase;
    public static final int share_orgs_will_phrase = R.string.share_orgs_will_phrase;
    public static final int slotsTitle = R.string.slots_title;
}
