/*
 * Opens home sub-screens directly with host.navigateTo, feeding them the seeded patient's
 * demographics, dependents, institutes and recent vitals read in signIn from
 * demographics/v2/phrHome and parsed with Gson into ApiHomeHolder. Because the screens are built
 * from that parsed home rather than tapped from tiles, each test checks a fragment's own binding
 * of the data. signIn must store the session first, since the post carries its access token. show
 * waits for a fragment's view before returning it, and screens() reaches the fragments hosted
 * under nav_host_fragment so one can be found by tag.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.PersonImageCache;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.models.AccessToken;

/** The home dashboard's sub-screens with the seeded patient signed in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoScreensTest {
    /**
     * As a JUnit rule its setup runs before signIn, which uses its session storage and post.
     */
    @Rule
    public Backend backend = new Backend();

    private MainActivity host;
    /**
     * Parsed once per test and shared by every screen built below.
     */
    private ApiHomeHolder.Home home;

    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
        // The token sent here comes from the session stored on the line above.
        home = new Gson().fromJson(backend.post("demographics/v2/phrHome", "{\"civilId\":\"10234567\"}",
                AccessToken.getInstance().getAccessToken()), ApiHomeHolder.class).getmResult().getmHome();
        // Built without an Intent, so the activity opens on the signed-in patient.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screens on top of MainActivity's home. */
    private FragmentManager screens() {
        // Screens pushed over home live in the nav host fragment's child manager, not in the
        // activity's own.
        return host.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
    }

    private View show(Fragment screen) {
        // The tag is the fragment's simple class name.
        host.navigateTo(screen, screen.getClass().getSimpleName());
        // navigateTo may attach the fragment later, so its view is awaited before being returned.
        Backend.waitUntil(() -> screen.getView() != null);
        return screen.getView();
    }

    @Test
    public void personalInfoPagesShowTheDemographicsAndThePhoto() {
        // Height and weight are passed as ready-made strings and shown as given.
        View first = show(FirstPersonalInfoFragment.newInstance(home.getmDemographics(), "172 cm", "78 kg"));
        // The first page shows a shortened name wrapped in braces.
        assertEquals("{ Salim Nasser Al Amri }", Screens.text(first, R.id.name_text));
        assertEquals("10234567", Screens.text(first, R.id.civil_id_text));
        assertEquals("O+", Screens.text(first, R.id.blood_group_text));
        assertEquals("172 cm", Screens.text(first, R.id.first_label));
        // Showing the first page must also cache the patient's photo under the "personImage" key.
        Backend.waitUntil(() -> PersonImageCache.contains(host, "personImage", "10234567"));

        View second = show(SecondPersonalInfoFragment.newInstance(home.getmDemographics()));
        // The second page shows the full name, unlike the shortened form on the first.
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", Screens.text(second, R.id.name_txt));
        assertEquals("1986-04-12", Screens.text(second, R.id.birth_down));
        assertEquals("91234567", Screens.text(second, R.id.mobile_no));
        assertEquals("Male", Screens.text(second, R.id.gender));
        assertEquals("Omani", Screens.text(second, R.id.nationality));
    }

    @Test
    public void thirdPageOpensTheDependentsList() {
        View third = show(ThirdPersonalInfoFragment.newInstance(home.getmDependents(), home.getInstitutesArrayList()));
        third.findViewById(R.id.btn_dependents).performClick();
        // The dependents screen is added under the tag "DependentsFragment", and its view must
        // exist before it is read.
        Backend.waitUntil(() -> screens().findFragmentByTag("DependentsFragment") != null
                && screens().findFragmentByTag("DependentsFragment").getView() != null);
        View dependents = screens().findFragmentByTag("DependentsFragment").getView();

        assertEquals("Dependents", Screens.text(dependents, R.id.titleView));
        String row = Screens.rows(dependents, R.id.main_list, 1);
        assertTrue(row, row.contains("Maryam Salim Nasser Khalfan Saif Al Amri") && row.contains("13456789"));
        // The bottom card stays hidden on this list.
        assertEquals(View.GONE, dependents.findViewById(R.id.bottom_card).getVisibility());
        // The row asks its screen for the photo that is not cached yet.
        Backend.waitUntil(() -> PersonImageCache.has(host, "personImage", "13456789"));
    }

    @Test
    public void healthSummaryShowsAllergiesAndReferrals() {
        View summary = show(VitalInfoFragment.newInstance("Health summary"));
        String allergies = Screens.rows(summary, R.id.allergy_list, 2);
        assertTrue(allergies, allergies.contains("Penicillin: skin rash") && allergies.contains("Peanuts: swollen lips"));
        // A problem row shows its name followed by its date.
        assertTrue(Screens.rows(summary, R.id.problems_list, 1).contains("Essential hypertension 2024-06-18"));
        String referral = Screens.rows(summary, R.id.referrals_list, 1);
        assertTrue(referral, referral.contains("Referred from Muscat Health Centre to Royal Hospital on 2026-11-02."));

        ((RecyclerView) summary.findViewById(R.id.referrals_list)).getChildAt(0).performClick();
        assertTrue(Screens.allText(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.referral_by).getRootView())
                .contains("Dr. Huda Al Balushi"));
    }

    @Test
    public void bodyMeasurementsListTheVitalsMarkedForThePage() {
        View page = show(BodyMeasurementsFragment.newInstance(home.getmRecentVitals(), "Body measurements"));
        String vitals = Screens.rows(page, R.id.vitals_recycler, 4);
        assertTrue(vitals, vitals.contains("Blood Pressure") && vitals.contains("128/82") && vitals.contains("Pulse"));
        // Vitals not marked for this page, such as temperature and G6PD, must be left out of the
        // list.
        assertTrue(vitals, !vitals.contains("Temperature") && !vitals.contains("G6PD"));
    }
}
