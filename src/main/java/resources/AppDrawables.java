package resources;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class AppDrawables {
    private AppDrawables() {
    }

    public static final int connection_error = R.drawable.connection_error;
    public static final int empty_list = R.drawable.empty_list;
    public static final int request_error = R.drawable.request_error;
}
