/*
 * Drives the app's TB screens through Robolectric: each test signs a clinician in against the
 * Backend rule, opens a bottom tab of MainActivity and clicks through fragments, sheets and
 * pickers, waiting with Backend.waitUntil for every asynchronous screen change before touching the
 * next view. All helpers share the main field, which signInClinician sets, so sign-in must come
 * first in each test. Results are checked on screen, through toasts, visibility and row text, and
 * also by posting straight to the backend's TB endpoints with the same access token. Patient
 * picking, date and time picking, swiping and form filling are helpers that several tests reuse.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.TimeUnit;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.VideoCalls;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.activities.VideoCallActivity;
import om.gov.moh.phr.dialogfragments.TBFeedbackFormFragment;
import om.gov.moh.phr.fragments.tbregister.TBPatientListFragment;
import om.gov.moh.phr.fragments.tbregister.TBScheduleFragment;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.vconsol.ui.meeting.MeetingFragment;

/** TB care from the clinician's tabs against the stub backend's TB register. */
@RunWith(RobolectricTestRunner.class)
public class TuberculosisTest {
    /**
     * A rule, so each test gets its own backend; its post method serves both to sign in and to
     * read back what the screens wrote.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Set only by signInClinician; every helper below dereferences it and would throw a
     * NullPointerException if called before sign-in.
     */
    private MainActivity main;

    /** The clinician with the TB role signs in with her password (what LoginActivity stores) and lands on her home. */
    private void signInClinician() throws Exception {
        // The token comes from a real login call, so the requests the screens send later carry a
        // token this backend accepts.
        JsonObject result = backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result");
        AccessToken.getInstance().setAccessToken(result.get("access_token").getAsString());
        AccessToken.getInstance().setRefreshToken("10987654");
        AccessToken.getInstance().setIdToken("huda.balushi");
        Context app = RuntimeEnvironment.getApplication();
        // The roles and institutes are stored as raw JSON text from toString(); commit() writes
        // synchronously, so the values are in place before MainActivity is built below.
        app.getSharedPreferences("api_gettoken_roles", Context.MODE_PRIVATE).edit()
                .putString("PARAM_ROLES", result.getAsJsonObject("userDetails").get("roles").toString()).commit();
        app.getSharedPreferences("api_gettoken_inst", Context.MODE_PRIVATE).edit()
                .putString("PARAM_INSTITUTES", result.get("userIntitutes").toString()).commit();
        // setup() runs create, start and resume, so the bottom tabs exist and can be clicked as
        // soon as this returns.
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Screens.shown(main);
    }

    /**
     * Clicks a tab by view id, then blocks until the activity's shown fragment is of the expected
     * class and returns it cast to that class.
     */
    private <T extends Fragment> T tab(int tab, Class<T> screen) {
        main.findViewById(tab).performClick();
        Backend.waitUntil(() -> screen.isInstance(Screens.shown(main)));
        return screen.cast(Screens.shown(main));
    }

