/*
 * Walks through the blood-donation screen from the home tile for a signed-in adult. It covers
 * status and history, booking through bank, questionnaire, slots and save, cancelling, how Submit
 * depends on the answers, a bank with no donation types, and the cached history shown on error
 * code 4. The activity controller is kept so that a test can push the activity through stop and
 * state saving in the middle of a booking. Helpers find child sheets by class rather than by tag,
 * wait until their views exist, and check the stub server's BloodDonation area for what was
 * booked.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.dialogfragments.BdQuestionsFragment;
import om.gov.moh.phr.dialogfragments.BloodDonationSlotsFragment;
import om.gov.moh.phr.dialogfragments.CancelAppointmentDialogFragment;
import om.gov.moh.phr.dialogfragments.SaveBloodDonationAppointmentDialogFragment;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;
import stub.backend.BloodDonation;

/** Blood donation from the home's tile for the seeded adult patient, and its error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class BloodDonationTest {
    /**
     * Holds the stub server whose BloodDonation area the tests inspect and reconfigure.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The controller is kept as well as the activity, so a test can drive lifecycle steps such as
     * pause, stop and saving state.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Taps the tile and waits for the donor's status. */
    private BloodDonationsFragment open() {
        // The home fragment must be on top before its tile can be tapped.
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
        Screens.tapTile(main, "Blood Donation");
        Backend.waitUntil(() -> Screens.shown(main) instanceof BloodDonationsFragment);
        BloodDonationsFragment screen = (BloodDonationsFragment) Screens.shown(main);
        // A non-empty status text shows that the donor's data has arrived.
        Backend.waitUntil(() -> Screens.text(screen.getView(), R.id.status_text).length() > 0);
        return screen;
    }

    /** The sheet of this type that the parent shows, once its view is made. */
    private static <T extends Fragment> T sheet(Fragment parent, Class<T> type) {
        // Filled inside the wait and read after it; the lambda can add to the list even though it
        // cannot reassign it.
        List<T> found = new ArrayList<>();
        Backend.waitUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // Only fragments of the wanted class whose view has been created count, and the
                // first one collected is returned.
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The tile, the make-appointment button, the blood bank at this position: its questionnaire. */
    private BdQuestionsFragment questionnaireOf(int bank) {
        BloodDonationsFragment screen = open();
        screen.getView().findViewById(R.id.add_button).performClick();
        SelectInstituteClinicsAppointmentFragment banks = sheet(screen, SelectInstituteClinicsAppointmentFragment.class);
        // The banks list must show three rows, including the central bank, before the row at the
        // given position is tapped.
        assertTrue(Screens.rows(banks.getView(), R.id.institutes_recycler, 3).contains("Central Blood Bank"));
        ((RecyclerView) banks.getView().findViewById(R.id.institutes_recycler)).getChildAt(bank).performClick();
        // The questionnaire is a child of the banks sheet, not of the screen.
        return sheet(banks, BdQuestionsFragment.class);
    }

    /** The rows of the questionnaire's questions, section after section. */
    private static List<View> questions(BdQuestionsFragment questionnaire) {
        RecyclerView sections = questionnaire.getView().findViewById(R.id.rv_questions);
        // The questionnaire lays out two sections, each holding its own nested list of question
        // rows.
        Backend.waitUntil(() -> sections.getChildCount() == 2);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            RecyclerView section = sections.getChildAt(i).findViewById(R.id.questions_id);
            Backend.waitUntil(() -> section.getChildCount() > 0);
            // Rows are appended section by section, so index 0 is the first section's first
            // question.
            for (int j = 0; j < section.getChildCount(); j++) rows.add(section.getChildAt(j));
        }
        return rows;
    }

    private static Dialog latestDialogWith(int viewId) {
        // The latest dialog must be showing and must contain the view, so an earlier dialog still
        // on record does not end the wait.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Status, blood group's donations (one deferred), next possible donations, the upcoming appointment. */
    @Test
    public void showsStatusHistoryAndUpcomingAppointment() {
        View screen = open().getView();
        assertEquals("Active", Screens.text(screen, R.id.status_text));
        assertEquals(main.getString(R.string.group_patient_active), Screens.text(screen, R.id.status_description));
        assertEquals(main.getString(R.string.group_donation_twice), Screens.text(screen, R.id.donation_count));
        // The line joins the day count, the days-for string and the donation type, separated by
        // single spaces.
        assertEquals("50 days " + main.getString(R.string.group_days_for) + " " + main.getString(R.string.group_whole_blood),
                Screens.text(screen, R.id.next_donation_one));
        // This donor's third next-donation line is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.next_donation_three).getVisibility());
        // The test waits for three history rows, one of them deferred for low haemoglobin.
        String history = Screens.rows(screen, R.id.donations_recycler, 3);
        assertTrue(history, history.contains("Central Blood Bank") && history.contains("Ministry of Health camp")
                && history.contains("Low haemoglobin"));
        String upcoming = Screens.rows(screen, R.id.next_recycler, 1);
        assertTrue(upcoming, upcoming.contains("Central Blood Bank") && upcoming.contains("Apheresis Platelets"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_button).getVisibility());
    }

    /** Bank, questionnaire, the first day's slots, save (the sheets' arguments parcelled as the app goes to the background); the booking then shows as upcoming, with the answers. */
    @Test
    public void bookingThroughTheQuestionnaireShowsAsUpcoming() {
        BdQuestionsFragment questionnaire = questionnaireOf(0);
        // Answering no to every question enables Submit.
        for (View question : questions(questionnaire)) question.findViewById(R.id.answer_no).performClick();
        questionnaire.getView().findViewById(R.id.btn_submit).performClick();

        BloodDonationSlotsFragment slots = sheet(questionnaire, BloodDonationSlotsFragment.class);
        RecyclerView times = slots.getView().findViewById(R.id.recyclerview);
        // The first day offers three slots; the first time is upper-cased before the comparison,
        // so the case the locale gives AM or PM does not matter.
        Backend.waitUntil(() -> times.getChildCount() == 3);
        assertEquals("08:00 AM", Screens.text(times.getChildAt(0), R.id.time_text_view).toUpperCase());
        times.getChildAt(0).performClick();
        SaveBloodDonationAppointmentDialogFragment save = sheet(slots, SaveBloodDonationAppointmentDialogFragment.class);
        Bundle state = new Bundle();
        // Stopping the activity and saving its state makes the open sheets save their arguments;
        // writing the bundle to a Parcel then fails here if any argument cannot be parcelled.
        controller.pause().stop().saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();
        // The activity returns to resumed before the save sheet's submit is tapped.
        controller.start().resume();
        save.getView().findViewById(R.id.submit_button).performClick();
        latestDialogWith(R.id.btn_confirmCancel).findViewById(R.id.btn_confirmCancel).performClick();

        // open taps the tile again; the new booking must show as upcoming whole blood.
        String upcoming = Screens.rows(open().getView(), R.id.next_recycler, 1);
        assertTrue(upcoming, upcoming.contains("Central Blood Bank") && upcoming.contains("Whole Blood"));
        List<JsonObject> booked = backend.server.area(BloodDonation.class).appointmentsOf("10234567");
        // Two appointments: the one already shown as upcoming, and the new booking, which comes
        // last.
        assertEquals(2, booked.size());
        // The booking carries all five answers, and the first of them is N, matching the no given
        // to every question.
        assertEquals(5, booked.get(1).getAsJsonArray("donorQuestionnaire").size());
        assertEquals("N", booked.get(1).getAsJsonArray("donorQuestionnaire").get(0).getAsJsonObject().get("answer").getAsString());
    }

    /** Cancel on the upcoming row, confirmed; the row goes and the backend holds no appointment. */
    @Test
    public void cancelRemovesTheUpcomingAppointment() {
        BloodDonationsFragment screen = open();
        // Called for its wait only: the upcoming list must have its one row before the test
        // reaches into it.
        Screens.rows(screen.getView(), R.id.next_recycler, 1);
        ((RecyclerView) screen.getView().findViewById(R.id.next_recycler)).getChildAt(0).findViewById(R.id.appointment_cancel).performClick();
        // Confirms on the cancel sheet, then tapping the result dialog's root dismisses it.
        sheet(screen, CancelAppointmentDialogFragment.class).getView().findViewById(R.id.btn_confirm).performClick();
        latestDialogWith(R.id.dialog_root).findViewById(R.id.dialog_root).performClick();

        // Uses the adapter count rather than the child count, so the row must be gone from the
        // data.
        Backend.waitUntil(() -> ((RecyclerView) screen.getView().findViewById(R.id.next_recycler)).getAdapter().getItemCount() == 0);
        assertTrue(backend.server.area(BloodDonation.class).appointmentsOf("10234567").isEmpty());
    }

    /** Submit stays off until every question has an answer; a changed answer counts once. */
    @Test
    public void submitWaitsForEveryAnswer() {
        BdQuestionsFragment questionnaire = questionnaireOf(0);
        View submit = questionnaire.getView().findViewById(R.id.btn_submit);
        List<View> questions = questions(questionnaire);
        assertEquals(5, questions.size());
        // Four yes answers, then the first is changed to no: still four of five answered, so
        // Submit stays off until the fifth is answered.
        for (int i = 0; i < 4; i++) questions.get(i).findViewById(R.id.answer_yes).performClick();
        questions.get(0).findViewById(R.id.answer_no).performClick();
        assertFalse(submit.isEnabled());
        questions.get(4).findViewById(R.id.answer_no).performClick();
        assertTrue(submit.isEnabled());
    }

    /** A bank that offers no donation type: Submit shows the no-donation sheet and no slots. */
    @Test
    public void bankWithoutDonationTypesShowsTheNoDonationSheet() {
        // The bank at position 2 is the one that offers no donation type.
        BdQuestionsFragment questionnaire = questionnaireOf(2);
        for (View question : questions(questionnaire)) question.findViewById(R.id.answer_no).performClick();
        questionnaire.getView().findViewById(R.id.btn_submit).performClick();

        Dialog sheet = latestDialogWith(R.id.btn_action);
        assertEquals(main.getString(R.string.no_donation_title), Screens.text(sheet.getWindow().getDecorView(), R.id.tv_title));
        // No child fragment at all means no slots sheet was opened.
        assertTrue(questionnaire.getChildFragmentManager().getFragments().isEmpty());
    }

    /** Code 4 from the history: the copy cached by the last visit, with the error sheet. */
    @Test
    public void code4HistoryShowsTheCachedCopyWithItsSheet() {
        // The first visit caches the history; going back leaves the screen so that the next open
        // fetches it again.
        open().getView().findViewById(R.id.back_button).performClick();
        // From here on the history request answers with code 4.
        backend.server.area(BloodDonation.class).answerHistoryWith(4);

        View screen = open().getView();
        // The Active status still shows, taken from the cached copy.
        assertEquals("Active", Screens.text(screen, R.id.status_text));
        Dialog sheet = latestDialogWith(R.id.btn_action);
        assertEquals(main.getString(R.string.request_error_title), Screens.text(sheet.getWindow().getDecorView(), R.id.tv_title));
    }
}
