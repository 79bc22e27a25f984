package app.resources;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int BottomDialogTheme = R.style.bottom_dialog_theme;
    public static final int DialogButtonText = R.style.dialog_button_text;
    public static final int DialogMessageText = R.style.dialog_message_text;
    public static final int bottom_sheet_animation = R.style.bottom_sheet_animation;
    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int dialogButtonText = R.style.dialog_button_text;
    public static final int dialogMessageText = R.style.dialog_message_text;
    public static final int dialog_theme = R.style.dialog_theme;
}
