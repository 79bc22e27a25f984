/*
 * Names the app's anim resources for code that uses them. Each constant holds the same id as the R
 * field it points to, so either can be passed wherever an anim id is expected.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The anim resources that the code reads through this name; each aliases the generated R. */
public final class AnimRes {
    private AnimRes() {
    }

    public static final int cardEnter = R.anim.card_enter;
    /**
     * layoutAnimation and layout_animation are one resource under two names, as are
     * listLayoutAnimation and list_layout_animation.
     */
    public static final int layoutAnimation = R.anim.layout_animation;
    public static final int layout_animation = R.anim.layout_animation;
    public static final int listLayoutAnimation = R.anim.list_layout_animation;
    public static final int list_animation = R.anim.list_animation;
    public static final int list_layout_animation = R.anim.list_layout_animation;
    public static final int recycler_layout_animation = R.anim.recycler_layout_animation;
    public static final int sectionEnter = R.anim.section_enter;
    public static final int section_animation = R.anim.section_animation;
    public static final int showcase_animation = R.anim.showcase_animation;
}
