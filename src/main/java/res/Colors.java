package res;

import om.gov.moh.phr.R;

/** The color resources that the code reads through this name; each aliases the generated R. */
public final class Colors {
    private Colors() {
    }

    public static final int divider = R.color.divider;
    public static final int primary = R.color.primary;
    public static final int textColor = R.color.text_color;
    public static final int uncheckedTint = R.color.unchecked_tint;
}
