package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class Strings {
    private Strings() {
    }

    public static final int connectionDialogButton = R.string.connection_dialog_button;
    public static final int connectionDialogTitle = R.string.connection_dialog_title;
    public static final int connectionMessage = R.string.connection_message;
    public static final int loginIdEmptyMessage = R.string.login_id_empty_message;
}
