package resources;

import om.gov.moh.phr.R;

/** The anim resources that the code reads through this name; each aliases the generated R. */
public final class AnimIds {
    private AnimIds() {
    }

    public static final int biometric_sensor_anim = R.anim.biometric_sensor_anim;
}
