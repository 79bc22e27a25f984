package app.resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorRes {
    private ColorRes() {
    }

    public static final int calendarArrow = R.color.calendar_arrow;
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorBlue = R.color.color_blue;
    public static final int colorDefault = R.color.color_default;
    public static final int colorGreen = R.color.color_green;
    public static final int colorGrey = R.color.color_grey;
    public static final int colorOrange = R.color.color_orange;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorRed = R.color.color_red;
    public static final int colorTextSecondary = R.color.color_text_secondary;
    public static final int darkGrayColor = R.color.dark_gray_color;
    public static final int dayHighlight = R.color.day_highlight;
    public static final int dropdown_text = R.color.dropdown_text;
    public static final int enabled_text = R.color.enabled_text;
    public static final int highlight = R.color.highlight;
    public static final int negative_button = R.color.negative_button;
    public static final int negative_button_text = R.color.negative_button_text;
    public static final int pdf_title = R.color.pdf_title;
    public static final int positive_button_text = R.color.positive_button_text;
    public static final int primary = R.color.primary;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    public static final int snackbar_color = R.color.snackbar_color;
}
