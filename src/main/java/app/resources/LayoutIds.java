package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int questionnaireItem = R.layout.questionnaire_item;
    public static final int questionnaireQuestionItem = R.layout.questionnaire_question_item;
    public static final int virtualAppointmentItem = R.layout.virtual_appointment_item;
}
