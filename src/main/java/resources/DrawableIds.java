package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int divider_y = R.drawable.divider_y;
    public static final int encounterIcon = R.drawable.encounter_icon;
    public static final int ic_procedures = R.drawable.ic_procedures;
    public static final int offlineIcon = R.drawable.offline_icon;
    public static final int reminderOffIcon = R.drawable.reminder_off_icon;
    public static final int reminderOnIcon = R.drawable.reminder_on_icon;
}
