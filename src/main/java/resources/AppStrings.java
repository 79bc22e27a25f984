package resources;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class AppStrings {
    private AppStrings() {
    }

    public static final int app_end = R.string.app_end;
    public static final int clinics = R.string.clinics;
    public static final int go_bck = R.string.go_bck;
    public static final int no_clinics = R.string.no_clinics;
    public static final int no_io = R.string.no_io;
    public static final int no_io_msg = R.string.no_io_msg;
    public static final int selectCenter = R.string.select_center;
}
