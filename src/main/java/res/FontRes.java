package res;

import om.gov.moh.phr.R;

/** The font resources that the code reads through this name; each aliases the generated R. */
public final class FontRes {
    private FontRes() {
    }

    public static final int main = R.font.main;
}
