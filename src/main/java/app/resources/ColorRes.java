package app.resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int attachmentBackground = R.color.attachment_background;
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorBlue = R.color.color_blue;
    public static final int colorDefault = R.color.color_default;
    public static final int colorGreen = R.color.color_green;
    public static final int colorGrey = R.color.color_grey;
    public static final int colorOrange = R.color.color_orange;
    public static final int colorRed = R.color.color_red;
    public static final int dayHighlight = R.color.day_highlight;
    public static final int negative_button_text = R.color.negative_button_text;
    public static final int positive_button_text = R.color.positive_button_text;
    public static final int snackbar_color = R.color.snackbar_color;
}
