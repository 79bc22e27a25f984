package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class Strings {
    private Strings() {
    }

    public static final int loginRequiredMessage = R.string.login_required_message;
    public static final int loginRequiredTitle = R.string.login_required_title;
    public static final int ok = R.string.ok;
    public static final int searchCodeFourError = R.string.search_code_four_error;
    public static final int searchCodeThreeError = R.string.search_code_three_error;
}
