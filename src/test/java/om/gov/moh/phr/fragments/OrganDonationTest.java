package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.AppConstants;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.dialogfragments.DeclineReasonDialogFragment;
import om.gov.moh.phr.models.AccessToken;
import stub.backend.OrganDonation;

/** Organ donation from the home's tile: the choice (J31), the registration form (J32), declining (J33). */
@RunWith(RobolectricTestRunner.class)
public class OrganDonationTest {
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    /** The relation spinner selects its own position from its listener; a device's spinner does not call it again for that. */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
        AppConstants.age = "--";
        AppConstants.menuMode = true;
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** Taps the tile and waits for the stored record (or its absence). */
    private View openTile() {
        Backend.waitUntil(() -> !"--".equals(AppConstants.age));
        Screens.tapTile(main, "Organ Donation");
        Backend.waitUntil(() -> Screens.shown(main) instanceof OrganDonationFragment);
        View screen = Screens.shown(main).getView();
        Backend.waitUntil(() -> screen.findViewById(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
        return screen;
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
    }

    /** The patient's record as the backend keeps it, or null for none. */
    private JsonObject record() throws Exception {
        JsonObject reply = backend.post("donation/findByCivilId", "{\"civilId\":\"10234567\"}", AccessToken.getInstance().getAccessToken());
        return reply.get("code").getAsInt() == 0 ? reply.getAsJsonObject("result") : null;
    }

    private String stored(String field) {
        try {
            JsonObject record = record();
            return record == null ? null : record.get(field).getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        Fragment[] found = new Fragment[1];
        Backend.waitUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** J31: Yes and No are saved, and the stored choice is shown again on reopening. */
    @Test
    public void choiceIsSavedAndShownAgain() throws Exception {
        View screen = openTile();
        assertEquals(null, record());
        assertEquals(1f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
        screen.findViewById(R.id.yes_card).performClick();
        Backend.waitUntil(() -> "Y".equals(stored("afterDeathYn")));
        assertEquals("91234567", stored("mobileNo"));
        back();

        screen = openTile();
        assertEquals(0.8f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_button).getVisibility());
        screen.findViewById(R.id.no_card).performClick();
        Backend.waitUntil(() -> "N".equals(stored("afterDeathYn")));
        child(Screens.shown(main), DeclineReasonDialogFragment.class).dismiss();
        back();

        screen = openTile();
        assertEquals(0.8f, screen.findViewById(R.id.no_card).getAlpha(), 0);
        assertEquals(0.3f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
    }

    /** J33: No on a stored choice asks for a reason, which is saved, and the screen goes back. */
    @Test
    public void declineWithAReason() throws Exception {
        openTile().findViewById(R.id.yes_card).performClick();
        Backend.waitUntil(() -> "Y".equals(stored("afterDeathYn")));
        back();
        openTile().findViewById(R.id.no_card).performClick();

        DeclineReasonDialogFragment decline = child(Screens.shown(main), DeclineReasonDialogFragment.class);
        Spinner reasons = decline.getView().findViewById(R.id.dropdown);
        Backend.waitUntil(() -> reasons.getAdapter() != null);
        assertEquals("Why do you decline organ donation?", ((TextView) decline.getView().findViewById(R.id.title_text)).getText().toString());
        assertEquals("My family does not agree", reasons.getAdapter().getItem(2));
        reasons.setSelection(2);
        decline.getView().findViewById(R.id.submit_button).performClick();

        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
        OrganDonation donation = backend.server.area(OrganDonation.class);
        assertEquals(1, donation.declines().size());
        JsonObject reason = donation.declines().get(0).getAsJsonArray("values").get(0).getAsJsonObject();
        assertEquals(111, reason.get("paramId").getAsInt());
        assertEquals(2, reason.get("value").getAsInt());
        assertEquals("N", stored("afterDeathYn"));
        assertTrue(Screens.allText(main.findViewById(android.R.id.content)).contains(main.getString(R.string.decline_submitted_message)));
    }
}
