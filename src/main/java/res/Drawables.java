package res;

import om.gov.moh.phr.R;

/** The drawable resources that the code reads through this name; each aliases the generated R. */
public final class Drawables {
    private Drawables() {
    }

    public static final int tutorialIcon = R.drawable.tutorial_icon;
}
