/*
 * String ids for messages and button labels, each the same value as its R.string field. The
 * constant names match the resource names one for one, so a string renamed in the resources needs
 * its R reference here changed as well.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class AppStrings {
    private AppStrings() {
    }

    public static final int connecting_message = R.string.connecting_message;
    public static final int dialog_button_ok = R.string.dialog_button_ok;
    public static final int field_required = R.string.field_required;
    public static final int incoming_call_subtitle = R.string.incoming_call_subtitle;
    public static final int invalid_mobile_number = R.string.invalid_mobile_number;
    public static final int no_connection_message = R.string.no_connection_message;
    public static final int no_connection_title = R.string.no_connection_title;
    public static final int registration_success = R.string.registration_success;
}
