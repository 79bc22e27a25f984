package res;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int resultButton = R.string.result_button;
    public static final int resultMessage = R.string.result_message;
    public static final int resultTitle = R.string.result_title;
}
