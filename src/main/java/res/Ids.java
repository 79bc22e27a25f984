/*
 * Holds view id aliases for the res package. The class shares its simple name with resources.Ids,
 * so the import decides which set of fields a caller sees.
 */
package res;

import om.gov.moh.phr.R;

/** The id resources that the code reads through this name; each aliases the generated R. */
public final class Ids {
    private Ids() {
    }

    public static final int backButton = R.id.back_button;
    public static final int commentsField = R.id.comments_field;
    public static final int contentLayout = R.id.content_layout;
    public static final int descriptionText = R.id.description_text;
    public static final int emailField = R.id.email_field;
    public static final int helpButton = R.id.help_button;
    /**
     * Aliases R.id.loadingIndicator, whose resource name is camel case unlike the others here.
     * resources.Ids exposes the same int under the same field name.
     */
    public static final int loadingIndicator = R.id.loadingIndicator;
    public static final int questionsCard = R.id.questions_card;
    public static final int slider = R.id.slider;
    public static final int submitButton = R.id.submit_button;
    public static final int tabIcon = R.id.tab_icon;
    public static final int tabTitle = R.id.tab_title;
    public static final int titleText = R.id.title_text;
    public static final int toolbar = R.id.toolbar;
}
