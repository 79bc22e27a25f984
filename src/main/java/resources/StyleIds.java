package resources;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class StyleIds {
    private StyleIds() {
    }

    public static final int dialog_button_text_appearance = R.style.dialog_button_text_appearance;
    public static final int dialog_message_text_appearance = R.style.dialog_message_text_appearance;
    public static final int dialog_theme = R.style.dialog_theme;
    public static final int pop_dialog = R.style.pop_dialog;
}
