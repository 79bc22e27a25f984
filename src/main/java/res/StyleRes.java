package res;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int CardTextAppearance = R.style.card_text_appearance;
    public static final int DialogAnimation = R.style.dialog_animation;
    public static final int dialogAnimation = R.style.dialog_animation;
    public static final int successDialogTheme = R.style.success_dialog_theme;
}
