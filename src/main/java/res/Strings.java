/*
 * Maps string ids for the res package onto camel-case fields. Each field name is its resource name
 * with the underscores dropped and the next letter capitalized: feedback_failed becomes
 * feedbackFailed, and rating_slight_smile becomes ratingSlightSmile.
 */
package res;

import om.gov.moh.phr.R;

/** The string resources that the code reads through this name; each aliases the generated R. */
public final class Strings {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private Strings() {
    }

    public static final int defaulterFeedbackDescription = R.string.defaulter_feedback_description;
    public static final int feedbackDescription = R.string.feedback_description;
    public static final int feedbackFailed = R.string.feedback_failed;
    public static final int feedbackSaved = R.string.feedback_saved;
    public static final int feedbackThanks = R.string.feedback_thanks;
    public static final int feedbackTitle = R.string.feedback_title;
    public static final int invalidEmail = R.string.invalid_email;
    /**
     * Each of the five rating strings aliases a separate resource. Field order carries no meaning
     * to the language or to R, and these are listed alphabetically, not in any order along a
     * scale.
     */
    public static final int ratingFrowning = R.string.rating_frowning;
    public static final int ratingNeutral = R.string.rating_neutral;
    public static final int ratingSlightFrown = R.string.rating_slight_frown;
    public static final int ratingSlightSmile = R.string.rating_slight_smile;
    public static final int ratingSmiling = R.string.rating_smiling;
    public static final int tutorialTitle = R.string.tutorial_title;
    public static final int visitFeedbackDescription = R.string.visit_feedback_description;
    public static final int visitFeedbackTitle = R.string.visit_feedback_title;
}
