/*
 * Exercises the main screen after sign-in: the patient home and its tiles, the navigation menu
 * actions, two home error paths, the dependent age check, and the clinician home. The @Before
 * method stores a session for a patient civil id through the Backend rule, so every open starts
 * signed in; the clinician test overwrites the AccessToken singleton before opening. open keeps
 * the newest activity in main, and shown, tiles and pick all act on that field, which is why one
 * test puts an earlier instance back into it. Network-driven loads are awaited with
 * Backend.waitUntil, while pick idles the main looper so menu actions settle before the next line.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import config.AppConstants;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.fragments.BodyMeasurementsFragment;
import om.gov.moh.phr.fragments.HomeNEHRFragment;
import om.gov.moh.phr.fragments.HomePHRFragment;
import om.gov.moh.phr.fragments.OrganDonationFragment;
import om.gov.moh.phr.fragments.WebSideMenuFragment;
import om.gov.moh.phr.models.AccessToken;

/** The host and the home after a sign-in (the tiles, the home's error paths, and the clinician's home). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    /**
     * Runs before each test, so the session is in place when MainActivity is built.
     */
    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
    }

    private MainActivity open(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main;
    }

    private Fragment shown() {
        return Screens.shown(main);
    }

    private RecyclerView tiles() {
        return Screens.tiles(main);
    }

    /**
     * Calls the activity's listener with the menu item rather than clicking the drawer; idling the
     * looper then runs posted work such as fragment transactions and dialogs.
     */
    private void pick(int menuItem) {
        NavigationView menu = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(menu.getMenu().findItem(menuItem));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeShowsTheSeededDashboard() {
        open(new Intent());
        assertTrue(shown() instanceof HomePHRFragment);
        // The visits list fills after a server reply, so the test waits on its text before reading
        // the rest of the screen.
        Backend.waitUntil(() -> Screens.allText(main.findViewById(R.id.visits_recycler)).contains("General Medicine Clinic"));
        String sections = Screens.allText(main.findViewById(android.R.id.content));
        assertTrue(sections, sections.contains("Salim Nasser Al Amri") && sections.contains("128/82") && sections.contains("Dr. Huda Al Balushi"));
        String tiles = Screens.allText(tiles());
        assertTrue(tiles, tiles.contains("Dependents") && tiles.contains("Body Measurements"));
    }

    @Test
    public void aTileOpensItsScreen() {
        open(new Intent());
        // The tile at index 1 must open the body measurements screen, whose vitals list then fills
        // to four rows.
        Screens.tap(tiles(), 1);
        Backend.waitUntil(() -> shown() instanceof BodyMeasurementsFragment);
        RecyclerView vitals = shown().getView().findViewById(R.id.vitals_recycler);
        Backend.waitUntil(() -> vitals.getChildCount() == 4);
    }

    @Test
    public void logoutSignsOutToLogin() {
        open(new Intent());
        tiles();
        pick(R.id.nav_logout);
        // Confirming logout in the dialog is what signs out; afterwards the token file no longer
        // holds an access token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), Screens.nextStartedActivity(main).getComponent().getClassName());
        assertFalse(main.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).contains("access_token"));
    }

    @Test
    public void languageSwitchRecreatesInArabic() {
        open(new Intent());
        // Choosing Arabic saves the language code, then finishes and restarts MainActivity so the
        // new locale takes effect.
        pick(R.id.nav_arabic);

        assertEquals("ar", main.getSharedPreferences("language_prefs", Context.MODE_PRIVATE).getString("LANGUAGE_SELECTED", null));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void hotlineIsDialledAfterThePermission() {
        open(new Intent());
        // Without CALL_PHONE the first pick only raises the permission request; after the grant,
        // the second pick shows a confirmation whose positive button places the call.
        pick(R.id.nav_call);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Screens.nextStartedActivity(main).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        pick(R.id.nav_call);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent dial = Screens.nextStartedActivity(main);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+96824441999", dial.getDataString());
    }

    @Test
    public void aboutWhatsNewAndBiometrics() {
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint feature, hardware and one enrolled fingerprint are set before open, so
        // the activity sees them when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        open(new Intent());
        NavigationView menu = main.findViewById(R.id.nav_view);
        // The switch sits in the biometrics item's action view, so it is reached through the menu,
        // not the content view; turning it on stores the preference.
        menu.getMenu().findItem(R.id.nav_biometrics).getActionView().findViewById(R.id.switch_biometrics).performClick();
        assertTrue(main.getSharedPreferences("PREFS_BIOMETRICS", Context.MODE_PRIVATE).getBoolean("PARAM_IS_SHOW_BIOMETRICS", false));

        // The about dialog's text must include the app version, and What's New opens as a tagged
        // fragment once posted work runs.
        pick(R.id.nav_about);
        assertTrue(Screens.allText(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_version).getRootView()).contains("3.1.1"));
        pick(R.id.nav_whats_new);
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("WhatsNewFeaturesFragment") != null);
    }

    @Test
    public void sideMenuLinkOpensItsPage() {
        open(new Intent());
        pick(101);
        // Choosing this item shows the web page fragment, and the donation link from the menu data
        // is cached in its own preference file.
        assertTrue(shown() instanceof WebSideMenuFragment);
        assertEquals("https://atharfoundation.om/donate/",
                main.getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE).getString("PARAM_DONATE_URL_EN", null));
    }

    @Test
    public void homeCode99SignsOut() {
        // The stub answers the home request with result code 99, which the activity treats as an
        // ended session and returns to sign-in.
        backend.server.answerPhrHomeWith(99);
        open(new Intent());
        assertEquals(LoginActivity.class.getName(), Screens.nextStartedActivity(main).getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheCachedHome() {
        open(new Intent());
        tiles();
        // The first open, while online, fills the cache; with no active network, the second open
        // must build all 15 tiles from it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        open(new Intent());
        assertEquals(15, tiles().getAdapter().getItemCount());
    }

    /** The donation tile refuses a child; her parent's home, built before her record, still opens it. */
    @Test
    public void donationTileRefusesAChild() {
        // The parent's activity and tile list are kept aside because opening the dependent's
        // screen overwrites main.
        MainActivity parent = open(new Intent());
        RecyclerView parentTiles = tiles();
        open(new Intent().putExtra("DependentCivilID", "13456789"));
        RecyclerView tiles = tiles();
        // AppConstants.age is a shared static that reads "--" until the dependent's record loads,
        // and the tile check depends on it, so the test waits for a real value.
        Backend.waitUntil(() -> !"--".equals(AppConstants.age));
        // For the child, tile 3 leaves the home in place and shows the age restriction message
        // instead.
        Screens.tap(tiles, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof HomePHRFragment);
        assertTrue(Screens.allText(main.findViewById(android.R.id.content)).contains(main.getString(R.string.age_restriction_message)));
        // Restoring main makes shown() read the parent's fragments, whose tiles, built before the
        // child's record changed the shared age, still open the donation screen.
        main = parent;
        Screens.tap(parentTiles, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(shown() instanceof OrganDonationFragment);
    }

    /** A clinician signed in with a login id lands on the patient chats. */
    @Test
    public void clinicianLandsOnThePatientChats() throws Exception {
        // Gets a real token from the stub's login endpoint, then stores it with the civil id in
        // the refresh-token slot and the login id in the id-token slot, so open sees a clinician
        // session.
        String token = backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result").get("access_token").getAsString();
        AccessToken.getInstance().setAccessToken(token);
        AccessToken.getInstance().setRefreshToken("10987654");
        AccessToken.getInstance().setIdToken("huda.balushi");
        open(new Intent());

        // With a login id present the home is the clinician fragment; its one unblocked chat row
        // shows the patient's name and civil id, and the blocked list is hidden.
        assertTrue(shown() instanceof HomeNEHRFragment);
        RecyclerView chats = shown().getView().findViewById(R.id.unblocked_chats_list);
        Backend.waitUntil(() -> chats.getChildCount() == 1);
        View row = chats.getChildAt(0);
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", Screens.text(row, R.id.friend_name));
        assertEquals("10234567", Screens.text(row, R.id.friend_details));
        assertEquals(View.GONE, shown().getView().findViewById(R.id.blocked_chats_list).getVisibility());
    }
}
