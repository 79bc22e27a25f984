package res;

import om.gov.moh.phr.R;

/** The style resources that the code reads through this name; each aliases the generated R. */
public final class Styles {
    private Styles() {
    }

    public static final int optionText = R.style.option_text;
    public static final int questionText = R.style.question_text;
}