    /**
     * Waits for both the tagged fragment in the parent's child manager and its view, because a
     * dialog fragment is added before its view exists and getView() would give null in between.
     */
    private static DialogFragment sheet(Fragment parent, String tag) {
        Backend.waitUntil(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The schedule's patient-list button, the register (filtered when a civil id is given), a patient picked: back on the schedule. */
    private TBScheduleFragment pickPatient(TBScheduleFragment schedule, String civilId) {
        schedule.getView().findViewById(R.id.patient_list_button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBPatientListFragment);
        TBPatientListFragment register = (TBPatientListFragment) Screens.shown(main);
        RecyclerView rows = register.getView().findViewById(R.id.recyclerview);
        // The unfiltered register must first show exactly three rows; waiting here also keeps that
        // first load from landing after the filtered one and replacing it.
        Backend.waitUntil(() -> rows.getChildCount() == 3);
        register.getView().findViewById(R.id.action_button).performClick();
        View filter = sheet(register, "TBPatientFilterFragment").getView();
        ((EditText) filter.findViewById(R.id.civil_id_input)).setText(civilId);
        filter.findViewById(R.id.search_button).performClick();
        // After the search exactly one row must remain and carry the typed civil id; for example,
        // "10456789" narrows the three rows to one.
        Backend.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals(civilId, Screens.text(rows.getChildAt(0), R.id.txt_civil_id));
        // The schedule is looked up again after the row click rather than reusing the argument,
        // since the fragment shown after the pick need not be that same instance.
        rows.getChildAt(0).findViewById(R.id.patient_item_container).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBScheduleFragment);
        return (TBScheduleFragment) Screens.shown(main);
    }

    /** The date range picker: today tapped as the first and the last day, then confirmed. */
    private void pickToday(TBScheduleFragment schedule) {
        schedule.getView().findViewById(R.id.date_button).performClick();
        // A one-element array, because the lambda can capture only effectively final locals but
        // has to store the picker it finds.
        Fragment[] picker = new Fragment[1];
        // The picker is searched for by type among all the activity's fragments, and only once its
        // view exists.
        Backend.waitUntil(() -> (picker[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaterialDatePicker && f.getView() != null).findFirst().orElse(null)) != null);
        // The day number as it appears in a calendar cell, with no leading zero; for example "7"
        // on the seventh.
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        // The same day is tapped twice: in a range picker the first tap sets the start and the
        // second the end, giving a one-day range.
        for (int tap = 0; tap < 2; tap++) {
            // The month grid is looked up again on each tap, because the picker may rebuild its
            // cells after the first selection.
            GridView month = shownMonth(picker[0].getView());
            for (int i = 0; i < month.getChildCount(); i++) {
                View day = month.getChildAt(i);
                if (day instanceof TextView && today.equals(((TextView) day).getText().toString())) {
                    // performItemClick takes an adapter position, so the child index is offset by
                    // the first visible position.
                    month.performItemClick(day, month.getFirstVisiblePosition() + i, 0);
                    break;
                }
            }
        }
        // Confirming closes the picker and hands the chosen range back to the schedule screen.
        picker[0].getView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
    }

    /** The month grid of the date picker that shows the current month. */
    private static GridView shownMonth(View view) {
        // A grid counts as the current month when its adapter's middle item, read as epoch
        // milliseconds, falls in this month in UTC; the middle position is used because it lies
        // away from the grid's first and last cells. A grid with no children yet is skipped as not
        // laid out.
        if (view instanceof GridView) {
            Object middle = ((GridView) view).getAdapter().getItem(((GridView) view).getAdapter().getCount() / 2);
            boolean current = middle instanceof Long
                    && Instant.ofEpochMilli((Long) middle).atZone(ZoneOffset.UTC).getMonth() == LocalDate.now().getMonth();
            return current && ((GridView) view).getChildCount() > 0 ? (GridView) view : null;
        }
        // Depth-first over the children, returning the first matching grid, or null when none
        // matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView month = shownMonth(((ViewGroup) view).getChildAt(i));
            if (month != null) return month;
        }
        return null;
    }

