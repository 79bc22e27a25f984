/*
 * Drives MainActivity under Robolectric against the Backend rule's seeded patient, reaching each
 * health-record screen by tapping a home tile and then checking its texts, tabs, searches and
 * empty states. signIn stores a session before each test, and every test then builds the activity
 * with open, so the session exists before setup runs. The helpers share the controller and main
 * fields that open sets: tile taps and waits for the fragment type via shown, showsAll waits on
 * Screens.allText, and tap finds the deepest TextView holding a text and climbs to its nearest
 * clickable ancestor. Calling open again replaces both fields, which the offline test uses to
 * rebuild the activity.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import config.AppConstants;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.fragments.containers.ProceduresReportsContainerFragment;

/** The health records from the home's tiles for the seeded patient, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Kept so a test can drive lifecycle steps such as pause and resume on the same activity; open
     * replaces it each time it is called.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Must run before open, because setup starts the activity with whatever session is stored
        // at that moment.
        backend.storeSession("10234567");
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be queried at once.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
    }

    /** Taps the home's tile and waits for its screen. */
    private <T extends Fragment> View tile(String title, Class<T> screen) {
        // The type parameter only constrains the class argument; the returned view belongs to
        // whatever fragment Screens.shown reports once it is of that type.
        Screens.tapTile(main, title);
        return shown(screen);
    }

    private View shown(Class<? extends Fragment> screen) {
        // Screens.shown is read again after the wait, so the returned view is that of the fragment
        // current when the condition first held.
        Backend.waitUntil(() -> screen.isInstance(Screens.shown(main)));
        return Screens.shown(main).getView();
    }

    /** Waits until the view shows each of the texts. */
    private static void showsAll(View view, String... texts) {
        // Each text gets its own wait, so texts that arrive at different times still pass and
        // their order does not matter; with no texts it returns at once.
        for (String text : texts) Backend.waitUntil(() -> Screens.allText(view).contains(text));
    }

    /** The deepest view showing this text. */
    private static View withText(View view, String text) {
        // A substring match, so a view reading "X-Ray Knee Right" also matches "X-Ray"; a
        // non-matching TextView returns null and the search moves on to its siblings.
        if (view instanceof TextView) return ((TextView) view).getText().toString().contains(text) ? view : null;
        if (!(view instanceof ViewGroup)) return null;
        // Depth first in child order, so the first match found wins even when a later sibling also
        // holds the text.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the nearest clickable view around the text, as a user taps a row. */
    private static void tap(View screen, String text) {
        // Waiting first keeps withText from searching a list that is still loading.
        showsAll(screen, text);
        View view = withText(screen, text);
        while (!view.isClickable()) view = (View) view.getParent();
        // performClick fires the row's click listener as a tap would, without any touch events.
        view.performClick();
    }

    private static boolean showing(View screen, int id) {
        View view = screen.findViewById(id);
        // A missing id counts as not showing, and both INVISIBLE and GONE count as hidden.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The home's referral row opens the health summary; so does its tile. */
    @Test
    public void referralRowOpensTheHealthSummary() {
        // An Intent with no extras opens the signed-in patient's own records.
        open(new Intent());
        RecyclerView referrals = main.findViewById(R.id.referrals_recycler);
        // getChildAt indexes laid-out children, not adapter positions, so the wait guarantees row
        // 0 exists before it is clicked.
        Backend.waitUntil(() -> referrals.getChildCount() > 0);
        referrals.getChildAt(0).performClick();
        showsAll(shown(VitalInfoFragment.class), "Penicillin", "Appendectomy", "Essential hypertension");
        // After going back, the same summary is reached again through its tile, and a different
        // allergy is checked.
        main.onBackPressed();
        showsAll(tile("Health Summary", VitalInfoFragment.class), "Peanuts");
    }

    /** The visits, and a visit's tabs: impression, medication, lab, radiology, procedures. */
    @Test
    public void visitsAndTheTabsOfAVisit() {
        open(new Intent());
        View visits = tile("Visits", HealthRecordListFragment.class);
        showsAll(visits, "General Medicine", "Orthopaedics");
        ((SearchView) visits.findViewById(R.id.search_view)).setQuery("ORTHO", false);
        // The query is in capitals while the row reads "Orthopaedics", so the row tapped next only
        // survives if the filter ignores case; setQuery with false filters without submitting.
        Backend.waitUntil(() -> !Screens.allText(visits).contains("General Medicine"));
        tap(visits, "Orthopaedics");
        View visit = shown(HealthRecordDetailsFragment.class);
        ViewPager pager = visit.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] shows = {"Tear of the medial meniscus", "Diclofenac", "Synovial Fluid Cytology", "X-Ray Knee Right", "Knee Arthroscopy"};
        for (int tab = 0; tab < shows.length; tab++) {
            // With smoothScroll false the page switches at once, so its text is checked without
            // waiting on an animation.
            pager.setCurrentItem(tab, false);
            showsAll(pager, shows[tab]);
        }
        // The loop leaves page 4 current; the radiology text on page 3 is still found because
        // ViewPager keeps the adjacent page attached by default.
        tap(pager, "X-Ray Knee Right");
        showsAll(shown(ProceduresReportsDetailsFragment.class), "Small effusion");
    }

    /** Lab results; each completed order opens its report (tabular, textual, culture); the search filters and clears. */
    @Test
    public void labResultsOpenEachReportTemplate() {
        open(new Intent());
        View labs = tile("Lab Results", LabResultsFragment.class);
        // Each report opens inside the same lab screen, so the checks that follow search labs
        // rather than a new fragment.
        tap(labs, "Complete Blood Count");
        showsAll(labs, "White cell count", "11.8 x10^9/L", "Haemoglobin", "Abnormal");
        tap(labs, "Synovial Fluid Cytology");
        showsAll(labs, "no crystals seen");
        tap(labs, "Wound Swab Culture");
        showsAll(labs, "Staphylococcus aureus");

        SearchView search = labs.findViewById(R.id.search_view);
        search.setQuery("Culture", false);
        // The wait ends once an order that does not contain "Culture" disappears, proving the
        // filter has run.
        Backend.waitUntil(() -> !Screens.allText(labs).contains("Lipid Profile"));
        showsAll(labs, "Wound Swab Culture");
        // An empty query must bring every order back, including the two hidden by the filter.
        search.setQuery("", false);
        showsAll(labs, "Lipid Profile", "Synovial Fluid Cytology", "Wound Swab Culture");
    }

    /** Medications of both visits; the screen stays after a pause and resume. */
    @Test
    public void medicationsStayAfterPauseAndResume() {
        open(new Intent());
        View medications = tile("Medications", MedicationFragment.class);
        showsAll(medications, "Amlodipine", "Paracetamol", "Diclofenac");
        // Pause and resume on the same controller without recreating the activity; shown is read
        // again to prove the medication screen is still the one on top.
        controller.pause().resume();
        showsAll(shown(MedicationFragment.class), "Amlodipine");
    }

    /** Procedure reports (report, nurse notes) and media reports (each visit's card its own item; the image). */
    @Test
    public void procedureAndMediaReportsOpen() {
        open(new Intent());
        View reports = tile("Procedures", ProceduresReportsContainerFragment.class);
        tap(reports, "Knee Arthroscopy");
        showsAll(shown(ProceduresReportsDetailsFragment.class), "Partial medial meniscectomy");
        main.onBackPressed();
        // The container is looked up again after going back, because the earlier view reference
        // may belong to a replaced fragment.
        tap(shown(ProceduresReportsContainerFragment.class), "Wound Dressing");
        showsAll(shown(ProceduresReportsDetailsFragment.class), "dressing changed", "No signs of infection");
        main.onBackPressed();
        View container = shown(ProceduresReportsContainerFragment.class);
        ((ViewPager) container.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        showsAll(container, "Skin Rash Photograph", "Knee Photograph");
        String media = Screens.allText(container);
        // Equal first and last positions mean the photograph's title appears only once across the
        // page's text.
        assertEquals(media.indexOf("Knee Photograph"), media.lastIndexOf("Knee Photograph"));
        tap(container, "Knee Photograph");
        ImageView image = shown(ProceduresReportsDetailsFragment.class).findViewById(R.id.media_image);
        // The image may be loaded after the screen shows, so its visibility is awaited before the
        // drawable is checked.
        Backend.waitUntil(() -> image.getVisibility() == View.VISIBLE);
        assertNotNull(image.getDrawable());
    }

    /** Given and scheduled immunisations; a scheduled one's reminder goes into the phone's calendar. */
    @Test
    public void givenAndScheduledImmunisations() {
        // Granted on the application's shadow before the activity starts, so the reminder button
        // can read and write the calendar provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        open(new Intent());
        showsAll(tile("Immunizations", GivenImmunizationFragment.class), "Influenza vaccine", "Muscat Health Centre");
        main.onBackPressed();
        View scheduled = tile("Scheduled Vaccines", ScheduledImmunizationFragment.class);
        showsAll(scheduled, "Tetanus-diphtheria booster");
        scheduled.findViewById(R.id.reminder_button).performClick();
        // Looks up the written event by its exact title, which includes the surrounding
        // parentheses.
        try (Cursor events = main.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.TITLE + " = ?",
                new String[]{"(Tetanus-diphtheria booster)"}, null)) {
            // moveToFirst is false on an empty cursor, so this asserts at least one matching
            // event.
            assertTrue(events.moveToFirst());
            try (Cursor reminders = main.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null,
                    CalendarContract.Reminders.EVENT_ID + " = ?", new String[]{events.getString(0)}, null)) {
                // The event id from the first row selects its reminders, and exactly two must have
                // been written.
                assertEquals(2, reminders.getCount());
            }
        }
    }

    /** Code 4 (a person without records) shows each screen's empty state. */
    @Test
    public void noRecordsShowEachEmptyState() {
        // The extra opens the activity for a dependent civil ID seeded without records.
        open(new Intent().putExtra("DependentCivilID", "13456789"));
        // The static AppConstants.age still holds "--" until the home data has loaded, so tiles
        // are not tapped before the dependent's profile is in place.
        Backend.waitUntil(() -> !"--".equals(AppConstants.age));
        // The visits screen is checked without waiting, while every later screen's empty state is
        // awaited.
        assertTrue(showing(tile("Visits", HealthRecordListFragment.class), R.id.empty_layout));
        main.onBackPressed();
        View labs = tile("Lab Results", LabResultsFragment.class);
        Backend.waitUntil(() -> showing(labs, R.id.empty_layout));
        main.onBackPressed();
        View medications = tile("Medications", MedicationFragment.class);
        // Medications and scheduled vaccines use their own empty-view ids, message_empty_layout
        // and empty_view, rather than empty_layout.
        Backend.waitUntil(() -> showing(medications, R.id.message_empty_layout));
        main.onBackPressed();
        View given = tile("Immunizations", GivenImmunizationFragment.class);
        Backend.waitUntil(() -> showing(given, R.id.empty_layout));
        main.onBackPressed();
        View scheduled = tile("Scheduled Vaccines", ScheduledImmunizationFragment.class);
        Backend.waitUntil(() -> showing(scheduled, R.id.empty_view));
        main.onBackPressed();
        View procedures = tile("Procedures", ProceduresReportsContainerFragment.class);
        Backend.waitUntil(() -> showing(procedures, R.id.empty_layout));
    }

    /** Offline, a list shows the copy cached when it was last loaded. */
    @Test
    public void offlineShowsTheCachedList() {
        open(new Intent());
        // This first, online load is what the screen later shows from its cache.
        showsAll(tile("Visits", HealthRecordListFragment.class), "Orthopaedics");
        // A null active network makes the device report itself offline from here on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // A fresh activity is built while offline, so the list can only come from what the first
        // load cached.
        open(new Intent());
        showsAll(tile("Visits", HealthRecordListFragment.class), "General Medicine", "Orthopaedics");
    }
}
