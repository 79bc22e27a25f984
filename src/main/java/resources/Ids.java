package resources;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    private Ids() {
    }

    public static final int birth_down = R.id.birth_down;
    public static final int dependentPic = R.id.dependent_pic;
    public static final int dependent_name = R.id.dependent_name;
    public static final int gender = R.id.gender;
    public static final int makeCall = R.id.make_call;
    public static final int mobile_no = R.id.mobile_no;
    public static final int name_txt = R.id.name_txt;
    public static final int nationality = R.id.nationality;
    public static final int status = R.id.status;
}
