/*
 * Exposes color resource ids in the resources package, mixing snake_case and camel-case field
 * names. Callers match each name exactly, so renaming a field breaks every use at compile time.
 */
package resources;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class ColorIds {
    /**
     * Private, so the class serves only as a holder of static ids.
     */
    private ColorIds() {
    }

    public static final int dialog_button_text = R.color.dialog_button_text;
    public static final int encounterBackground = R.color.encounter_background;
    public static final int encounterHighlight = R.color.encounter_highlight;
    public static final int reminderOff = R.color.reminder_off;
    public static final int reminderOn = R.color.reminder_on;
    public static final int snackbar_color = R.color.snackbar_color;
    public static final int timeline_background = R.color.timeline_background;
    public static final int timeline_text = R.color.timeline_text;
    public static final int timeline_text_highlight = R.color.timeline_text_highlight;
}
