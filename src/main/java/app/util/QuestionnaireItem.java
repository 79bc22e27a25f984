package app.util;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiGetQuestionnaireList;

/**
 * One questionnaire section in the blood-donation questionnaire, with the option chosen for each
 * of its questions (-1 while unanswered).
 */
public class QuestionnaireItem {
    private final ApiGetQuestionnaireList.Result result;
    private final ArrayList selectedAnswers;

    public QuestionnaireItem(ApiGetQuestionnaireList.Result result, ArrayList selectedAnswers) {
        this.result = result;
        this.selectedAnswers = selectedAnswers;
    }

    public ApiGetQuestionnaireList.Result getResult() {
        return result;
    }

    public ArrayList getSelectedAnswers() {
        return selectedAnswers;
    }

    /**
     * The same list as getSelectedAnswers, as the question list reads it.
     */
    public ArrayList getAnswers() {
        return selectedAnswers;
    }
}
