package app.resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class StringRes {
    private StringRes() {
    }

    public static final int infoDialogButton = R.string.info_dialog_button;
    public static final int infoDialogMessage = R.string.info_dialog_message;
    public static final int infoDialogTitle = R.string.info_dialog_title;
    public static final int loadFailed = R.string.load_failed;
    public static final int noAllergies = R.string.no_allergies;
    public static final int noHistory = R.string.no_history;
    public static final int noProblems = R.string.no_problems;
}
