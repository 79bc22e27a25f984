package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class IdRes {
    private IdRes() {
    }

    public static final int ageText = R.id.age_text;
    public static final int avatarImage = R.id.avatar_image;
    public static final int bloodGroupText = R.id.blood_group_text;
    public static final int civilIdText = R.id.civil_id_text;
    public static final int firstLabel = R.id.first_label;
    public static final int nameText = R.id.name_text;
    public static final int secondLabel = R.id.second_label;
}
