package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class Drawables {
    private Drawables() {
    }

    public static final int avatarFemale = R.drawable.avatar_female;
    public static final int avatarMale = R.drawable.avatar_male;
    public static final int dialogIcon = R.drawable.dialog_icon;
}
