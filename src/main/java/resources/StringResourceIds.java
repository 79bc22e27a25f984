/*
 * Holds string ids in the resources package for document, print, organ donation and offline text.
 * Its three offline_ fields alias the same R.string entries as StringIds.offline_button,
 * offline_message and offline_title, and so hold the same ints.
 */
package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringResourceIds {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private StringResourceIds() {
    }

    public static final int document_load_error = R.string.document_load_error;
    public static final int establishment_label = R.string.establishment_label;
    public static final int location_label = R.string.location_label;
    public static final int offline_button = R.string.offline_button;
    public static final int offline_message = R.string.offline_message;
    public static final int offline_title = R.string.offline_title;
    public static final int organs_to_donate_title = R.string.organs_to_donate_title;
    public static final int other_docs_details_title = R.string.other_docs_details_title;
    public static final int print_job_name = R.string.print_job_name;
    public static final int print_unavailable = R.string.print_unavailable;
}
