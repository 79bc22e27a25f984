package util;

import java.util.ArrayList;

/**
 * A questionnaire section's questions under its title in the app language.
 */
public class QuestionnaireSection {
    private final ArrayList questions;
    private final String title;

    public QuestionnaireSection(ArrayList questions, String title) {
        this.questions = questions;
        this.title = title;
    }
}
