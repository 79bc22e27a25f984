/*
 * Layout ids for list rows, one per row type, each equal to the R.layout id it names, so either
 * value inflates the same file.
 */
package app.resources;

import om.gov.moh.phr.R;

/** The layout resources that the code reads through this name; each aliases the generated R. */
public final class LayoutIds {
    private LayoutIds() {
    }

    /**
     * Every constant here is the camelCase form of an underscored resource name, e.g.
     * appointmentItem for appointment_item. Each of the fourteen points to a different layout.
     */
    public static final int appointmentItem = R.layout.appointment_item;
    public static final int bloodDonationCampItem = R.layout.blood_donation_camp_item;
    public static final int bloodDonationItem = R.layout.blood_donation_item;
    public static final int cultureItem = R.layout.culture_item;
    public static final int friendChatItem = R.layout.friend_chat_item;
    public static final int friendListItem = R.layout.friend_list_item;
    public static final int labOrdersItem = R.layout.lab_orders_item;
    public static final int nurseNoteItem = R.layout.nurse_note_item;
    public static final int questionnaireItem = R.layout.questionnaire_item;
    public static final int questionnaireQuestionItem = R.layout.questionnaire_question_item;
    public static final int recentVitalItem = R.layout.recent_vital_item;
    /**
     * singleChoiceItem and AppLayoutIds.instituteItem are different layouts.
     */
    public static final int singleChoiceItem = R.layout.single_choice_item;
    public static final int virtualAppointmentItem = R.layout.virtual_appointment_item;
    public static final int vitalRecordItem = R.layout.vital_record_item;
}
