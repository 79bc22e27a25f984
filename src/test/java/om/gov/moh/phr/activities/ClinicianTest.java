/*
 * Runs a clinician session of MainActivity against the Backend rule's server. signIn fetches a
 * token from the password login endpoint and writes it, with institutes, roles and personal code,
 * into the preferences and singletons the app reads, then starts MainActivity on the clinician
 * home. The tests drive the UI as a user does, with clicks, queries and back presses.
 * Backend.waitUntil runs the main looper until network answers change the screen. Shared helpers
 * open the patient search, open the appointments tab, pick an institute from its drop-down and
 * wait for a list to hold a given number of rows. The video test hands the started call intent to
 * VideoCalls.join against the backend's signalling server.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.VideoCalls;
import om.gov.moh.phr.dialogfragments.SearchForPatientFragment;
import om.gov.moh.phr.dialogfragments.WebSocFragment;
import om.gov.moh.phr.fragments.AppointmentsNEHRFragment;
import om.gov.moh.phr.fragments.HomeNEHRFragment;
import om.gov.moh.phr.fragments.HomePHRFragment;
import om.gov.moh.phr.fragments.tbregister.TBScheduleFragment;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.AppCurrentUser;
import om.gov.moh.phr.vconsol.ui.meeting.MeetingFragment;
import stub.signalling.SignallingServer;

/** The clinician's host from her home: patient search and a patient's record, virtual appointments and their video call. */
@RunWith(RobolectricTestRunner.class)
public class ClinicianTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Built in signIn and used by every helper and test; a patient record opened from it runs as a
     * second MainActivity.
     */
    private MainActivity main;

    /** Stores huda.balushi's password sign-in where LoginActivity stores it. */
    @Before
    public void signIn() throws Exception {
        // The login result supplies the access token, persCode, userIntitutes and
        // userDetails.roles; each is copied into preferences or singletons below.
        JsonObject result = backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result");
        String token = result.get("access_token").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        // The clinician's civil id is stored here and also set below as refresh token and user
        // name. The record test checks that the user name still equals it after a patient's record
        // is closed.
        app.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).edit().putString("access_token", token).putString("PARAM_CIVIL_ID", "10987654")
                .putString("PARAM_LOGIN_ID", "huda.balushi").putString("PARAM_PERS_CODE", result.get("persCode").getAsString()).commit();
        app.getSharedPreferences("current_user", Context.MODE_PRIVATE).edit().putString("PARAM_CIVIL_ID", "10987654").commit();
        // Institutes are kept as the raw JSON array text. The refused-encounter test appends one
        // more object to this same string.
        app.getSharedPreferences("api_gettoken_inst", Context.MODE_PRIVATE).edit().putString("PARAM_INSTITUTES", result.get("userIntitutes").toString()).commit();
        app.getSharedPreferences("api_gettoken_roles", Context.MODE_PRIVATE).edit()
                .putString("PARAM_ROLES", result.getAsJsonObject("userDetails").get("roles").toString()).commit();
        AccessToken.getInstance().setAccessToken(token);
        AccessToken.getInstance().setRefreshToken("10987654");
        // Unlike a patient session, the id token holds the login id and the scope holds the
        // personal code.
        AccessToken.getInstance().setIdToken("huda.balushi");
        AccessToken.getInstance().setScope(result.get("persCode").getAsString());
        AppCurrentUser.getInstance().setUserName("10987654");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Screens.shown waits up to 10 s for the navigation host's top fragment to have a view.
        // The clinician home must be the first screen.
        assertTrue(Screens.shown(main) instanceof HomeNEHRFragment);
    }

    private SearchForPatientFragment openSearch() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_search).getVisibility());
        main.findViewById(R.id.iv_search).performClick();
        SearchForPatientFragment[] search = new SearchForPatientFragment[1];
        // The dialog is returned only once its view exists, because the callers look up views in
        // it straight away.
        Backend.waitUntil(() -> (search[0] = (SearchForPatientFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SearchForPatientFragment")) != null && search[0].getView() != null);
        return search[0];
    }

    /** Lets 1.5 s pass, for an answer that should change nothing. */
    private static void pause() {
        // The time-based condition keeps waitUntil running the main looper for 1.5 s, within its
        // 10 s limit. Any pending answer is delivered before the assertions that follow.
        long until = System.currentTimeMillis() + 1500;
        Backend.waitUntil(() -> System.currentTimeMillis() > until);
    }

    /** The recent searches, a lookup by civil id, and a patient's record with its chat, closed back to the clinician. */
    @Test
    public void searchOpensThePatientsRecordWithItsChat() {
        View search = openSearch().getView();
        RecyclerView recent = search.findViewById(R.id.recyclerview);
        // The recent searches list must show exactly one row before the query is typed.
        Backend.waitUntil(() -> recent.getChildCount() == 1);
        assertTrue(Screens.allText(recent).contains("10234567"));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("13456789", true);
        Backend.waitUntil(() -> search.findViewById(R.id.patient_card).getVisibility() == View.VISIBLE);
        assertEquals("Maryam Salim Nasser Khalfan Saif Al Amri", Screens.text(search, R.id.full_name));
        // The age shows years and months, such as "34Y 5M", so the pattern holds whatever the test
        // date is.
        assertTrue(Screens.text(search, R.id.age).matches("\\d+Y \\d+M"));
        search.findViewById(R.id.patient_card).performClick();
        // getNextStartedActivity consumes the recorded intent, so the later call sees only the
        // intent started by the recent row.
        assertEquals("13456789", shadowOf(main).getNextStartedActivity().getStringExtra("civilId"));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("", false);
        Backend.waitUntil(() -> recent.getVisibility() == View.VISIBLE && recent.getChildCount() == 1);
        recent.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("10234567", open.getStringExtra("civilId"));

        // The started intent is run as its own MainActivity, the patient's record, which opens on
        // its chat first.
        MainActivity record = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Backend.waitUntil(() -> Screens.shown(record) instanceof WebSocFragment);
        assertEquals("Salim Nasser Khalfan Al Amri", ((Toolbar) record.findViewById(R.id.toolbar)).getTitle().toString());
        record.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitUntil(() -> Screens.shown(record) instanceof HomePHRFragment);
        ((HomePHRFragment) Screens.shown(record)).onRefresh(); // the record is loaded again: its chat stays closed
        // After the reload the record must stay on the patient home, not reopen the chat.
        pause();
        assertTrue(Screens.shown(record) instanceof HomePHRFragment);
        // The DrawerLayout is the content view's first child. In a patient's record its start
        // drawer stays locked closed and the bottom bar is hidden.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) ((ViewGroup) record.findViewById(android.R.id.content)).getChildAt(0)).getDrawerLockMode(GravityCompat.START));
        assertEquals(View.GONE, record.findViewById(R.id.bottom_nav).getVisibility());

        // Closing finishes only the record activity. The session singletons still name the
        // clinician, not the patient whose record was open.
        record.findViewById(R.id.iv_close).performClick();
        assertTrue(record.isFinishing());
        assertEquals("10987654", AppCurrentUser.getInstance().getUserName());
    }

    /** The search's error paths: a search without digits sends nothing; an unknown civil id is not found. */
    @Test
    public void searchWithoutDigitsOrUnknownCivilId() {
        View search = openSearch().getView();
        Backend.waitUntil(() -> ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildCount() == 1);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("Salim", true);
        pause();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, search.findViewById(R.id.patient_card).getVisibility());

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("19999999", true);
        Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.search_code_three_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The host's tabs: with the TB role, the TB schedule tab opens its screen, which hides the bar until it is left. */
    @Test
    public void tbScheduleTabHidesTheBarUntilLeft() {
        BottomNavigationView tabs = main.findViewById(R.id.bottom_nav);
        // The TB schedule tab exists only through the TB role from the stored roles, and opening
        // it hides the bottom bar.
        main.findViewById(R.id.tab_tb_schedule).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBScheduleFragment);
        assertEquals(View.GONE, tabs.getVisibility());
        main.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomeNEHRFragment);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // After the back press the selected tab is chats, not the TB schedule tab.
        assertEquals(R.id.tab_chats, tabs.getSelectedItemId());
    }

    /** Opens the appointments tab and picks the institute at this position of the cleared drop-down, which lists this many. */
    private AppointmentsNEHRFragment openAppointments(int institute, int institutes) {
        // Preconditions: the bottom bar and the TB tab show, so the tab click below is a real user
        // tap.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_nav).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_tb_schedule).getVisibility());
        main.findViewById(R.id.tab_appointments).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof AppointmentsNEHRFragment);
        AppointmentsNEHRFragment appointments = (AppointmentsNEHRFragment) Screens.shown(main);
        assertEquals(R.id.tab_appointments, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
        AutoCompleteTextView input = appointments.getView().findViewById(R.id.institution_input);
        // Before the user clears it, the input holds the default institute from the stored list.
        assertEquals("Royal Hospital", input.getText().toString());
        pick(appointments, institute, institutes);
        return appointments;
    }

    /** The user clears the institute and picks one from the drop-down. */
    private void pick(AppointmentsNEHRFragment appointments, int institute, int institutes) {
        AutoCompleteTextView input = appointments.getView().findViewById(R.id.institution_input);
        appointments.getView().findViewById(R.id.clear_icon).performClick();
        // Advances the main looper clock by 300 ms after the clear, then polls until the adapter
        // holds the expected number of institutes.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Backend.waitUntil(() -> input.getAdapter().getCount() == institutes);
        // The drop-down popup is never shown, so a throwaway ListView with the same adapter serves
        // as parent for getView and onItemClick. This mimics a tap on the chosen row, with id 0.
        ListView list = new ListView(main);
        list.setAdapter(input.getAdapter());
        input.getOnItemClickListener().onItemClick(list, input.getAdapter().getView(institute, null, list), institute, 0);
    }

    private static RecyclerView listOf(Fragment screen, int id, int rows) {
        RecyclerView list = screen.getView().findViewById(id);
        // Waits for laid-out rows, not adapter items; it fails after 10 s if the count never
        // matches.
        Backend.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /** The appointments tab lists the institute's own, other and future appointments; starting the ready one joins its video meeting. */
    @Test
    public void appointmentsTabStartsTheEncountersVideoCall() throws Exception {
        // Picks the first of the two stored institutes; that institute has one own, one other and
        // one future appointment.
        AppointmentsNEHRFragment appointments = openAppointments(0, 2);
        RecyclerView own = listOf(appointments, R.id.own_appointments_list, 1);
        assertTrue(Screens.allText(own).contains("Salim Nasser Khalfan Saif Ali Al Amri"));
        assertTrue(Screens.allText(listOf(appointments, R.id.other_appointments_list, 1)).contains("Maryam"));
        assertTrue(Screens.allText(listOf(appointments, R.id.future_appointments_list, 1)).contains("Salim"));

        own.getChildAt(0).findViewById(R.id.call_button).performClick();
        // The call button asks for CALL_PHONE. Robolectric records that request as a started
        // activity, which is consumed so the next wait returns the video call intent.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main).getNextStartedActivity(); // the system's permission request

        own.getChildAt(0).findViewById(R.id.detailsButton).performClick();
        Intent call = Screens.nextStartedActivity(main);
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        SignallingServer videoServers = backend.server.video();
        // join binds the call service, opens the call screen and waits until a member has joined
        // and the peer video is connected.
        MeetingFragment meetingScreen = VideoCalls.join(call, videoServers);
        // The clinician must be in the meeting as a joined moderator.
        assertTrue(videoServers.members(VideoCalls.meetingOf(call, videoServers)).stream()
                .anyMatch(member -> member.joined && member.role.equals("moderator")));
        VideoCallActivity video = (VideoCallActivity) meetingScreen.requireActivity();
        // Leaving the meeting finishes the call activity; the test waits for that before using the
        // list again.
        meetingScreen.leaveMeeting();
        Backend.waitUntil(video::isFinishing);

        own.getChildAt(0).findViewById(R.id.chat_button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof WebSocFragment);
        // Two back presses: the first leaves the chat, the second leaves the appointments tab for
        // the home with chats selected.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomeNEHRFragment);
        assertEquals(R.id.tab_chats, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getSelectedItemId());
    }

    /** The appointments tab's error paths: a second encounter of the visit is refused with its errorDesc; an institute without appointments shows no appointment cards. */
    @Test
    public void refusedEncounterAndInstituteWithoutAppointments() {
        Context app = RuntimeEnvironment.getApplication();
        String institutes = app.getSharedPreferences("api_gettoken_inst", Context.MODE_PRIVATE).getString("PARAM_INSTITUTES", "");
        // Replacing the closing bracket appends one more institute, so "[A,B]" becomes
        // "[A,B,{...}]" and the drop-down lists three. Index 2 is the added institute.
        app.getSharedPreferences("api_gettoken_inst", Context.MODE_PRIVATE).edit().putString("PARAM_INSTITUTES", institutes.replaceFirst("]$",
                ",{\"estCode\":30303,\"estFullName\":\"Sohar Hospital\",\"esNameNls\":\"مستشفى صحار\",\"defaultYn\":\"N\"}]")).commit();
        AppointmentsNEHRFragment appointments = openAppointments(0, 3);
        RecyclerView own = listOf(appointments, R.id.own_appointments_list, 1);
        // The first details tap starts an encounter, and the started activity is consumed. The
        // test then waits until the row is rebuilt with its button enabled again.
        own.getChildAt(0).findViewById(R.id.detailsButton).performClick();
        Screens.nextStartedActivity(main);
        Backend.waitUntil(() -> own.getChildCount() == 1 && own.getChildAt(0).findViewById(R.id.detailsButton).isEnabled());
        // A second encounter for the same visit is refused: the backend's errorDesc shows as a
        // toast and no activity is started.
        own.getChildAt(0).findViewById(R.id.detailsButton).performClick();
        Backend.waitUntil(() -> "An encounter is already open for this visit".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Picks the third institute, the one appended above.
        pick(appointments, 2, 3);
        // With the TB role, today's scheduled patients (TuberculosisTest) stay in place of the empty state.
        Backend.waitUntil(() -> !((SwipeRefreshLayout) appointments.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        // Once refreshing stops, the own appointments card is gone while the list layout stays
        // visible.
        assertEquals(View.GONE, appointments.getView().findViewById(R.id.own_appointments_card).getVisibility());
        assertEquals(View.VISIBLE, appointments.getView().findViewById(R.id.list_layout).getVisibility());
    }
}
