/*
 * Gives short Java names for the app's style resources, as int ids taken from R.style. Some
 * resources have two names here: DialogButtonTextAppearance and dialog_button_text_appearance hold
 * the same id, and so do dialogAnimation and dialog_animation. Either name of a pair works, but
 * renaming the resource means changing both fields.
 */
package resources;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class StyleRes {
    private StyleRes() {
    }

    /**
     * Same id as dialog_button_text_appearance below.
     */
    public static final int DialogButtonTextAppearance = R.style.dialog_button_text_appearance;
    public static final int LoadingDialogTheme = R.style.loading_dialog_theme;
    public static final int bottom_sheet_animation = R.style.bottom_sheet_animation;
    public static final int buttonText = R.style.button_text;
    public static final int datePickerTheme = R.style.date_picker_theme;
    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int dialogButtonText = R.style.dialog_button_text;
    public static final int dialogMessageText = R.style.dialog_message_text;
    public static final int dialog_animation = R.style.dialog_animation;
    public static final int dialog_button_text_appearance = R.style.dialog_button_text_appearance;
    public static final int dialog_message_text_appearance = R.style.dialog_message_text_appearance;
    /**
     * Holds R.style.loading_theme, a different resource from LoadingDialogTheme's
     * R.style.loading_dialog_theme.
     */
    public static final int loadingTheme = R.style.loading_theme;
    public static final int messageText = R.style.message_text;
}
