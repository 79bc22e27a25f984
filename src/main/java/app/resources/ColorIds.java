package app.resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorIds {
    private ColorIds() {
    }

    public static final int dialogButtonText = R.color.dialog_button_text;
    public static final int dialogMessageText = R.color.dialog_message_text;
}
