/*
 * Gathers drawable ids in the resources package for icons, markers, shapes and a set of feedback
 * item backgrounds. Each field aliases one R.drawable entry and is a plain int read by callers.
 * Most field names copy the resource name exactly. The exceptions are encounterIcon, offlineIcon,
 * reminderOffIcon and reminderOnIcon, which are camel-cased from it.
 */
package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class DrawableIds {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private DrawableIds() {
    }

    public static final int divider_y = R.drawable.divider_y;
    public static final int encounterIcon = R.drawable.encounter_icon;
    public static final int ic_custom_marker = R.drawable.ic_custom_marker;
    public static final int ic_drop_marker = R.drawable.ic_drop_marker;
    public static final int ic_no_internet = R.drawable.ic_no_internet;
    public static final int ic_normal_marker = R.drawable.ic_normal_marker;
    public static final int ic_procedures = R.drawable.ic_procedures;
    public static final int offlineIcon = R.drawable.offline_icon;
    /**
     * These two reminder icons are distinct drawables. ColorIds has reminderOff and reminderOn
     * fields with matching names, but those are color ids and cannot stand in for these even
     * though both are ints.
     */
    public static final int reminderOffIcon = R.drawable.reminder_off_icon;
    public static final int reminderOnIcon = R.drawable.reminder_on_icon;
    public static final int shape_future_dynamic = R.drawable.shape_future_dynamic;
    public static final int shape_past_dynamic = R.drawable.shape_past_dynamic;
    /**
     * The sixteen tb_feedback_item_backgroud_ fields form a four by four set. Each crosses a
     * position word (bottom, middle, single or top) with a color word (blue, green, orange or
     * yellow), so the drawable for a given pair is the field carrying both words. Each field name
     * equals its resource name, so renaming a resource means changing the right-hand side and
     * every caller of the field.
     */
    public static final int tb_feedback_item_backgroud_bottom_blue = R.drawable.tb_feedback_item_backgroud_bottom_blue;
    public static final int tb_feedback_item_backgroud_bottom_green = R.drawable.tb_feedback_item_backgroud_bottom_green;
    public static final int tb_feedback_item_backgroud_bottom_orange = R.drawable.tb_feedback_item_backgroud_bottom_orange;
    public static final int tb_feedback_item_backgroud_bottom_yellow = R.drawable.tb_feedback_item_backgroud_bottom_yellow;
    public static final int tb_feedback_item_backgroud_middle_blue = R.drawable.tb_feedback_item_backgroud_middle_blue;
    public static final int tb_feedback_item_backgroud_middle_green = R.drawable.tb_feedback_item_backgroud_middle_green;
    public static final int tb_feedback_item_backgroud_middle_orange = R.drawable.tb_feedback_item_backgroud_middle_orange;
    public static final int tb_feedback_item_backgroud_middle_yellow = R.drawable.tb_feedback_item_backgroud_middle_yellow;
    /**
     * The single_ entries sit between middle_ and top_ only because the fields are sorted
     * alphabetically.
     */
    public static final int tb_feedback_item_backgroud_single_blue = R.drawable.tb_feedback_item_backgroud_single_blue;
    public static final int tb_feedback_item_backgroud_single_green = R.drawable.tb_feedback_item_backgroud_single_green;
    public static final int tb_feedback_item_backgroud_single_orange = R.drawable.tb_feedback_item_backgroud_single_orange;
    public static final int tb_feedback_item_backgroud_single_yellow = R.drawable.tb_feedback_item_backgroud_single_yellow;
    public static final int tb_feedback_item_backgroud_top_blue = R.drawable.tb_feedback_item_backgroud_top_blue;
    public static final int tb_feedback_item_backgroud_top_green = R.drawable.tb_feedback_item_backgroud_top_green;
    public static final int tb_feedback_item_backgroud_top_orange = R.drawable.tb_feedback_item_backgroud_top_orange;
    public static final int tb_feedback_item_backgroud_top_yellow = R.drawable.tb_feedback_item_backgroud_top_yellow;
}
