package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class Strings {
    private Strings() {
    }

    public static final int active_dep_label = R.string.active_dep_label;
    public static final int dependentsTitle = R.string.dependents_title;
    public static final int female = R.string.female;
    public static final int inactive_dep_label = R.string.inactive_dep_label;
    public static final int linkedInstitutesTitle = R.string.linked_institutes_title;
    public static final int male = R.string.male;
}
