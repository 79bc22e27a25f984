/*
 * Drives the home screen's feedback, missed-appointment and donate sections against the Backend
 * rule's server, and checks what its Feedback area records. Each test opens the home with a stored
 * session and opens a questionnaire from a card's button. It answers through the widgets that the
 * questionnaire builds, found by type with find or by numeric ids, and then submits. Submitting
 * replaces the home with a new HomePHRFragment, which submit tells apart from firstHome by
 * identity. The saved JSON is read back by paramId through valueOf.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import stub.backend.Feedback;

/** The home's feedback cards: a visit's questionnaire, its decline, a missed appointment's, and the donate banner. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Backend
     * rule object.
     */
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;
    private Fragment firstHome;

    @Before
    public void openHome() throws Exception {
        backend.storeSession("10234567");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Keeps the first home so submit can tell when a different home fragment has replaced it.
        firstHome = Screens.shown(main);
    }

    /** The first row of a home list, once the home has loaded it. */
    private View firstRow(int list) {
        RecyclerView rows = Screens.shown(main).getView().findViewById(list);
        // Rows arrive after the home's network load, so the test waits for at least one child.
        Backend.waitUntil(() -> rows.getChildCount() > 0);
        return rows.getChildAt(0);
    }

    /** Opens the questionnaire from a card's button and waits for its questions. */
    private View openQuestionnaire(int list, int button) {
        firstRow(list).findViewById(button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof VisitFeedbackFragment);
        ViewGroup content = Screens.shown(main).getView().findViewById(R.id.content_layout);
        // Questions are added to content_layout only after they load, so an empty layout means the
        // form is not ready.
        Backend.waitUntil(() -> content.getChildCount() > 0);
        return Screens.shown(main).getView();
    }

    /** Submits and waits for the home that the feedback's refresh makes anew. */
    private Fragment submit(View form) {
        form.findViewById(R.id.submit_button).performClick();
        // The identity check is needed because the old home is also a HomePHRFragment, and waiting
        // only on the type would pass at once.
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment && Screens.shown(main) != firstHome);
        Fragment home = Screens.shown(main);
        // The visits list must show its clinic before the new home's sections can be checked.
        Backend.waitUntil(() -> Screens.allText(home.getView().findViewById(R.id.visits_recycler)).contains("General Medicine Clinic"));
        return home;
    }

    /**
     * Depth-first search in child order that includes the root itself; it returns the first match,
     * or null if none is found.
     */
    private static <T extends View> T find(View form, Class<T> type) {
        if (type.isInstance(form)) return type.cast(form);
        if (form instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) form).getChildCount(); i++) {
                T found = find(((ViewGroup) form).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the value of the first entry whose paramId matches, or null if none does; multiple
     * choices come back as a single comma-joined string, such as "231,233".
     */
    private static String valueOf(JsonObject feedback, int paramId) {
        for (com.google.gson.JsonElement value : feedback.getAsJsonArray("values")) {
            if (value.getAsJsonObject().get("paramId").getAsInt() == paramId) return value.getAsJsonObject().get("value").getAsString();
        }
        return null;
    }

    /** Every kind of answer is sent; the visit no longer waits for feedback; a low score leaves the banner off. */
    @Test
    public void visitFeedbackIsAnsweredAndItsCardGoes() {
        View form = openQuestionnaire(R.id.feedback_recycler, R.id.optionCButton);
        Button submit = form.findViewById(R.id.submit_button);
        // Submit stays disabled until a score is given; selecting tab 4 enables it, and that tab
        // is saved as "215" for paramId 201.
        assertFalse(submit.isEnabled());

        find(form, TabLayout.class).getTabAt(4).select();
        assertTrue(submit.isEnabled());
        // Radio buttons and checkboxes are addressed by numeric view ids, and the saved value is
        // that id, so check(222) is saved as "222".
        find(form, RadioGroup.class).check(222);
        ((CheckBox) form.findViewById(231)).setChecked(true);
        ((CheckBox) form.findViewById(233)).setChecked(true);
        ((EditText) form.findViewById(205)).setText("Shorter waits");
        View home = submit(form).getView();

        List<JsonObject> saved = backend.server.area(Feedback.class).saved();
        assertEquals(1, saved.size());
        assertEquals("E-3001", saved.get(0).get("encounterId").getAsString());
        assertEquals("N", saved.get(0).get("declineYn").getAsString());
        assertEquals("215", valueOf(saved.get(0), 201));
        assertEquals("222", valueOf(saved.get(0), 202));
        assertEquals("231,233", valueOf(saved.get(0), 203));
        assertEquals("Shorter waits", valueOf(saved.get(0), 205));
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.feedback_section).getVisibility());
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.donate_section).getVisibility());
    }

    /** A good score turns the donate banner on in the new home; its button opens the donation page. */
    @Test
    public void goodScoreShowsTheDonateBanner() {
        View form = openQuestionnaire(R.id.feedback_recycler, R.id.optionCButton);
        // Tab 0 and a slider value of 9 together count as a good score.
        find(form, TabLayout.class).getTabAt(0).select();
        find(form, Slider.class).setValue(9f);
        View home = submit(form).getView();

        assertEquals(View.VISIBLE, home.findViewById(R.id.donate_section).getVisibility());
        home.findViewById(R.id.donate_button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof WebSideMenuFragment);
        // getBoolean defaults to true here, so the assertion fails unless the donate button has
        // written false under PARAM_DONATE.
        assertFalse(main.getSharedPreferences("PREFS_DONATE", Context.MODE_PRIVATE).getBoolean("PARAM_DONATE", true));
    }

    @Test
    public void declineSavesAndRemovesTheCard() {
        RecyclerView cards = Screens.shown(main).getView().findViewById(R.id.feedback_recycler);
        firstRow(R.id.feedback_recycler).findViewById(R.id.optionDButton).performClick();
        // Declining removes the card in place, with no questionnaire, so the test waits for the
        // adapter to empty.
        Backend.waitUntil(() -> cards.getAdapter().getItemCount() == 0);

        assertEquals("Y", backend.server.area(Feedback.class).saved().get(0).get("declineYn").getAsString());
        assertEquals("E-3001", backend.server.area(Feedback.class).saved().get(0).get("encounterId").getAsString());
    }

    /** A missed appointment's card opens the type-6 questionnaire; the saved answer ends the card. */
    @Test
    public void defaulterQuestionnaireIsSaved() {
        View form = openQuestionnaire(R.id.defaulters_recycler, R.id.defaulter_feedback_button);
        // Answers the single radio question with id 612, which is saved as "612" for paramId 601,
        // together with feedbackType 6 and reservation 880090.
        find(form, RadioGroup.class).check(612);
        View home = submit(form).getView();

        JsonObject saved = backend.server.area(Feedback.class).saved().get(0);
        assertEquals(6, saved.get("feedbackType").getAsInt());
        assertEquals(880090L, saved.get("reservationId").getAsLong());
        assertEquals("612", valueOf(saved, 601));
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.defaulters_section).getVisibility());
    }
}
