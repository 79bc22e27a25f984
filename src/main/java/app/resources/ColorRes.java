/*
 * Color ids gathered in one place for code that tints or colors views; each is the R.color id of
 * its resource, so passing either gives the same result. Several resources appear under two
 * constant names, one camelCase and one with underscores, and some constant names differ from the
 * resource they point to.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorRes {
    private ColorRes() {
    }

    /**
     * Names in the underscore form match the resource name exactly; the camelCase ones may not,
     * e.g. dropDownText points to dropdown_text.
     */
    public static final int abnormal_result = R.color.abnormal_result;
    public static final int accent = R.color.accent;
    public static final int attachmentBackground = R.color.attachment_background;
    public static final int calendarArrow = R.color.calendar_arrow;
    public static final int clinicEncounterBackground = R.color.clinic_encounter_background;
    public static final int closeIconTint = R.color.close_icon_tint;
    /**
     * colorAccent and accent are two distinct resources, as are colorPrimary and primary, so
     * swapping one for the other changes the color.
     */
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
    public static final int dialogButtonColor = R.color.dialog_button_color;
    /**
     * Same resource as ColorIds.dialogButtonText, so the two constants are interchangeable.
     */
    public static final int dialog_button_text = R.color.dialog_button_text;
    /**
     * dropDownBackground and dropdownBackground both point to drop_down_background; dropDownText
     * and dropdown_text both point to dropdown_text.
     */
    public static final int dropDownBackground = R.color.drop_down_background;
    public static final int dropDownText = R.color.dropdown_text;
    public static final int dropdownBackground = R.color.drop_down_background;
    public static final int dropdown_text = R.color.dropdown_text;
    public static final int enabled_text = R.color.enabled_text;
    public static final int headerIcon = R.color.header_icon;
    public static final int highlight = R.color.highlight;
    public static final int iconTint = R.color.icon_tint;
    public static final int negative = R.color.negative;
    /**
     * negativeButton and negative_button are one resource; negative_button_text is a separate one.
     */
    public static final int negativeButton = R.color.negative_button;
    public static final int negative_button = R.color.negative_button;
    public static final int negative_button_text = R.color.negative_button_text;
    public static final int neutral = R.color.neutral;
    public static final int normal_result = R.color.normal_result;
    public static final int pdf_title = R.color.pdf_title;
    public static final int positive = R.color.positive;
    public static final int positiveButton = R.color.positive_button;
    public static final int positive_button_text = R.color.positive_button_text;
    public static final int primary = R.color.primary;
    public static final int primary_dark_material_dark = R.color.primary_dark_material_dark;
    /**
     * The three schedule status colors are separate resources; the letters are kept as they appear
     * in the resource names.
     */
    public static final int scheduleStatusA = R.color.schedule_status_a;
    public static final int scheduleStatusF = R.color.schedule_status_f;
    public static final int scheduleStatusNone = R.color.schedule_status_none;
    public static final int secondary = R.color.secondary;
    public static final int separator = R.color.separator;
    /**
     * snackbarColor and snackbar_color alias the same resource.
     */
    public static final int snackbarColor = R.color.snackbar_color;
    public static final int snackbar_color = R.color.snackbar_color;
    public static final int spinnerText = R.color.spinner_text;
    public static final int swipeRed = R.color.swipe_red;
    public static final int titleText = R.color.title_text;
    public static final int unselectedTextColor = R.color.unselected_text_color;
}