    /** The time picker, accepted at the time it opens on. */
    private void pickTime(TBScheduleFragment schedule) {
        // The time picker is found by its tag in the activity's manager, and OK is pressed without
        // moving the hands, so the saved time is the one it opened on.
        schedule.getView().findViewById(R.id.time_button).performClick();
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog").getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    /**
     * The reset comes first so that a toast left over from an earlier step can't be taken for this
     * click's result; then it waits for any toast and returns its text.
     */
    private String toastAfter(View button) {
        ShadowToast.reset();
        button.performClick();
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads the first result for this civil id. The id is joined in without quotes, so it goes
     * into the JSON as a number, e.g. {"civilId":10456789}; the tests expect "A" after a save and
     * "C" after a cancel.
     */
    private String scheduleStatus(String civilId) throws Exception {
        return backend.post("TB/tbScheduledPatients", "{\"civilId\":" + civilId + "}", AccessToken.getInstance().getAccessToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("scheduleStatus").getAsString();
    }

    /**
     * Saves a one-day schedule for a patient, checks that the backend marks it "A", picks the same
     * patient again, cancels through the confirm dialog and checks for "C".
     */
    @Test
    public void scheduleSetAndCancelled() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> Screens.text(schedule.getView(), R.id.civil_id_text).equals("10456789"));
        // A patient without an active schedule starts with the cancel section hidden.
        assertEquals(View.GONE, schedule.getView().findViewById(R.id.cancel_container).getVisibility());
        pickToday(schedule);
        pickTime(schedule);
        // Saving waits until the time label has left its hint text, which shows that the picked
        // time reached the screen.
        Backend.waitUntil(() -> !Screens.text(schedule.getView(), R.id.time_text).equals(main.getString(R.string.select_time_hint)));
        assertEquals("Schedule saved", toastAfter(schedule.getView().findViewById(R.id.action_button)));
        assertEquals("A", scheduleStatus("10456789"));

        // Picking the same patient again reloads the schedule, which now shows the cancel section.
        TBScheduleFragment again = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> again.getView().findViewById(R.id.cancel_container).getVisibility() == View.VISIBLE);
        again.getView().findViewById(R.id.cancel_button).performClick();
        // The latest alert dialog is the confirmation opened by the cancel button; its positive
        // button carries out the cancel.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Schedule cancelled", toastAfter(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("C", scheduleStatus("10456789"));
    }

