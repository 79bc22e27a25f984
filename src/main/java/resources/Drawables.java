package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class Drawables {
    private Drawables() {
    }

    public static final int avatarFemale = R.drawable.avatar_female;
    public static final int avatarMale = R.drawable.avatar_male;
    public static final int connectionDialogIcon = R.drawable.connection_dialog_icon;
    public static final int default_person_image = R.drawable.default_person_image;
    public static final int dialogIcon = R.drawable.dialog_icon;
    public static final int divider1 = R.drawable.divider1;
    public static final int ic_alert_red = R.drawable.ic_alert_red;
    public static final int ic_arrow = R.drawable.ic_arrow;
}
