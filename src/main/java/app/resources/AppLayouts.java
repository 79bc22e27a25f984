package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class AppLayouts {
    private AppLayouts() {
    }

    public static final int activity_register = R.layout.activity_register;
    public static final int activity_splash = R.layout.activity_splash;
    public static final int activity_video_call = R.layout.activity_video_call;
    public static final int dialog_loading = R.layout.dialog_loading;
}
