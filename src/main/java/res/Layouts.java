package res;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class Layouts {
    private Layouts() {
    }

    public static final int feedbackComment = R.layout.feedback_comment;
    public static final int feedbackEmail = R.layout.feedback_email;
    public static final int feedbackSlider = R.layout.feedback_slider;
    public static final int feedbackTabs = R.layout.feedback_tabs;
    public static final int fragmentVisitFeedback = R.layout.fragment_visit_feedback;
    public static final int tabImage = R.layout.tab_image;
    public static final int tabText = R.layout.tab_text;
}
