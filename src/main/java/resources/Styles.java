package resources;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class Styles {
    private Styles() {
    }

    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int dialogButtonText = R.style.dialog_button_text;
    public static final int dialogMessageText = R.style.dialog_message_text;
}
