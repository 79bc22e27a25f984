package resources;

import om.gov.moh.phr.R;

/** The attr resources that the code reads through this name; each aliases the generated R. */
public final class AttrIds {
    private AttrIds() {
    }

    public static final int overlayAccentColor = R.attr.overlay_accent_color;
    public static final int overlayColor = R.attr.overlay_color;
    public static final int overlayEnabled = R.attr.overlay_enabled;
    public static final int surfaceColor = R.attr.surface_color;
}
