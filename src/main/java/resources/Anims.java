package resources;

import om.gov.moh.phr.R;

/** The anim resources that the code reads through this name; each aliases the generated R. */
public final class Anims {
    private Anims() {
    }

    public static final int layoutAnimation = R.anim.layout_animation;
    public static final int layout_anim1 = R.anim.layout_anim1;
}
