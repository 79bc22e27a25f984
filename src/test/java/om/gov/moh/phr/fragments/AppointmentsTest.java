/*
 * Exercises the appointments screen reached from the main activity's home tile, against the
 * Backend rule's stub server, with a session stored for one civil id. Helpers open the tile and
 * wait until the list fragment holds a given number of rows, both in its adapter and as laid-out
 * children. Other helpers find rows by clinic text, wait for child dialog fragments by tag, and
 * pick a calendar day and a time slot. Tests chain these helpers through booking, a slot taken by
 * a concurrent save, rescheduling, cancelling, attendance with and without a charge, calendar
 * reminders, a dependant's record and the offline cache.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.models.AccessToken;

/** Appointments from the home's tile: the list, booking, rescheduling, cancelling, confirming attendance. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1800dp") // a phone tall enough to show every row of the list
public class AppointmentsTest {
    /**
     * As a JUnit rule it wraps every test; tests reach it through storeSession and post.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Set by openList, or directly by a test; listOf, bookUpToTheSaveDialog and the tests read it,
     * so an activity must be built first.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // The session is stored before any activity is built, so MainActivity starts signed in.
        backend.storeSession("10234567");
        // The user has seen the what's-new sheets of the appointments before.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE).edit()
                .putBoolean("PARAM_WHATS_NEW_APPOINTMENT", true).putBoolean("PARAM_WHATS_NEW_VIRTUAL_APPOINTMENT", true).commit();
    }

    /** Opens the appointments tile and waits for this many rows. */
    private RecyclerView openList(Intent intent, int rows) {
        // A new activity is built on each call, so a second openList in one test replaces main.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.tapTile(main, "Appointments");
        return listOf(rows, null);
    }

    /** The list of the appointments screen on top (another than the one before), once it shows this many rows. */
    private RecyclerView listOf(int rows, Fragment before) {
        // A one-element array lets the lambda hand back the list it found, because captured locals
        // must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        Backend.waitUntil(() -> {
            Fragment screen = Screens.shown(main);
            // Excluding the previous screen makes the wait end only on a newly shown list
            // fragment, for example the one that replaces the list after a booking.
            if (!(screen instanceof AppointmentsListFragment) || screen == before) return false;
            list[0] = screen.getView().findViewById(R.id.appointments_recycler_view);
            // Both counts must match: the adapter can hold rows before the RecyclerView has laid
            // them out as children, and row only searches children.
            return list[0].getAdapter().getItemCount() == rows && list[0].getChildCount() == rows;
        });
        return list[0];
    }

    /** The row that shows this clinic. */
    private static View row(RecyclerView list, String clinic) {
        // Only laid-out children are searched, so a row scrolled off screen would not be found;
        // the tall-screen qualifier keeps every row visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.allText(list.getChildAt(i)).contains(clinic)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + clinic + " in " + Screens.allText(list));
    }

    /** The dialog fragment shown with this tag by the parent, once its view is made. */
    private static DialogFragment sheet(Fragment parent, String tag) {
        // A fragment can be found by its tag before its view exists, so the test waits for both.
        Backend.waitUntil(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static void tapItem(RecyclerView list, String text) {
        // Lists inside sheets fill only after their data arrives, so the test waits for an
        // adapter, at least one child and the wanted text.
        Backend.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0 && Screens.allText(list).contains(text));
        row(list, text).performClick();
    }

    /** Taps the calendar's day (its cells are described by their ISO date), then the slot at this time. */
    private static void pickSlot(View sheet, LocalDate day, String time) {
        ArrayList<View> cells = new ArrayList<>();
        Backend.waitUntil(() -> {
            // Cleared on every poll, because findViewsWithText appends to the list it is given.
            cells.clear();
            sheet.findViewsWithText(cells, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            // A disabled day cell cannot be picked yet, so the first match must also be enabled.
            return !cells.isEmpty() && cells.get(0).isEnabled();
        });
        cells.get(0).performClick();
        // The slots sheet uses either slots_recycler_view or slots_list, so whichever of the two
        // exists is searched.
        tapItem(sheet.findViewById(sheet.findViewById(R.id.slots_recycler_view) != null ? R.id.slots_recycler_view : R.id.slots_list), time);
    }

    private static String startText(LocalDate day, int hour, int minute) {
        // Builds the expected row text from the day at the given hour and minute, in the default
        // zone and locale: weekday, day, short month, year, then for example 08:30 AM.
        Date start = Date.from(day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
        return new SimpleDateFormat("EEEE, d MMM yyyy hh:mm a", Locale.getDefault()).format(start);
    }

    private static String latestDialogText() {
        // Reads all text in the decor view of the most recently shown dialog; the tests poll it
        // rather than read it once.
        return Screens.allText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Books through the Book button: institute, clinic, the first marked day, its 08:30 slot, remarks; the save dialog is left open. */
    private DialogFragment bookUpToTheSaveDialog(LocalDate day) {
        // The Book button belongs to whatever screen is on top, which must be the list.
        Fragment screen = Screens.shown(main);
        screen.getView().findViewById(R.id.book_appointment_button).performClick();
        // Each sheet is shown by the previous one's child fragment manager, so the lookups chain:
        // list screen, then institutes, then slots, then save.
        DialogFragment institutes = sheet(screen, "ModalBottomSheet");
        tapItem(institutes.getView().findViewById(R.id.institutes_recycler), "Muscat Health Centre");
        tapItem(institutes.getView().findViewById(R.id.clinics_recycler), "General Medicine Clinic");
        // The tag is the same as the institutes sheet's, but the lookup goes through the
        // institutes sheet's own child manager, so it finds the slots sheet.
        DialogFragment slots = sheet(institutes, "ModalBottomSheet");
        pickSlot(slots.getView(), day, "08:30 AM");
        DialogFragment save = sheet(slots, "SaveAppointmentDialogFragment");
        ((EditText) save.getView().findViewById(R.id.input_remarks)).setText("Blood pressure review");
        return save;
    }

    private static void tapMenu(View row, int item) {
        // The popup menu opens from the row's more button; performIdentifierAction then runs the
        // item as if it were tapped.
        row.findViewById(R.id.more).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void listShowsHisAppointments() {
        // openList returns only when exactly four rows are shown.
        RecyclerView list = openList(new Intent(), 4);
        String rows = Screens.allText(list);
        assertTrue(rows, rows.contains("General Medicine Clinic") && rows.contains("Dental Clinic") && rows.contains("Muscat Health Centre"));
        // The virtual appointment that is on now has the attendance switch.
        assertEquals(View.VISIBLE, row(list, "Virtual Clinic").findViewById(R.id.reminder_switch).getVisibility());
        assertTrue(Screens.shown(main).getView().findViewById(R.id.book_appointment_button).isEnabled());
    }

    @Test
    public void bookingEndsOnTheListWithTheNewAppointment() {
        openList(new Intent(), 4);
        Fragment before = Screens.shown(main);
        LocalDate day = LocalDate.now().plusDays(2);
        // Submitting saves the appointment; the success dialog's confirm button then leads back to
        // a new list.
        bookUpToTheSaveDialog(day).getView().findViewById(R.id.btn_submit).performClick();
        Backend.waitUntil(() -> latestDialogText().contains(main.getString(R.string.save_success_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        // before excludes the old list fragment, so the count of five must come from the newly
        // shown list.
        RecyclerView list = listOf(5, before);
        assertTrue(Screens.allText(list).contains(startText(day, 8, 30)));
    }

    @Test
    public void aSlotTakenMeanwhileAsksToChooseAgain() throws Exception {
        openList(new Intent(), 4);
        DialogFragment save = bookUpToTheSaveDialog(LocalDate.now().plusDays(2));
        // Someone else books the same slot first.
        assertEquals(0, backend.post("appointment/v2/save", "{\"estCode\":20101,\"clinicId\":\"301\",\"runId\":\"610001\",\"civilId\":10234567}",
                AccessToken.getInstance().getAccessToken()).get("code").getAsInt());
        // The direct post above already booked this slot, so the app's submit must bring up the
        // re_fetch message.
        save.getView().findViewById(R.id.btn_submit).performClick();
        Backend.waitUntil(() -> latestDialogText().contains(main.getString(R.string.re_fetch)));
    }

    @Test
    public void rescheduleMovesTheAppointment() {
        RecyclerView list = openList(new Intent(), 4);
        Fragment before = Screens.shown(main);
        // Reschedule opens the slots sheet straight from the list screen, skipping the institute
        // and clinic steps.
        tapMenu(row(list, "General Medicine Clinic"), R.id.id_do_reschedule);
        DialogFragment slots = sheet(before, "ModalBottomSheet");
        LocalDate day = LocalDate.now().plusDays(2);
        pickSlot(slots.getView(), day, "09:00 AM");
        sheet(slots, "SaveAppointmentDialogFragment").getView().findViewById(R.id.btn_submit).performClick();
        Backend.waitUntil(() -> latestDialogText().contains(main.getString(R.string.save_schedule_failed_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_single).performClick();

        // Still four rows: the appointment moves instead of being added again.
        list = listOf(4, before);
        assertTrue(Screens.allText(row(list, "General Medicine Clinic")).contains(startText(day, 9, 0)));
    }

    @Test
    public void cancelWithAReasonRemovesTheAppointment() {
        RecyclerView list = openList(new Intent(), 4);
        tapMenu(row(list, "Dental Clinic"), R.id.id_do_cancel);
        DialogFragment cancel = sheet(Screens.shown(main), "CancelAppointmentDialogFragment");
        ((Spinner) cancel.getView().findViewById(R.id.sp_reasons)).setSelection(2);
        // Confirms after the third reason has been chosen in the spinner.
        cancel.getView().findViewById(R.id.btn_confirm).performClick();
        Backend.waitUntil(() -> latestDialogText().contains(main.getString(R.string.appointment_cancelled)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();

        // A new activity reopens the list, which must now settle at three rows.
        list = openList(new Intent(), 3);
        assertFalse(Screens.allText(list).contains("Dental Clinic"));
    }

    @Test
    public void attendanceWithoutChargeCreatesTheVisit() {
        RecyclerView list = openList(new Intent(), 4);
        // Only the virtual appointment that is on now shows the switch; tapping it asks for
        // confirmation first.
        row(list, "Virtual Clinic").findViewById(R.id.reminder_switch).performClick();
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> latestDialogText().contains(main.getString(R.string.visit_created)));

        Backend.waitUntil(() -> main.getString(R.string.enabled).equals(
                ((TextView) row(list, "Virtual Clinic").findViewById(R.id.status_text)).getText().toString()));
        // Once the visit exists the switch is no longer clickable, so attendance cannot be
        // confirmed a second time.
        assertFalse(row(list, "Virtual Clinic").findViewById(R.id.reminder_switch).isClickable());
    }

    @Test
    public void attendanceWithAChargeOpensThePayment() {
        RecyclerView list = openList(new Intent(), 4);
        row(list, "Teledentistry Clinic").findViewById(R.id.reminder_switch).performClick();
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The confirmation message must show the charge, 2.000, before the payment screen opens.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.000"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof WebSideMenuFragment);
    }

    @Test
    public void reminderGoesIntoThePhoneCalendarAfterThePermission() {
        RecyclerView list = openList(new Intent(), 4);
        row(list, "General Medicine Clinic").findViewById(R.id.calendar_button).performClick();
        // The first tap only asks for the calendar permission; the test grants it and delivers the
        // result by hand, because Robolectric shows no system prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every permission reads
        // as granted.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        // Waits for the list to settle again before the second tap writes the event.
        Backend.waitUntil(() -> list.getChildCount() == 4 && Screens.allText(list).contains("General Medicine Clinic"));
        row(list, "General Medicine Clinic").findViewById(R.id.calendar_button).performClick();

        // Looks up the event by the description the app writes for this appointment, reading its
        // title and start.
        try (Cursor events = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[] {"title", "dtstart"},
                "description=?", new String[] {"880101"}, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Follow-up", events.getString(0));
            // Five days ahead at 09:30 in the default zone, as epoch milliseconds, which is how
            // dtstart is stored.
            assertEquals(LocalDate.now().plusDays(5).atTime(9, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), events.getLong(1));
        }
    }

    @Test
    public void aDependentsRecordHasNoAppointmentsAndCannotBook() {
        // The DependentCivilID extra opens the main activity on a dependant's record.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DependentCivilID", "13456789")).setup().get();
        Screens.tapTile(main, "Appointments");
        Backend.waitUntil(() -> Screens.shown(main) instanceof AppointmentsListFragment);
        View screen = Screens.shown(main).getView();
        // The test waits for the empty view rather than a row count, because the list has no rows.
        Backend.waitUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(screen.findViewById(R.id.book_appointment_button).isEnabled());
    }

    @Test
    public void offlineShowsTheCachedList() {
        openList(new Intent(), 4);
        // With no active network, the next screen that is built sees the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Four rows must still show, taken from what the first open cached, along with the offline
        // message.
        openList(new Intent(), 4);
        assertTrue(latestDialogText().contains(main.getString(R.string.offline_message)));
    }
}