    /** tbPatientsList code 4: a filter that matches nobody shows the empty list. */
    @Test
    public void filterMatchingNobodyShowsTheEmptyList() throws Exception {
        signInClinician();
        tab(R.id.tab_tb_schedule, TBScheduleFragment.class).getView().findViewById(R.id.patient_list_button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBPatientListFragment);
        TBPatientListFragment register = (TBPatientListFragment) Screens.shown(main);
        Backend.waitUntil(() -> ((RecyclerView) register.getView().findViewById(R.id.recyclerview)).getChildCount() == 3);
        register.getView().findViewById(R.id.action_button).performClick();
        View filter = sheet(register, "TBPatientFilterFragment").getView();
        ((EditText) filter.findViewById(R.id.patient_id_input)).setText("999999");
        filter.findViewById(R.id.search_button).performClick();
        Backend.waitUntil(() -> register.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, register.getView().findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void scheduleRefusesAMissingPatientDateRangeOrTime() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = tab(R.id.tab_tb_schedule, TBScheduleFragment.class);
        View save = schedule.getView().findViewById(R.id.action_button);
        // With nothing picked, save names the patient first; the checks then follow in the order
        // patient, date range, time, each toast naming the first item still missing.
        assertEquals(main.getString(R.string.select_patient_message), toastAfter(save));
        TBScheduleFragment picked = pickPatient(schedule, "10567890");
        Backend.waitUntil(() -> Screens.text(picked.getView(), R.id.civil_id_text).equals("10567890"));
        save = picked.getView().findViewById(R.id.action_button);
        assertEquals(main.getString(R.string.select_date_range_message), toastAfter(save));
        pickToday(picked);
        assertEquals(main.getString(R.string.select_time_message), toastAfter(save));

        // Another patient, whose schedule is not active, starts without the dates picked for the first.
        pickTime(picked);
        // The second patient is picked from the first patient's schedule screen and must start
        // without the first patient's dates, so the date-range message comes back.
        TBScheduleFragment other = pickPatient(picked, "10456789");
        Backend.waitUntil(() -> Screens.text(other.getView(), R.id.civil_id_text).equals("10456789"));
        assertEquals(main.getString(R.string.select_date_range_message), toastAfter(other.getView().findViewById(R.id.action_button)));
    }

    /** Today's scheduled patients on the appointments tab (with the TB role), once drawn. */
    private RecyclerView todaysPatients() {
        // The appointments tab lists the day's scheduled patients, and exactly two rows are
        // expected before the list is returned.
        AppointmentsNEHRFragment appointments = tab(R.id.tab_appointments, AppointmentsNEHRFragment.class);
        RecyclerView rows = appointments.getView().findViewById(R.id.scheduled_patients_list);
        Backend.waitUntil(() -> rows.getChildCount() == 2);
        return rows;
    }

    /** A user's swipe to the left on the row, then a tap on the button that it uncovers. */
    private static void swipeAndTapItsButton(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        // The touch starts at mid-height, 90% across the row, and moves left in ten steps of 10 ms
        // and 8% of the width each, ending 80% further left at 10% of the width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
        // The list is drawn into an offscreen bitmap between 50 ms runs of the main looper, twenty
        // times or about one second, so that swipe state and animations tied to drawing advance as
        // they would on a screen.
        Bitmap screen = Bitmap.createBitmap(rows.getWidth(), rows.getHeight(), Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 20; frame++) {
            rows.draw(new Canvas(screen));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        long up = SystemClock.uptimeMillis();
        // A single ACTION_UP 10 px inside the row's right edge, with no ACTION_DOWN before it,
        // serves as the tap on the uncovered button.
        rows.dispatchTouchEvent(MotionEvent.obtain(up, up, MotionEvent.ACTION_UP, row.getRight() - 10, y, 0));
    }

    /**
     * Waits for the tagged form and its view, then for four children in its type layout, so the
     * answer options are in place before any are ticked.
     */
    private TBFeedbackFormFragment form(FragmentManager screens) {
        Backend.waitUntil(() -> screens.findFragmentByTag("TBFeedbackFormFragment") != null
                && screens.findFragmentByTag("TBFeedbackFormFragment").getView() != null);
        TBFeedbackFormFragment form = (TBFeedbackFormFragment) screens.findFragmentByTag("TBFeedbackFormFragment");
        Backend.waitUntil(() -> ((ViewGroup) form.getView().findViewById(R.id.type_f_layout)).getChildCount() == 4);
        return form;
    }

    /** Ticks the form's answers with these labels, writes the remarks and submits: the toast that follows. */
    private String fillAndSubmit(TBFeedbackFormFragment form, String remarks, String... answers) {
        // Each label must resolve to a CompoundButton; the assertion message is the label, so a
        // missing answer names itself in the failure.
        for (String answer : answers) {
            View box = findText(form.getView(), answer);
            assertTrue(answer, box instanceof CompoundButton);
            ((CompoundButton) box).setChecked(true);
        }
        ((EditText) form.getView().findViewById(R.id.remarks_input)).setText(remarks);
        return toastAfter(form.getView().findViewById(R.id.submit_button));
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly;
     * CompoundButton extends TextView, so checkboxes match by their own label. Returns null when
     * nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Today's scheduled patients; the call joins the video meeting, whose feedback button opens the form for that patient. */
    @Test
    public void todaysPatientsAndACallWithItsFeedbackForm() throws Exception {
        signInClinician();
        RecyclerView rows = todaysPatients();
        assertTrue(Screens.allText(rows.getChildAt(0)).contains("Salim Nasser Khalfan Saif Ali Al Amri"));
        assertTrue(Screens.allText(rows.getChildAt(0)).contains(main.getString(R.string.schedule_status_a)));
        assertTrue(Screens.allText(rows.getChildAt(1)).contains("Aisha Hamed Said Al Harthi"));

        rows.getChildAt(0).findViewById(R.id.call_button).performClick();
        // The call button starts VideoCallActivity; the started intent is joined to the backend's
        // video server, which yields the meeting fragment.
        Intent call = Screens.nextStartedActivity(main);
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        MeetingFragment inCall = VideoCalls.join(call, backend.server.video());
        VideoCallActivity video = (VideoCallActivity) inCall.requireActivity();
        View feedbackButton = inCall.getView().findViewById(R.id.call_image);
        assertEquals(View.VISIBLE, feedbackButton.getVisibility());
        feedbackButton.performClick();
        // The form opened during the call lives in the meeting fragment's child manager, not in
        // the activity's.
        assertEquals("Feedback saved", fillAndSubmit(form(inCall.getChildFragmentManager()), "Seen on video", "Took today's dose"));
        // The backend's first stored feedback for that civil id must carry the remarks that were
        // typed.
        assertEquals("Seen on video", backend.post("TB/tbPatientFeedbacks", "{\"civilId\":\"10234567\"}", AccessToken.getInstance().getAccessToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("remarks").getAsString());
        // Leaving the meeting finishes the call activity, which the wait confirms.
        inCall.leaveMeeting();
        Backend.waitUntil(video::isFinishing);
    }

    /** The swipe on a patient not yet seen today opens the form for him; the feedback saved, then his history (once he has a daily schedule) lists it, and its cancel ends the schedule and closes it. */
    @Test
    public void feedbackSavedAndShownInTheHistory() throws Exception {
        signInClinician();
        // The swipe is on the second row (index 1), whose button opens the form in the shown
        // fragment's parent manager.
        swipeAndTapItsButton(todaysPatients(), 1);
        TBFeedbackFormFragment form = form(Screens.shown(main).getParentFragmentManager());
        assertEquals("Feedback saved", fillAndSubmit(form, "Sleeps badly", "Fever", "Nausea", "Continuing treatment"));

        // A schedule is saved after the feedback because the history button sits in the schedule
        // actions, which appear only once the patient has a schedule.
        TBScheduleFragment schedule = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> Screens.text(schedule.getView(), R.id.civil_id_text).equals("10456789"));
        pickToday(schedule);
        pickTime(schedule);
        assertEquals("Schedule saved", toastAfter(schedule.getView().findViewById(R.id.action_button)));
        TBScheduleFragment again = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> again.getView().findViewById(R.id.schedule_actions).getVisibility() == View.VISIBLE);
        again.getView().findViewById(R.id.history_button).performClick();
        DialogFragment history = sheet(again, "TBFeedbackHistoryFragment");
        RecyclerView timeline = history.getView().findViewById(R.id.timeline_list);
        // The wait is for more than three timeline rows before the text is read, so that the saved
        // answers have been drawn.
        Backend.waitUntil(() -> timeline.getChildCount() > 3);
        String shown = Screens.allText(timeline);
        assertTrue(shown, shown.contains("Fever") && shown.contains("Nausea") && shown.contains("Sleeps badly"));

        // The toggle comes before the info button; after the confirmation, the history sheet is
        // removed and the backend reports the schedule as "C".
        history.getView().findViewById(R.id.toggle_button).performClick();
        history.getView().findViewById(R.id.info_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Schedule cancelled", toastAfter(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        Backend.waitUntil(() -> again.getChildFragmentManager().findFragmentByTag("TBFeedbackHistoryFragment") == null);
        assertEquals("C", scheduleStatus("10456789"));
    }

    /** saveTbFeedback code 3: a second feedback on the same day is refused with its message, and the form stays. */
    @Test
    public void secondFeedbackOfTheDayIsRefused() throws Exception {
        signInClinician();
        RecyclerView rows = todaysPatients();
        swipeAndTapItsButton(rows, 1);
        FragmentManager screens = Screens.shown(main).getParentFragmentManager();
        // The first feedback, with empty remarks and one answer, is saved, and the form closes
        // before the second swipe.
        assertEquals("Feedback saved", fillAndSubmit(form(screens), "", "Cough"));
        Backend.waitUntil(() -> screens.findFragmentByTag("TBFeedbackFormFragment") == null);
        swipeAndTapItsButton(rows, 1);
        TBFeedbackFormFragment form = form(screens);
        findText(form.getView(), "Fever").performClick();
        form.getView().findViewById(R.id.submit_button).performClick();
        // The refusal appears in a bottom sheet dialog with the backend's message, while the form
        // stays added so the answers can still be changed.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && Screens.allText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Today's feedback has already been sent."));
        assertTrue(form.isAdded());
    }

    @Test
    public void registerFilteredAndAPatientPicked() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = tab(R.id.tab_tb_schedule, TBScheduleFragment.class);
        // Picking by civil id alone must also fill the patient's name on the schedule screen.
        TBScheduleFragment back = pickPatient(schedule, "10234567");
        Backend.waitUntil(() -> Screens.text(back.getView(), R.id.civil_id_text).equals("10234567"));
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", Screens.text(back.getView(), R.id.name_text));
    }
}
