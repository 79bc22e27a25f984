package app.resources;

import om.gov.moh.phr.R;

/** The anim resources that the code reads through this name; each aliases the generated R. */
public final class AnimRes {
    private AnimRes() {
    }

    public static final int list_layout_animation = R.anim.list_layout_animation;
}
