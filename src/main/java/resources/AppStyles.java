package resources;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class AppStyles {
    private AppStyles() {
    }

    public static final int MyAnimation_Window = R.style.my_animation_window;
}
