/*
 * Walks organ donation from the home tile: saving Yes or No, the form across the organ,
 * personal-detail and witness screens with drawn signatures, the PDF preview and donor card,
 * deferral, and declining with a reason. Saved values are checked through record, which posts to
 * the Backend rule's donation/findByCivilId with the session token, so assertions read the
 * server's copy rather than the screen. signIn stores the session and builds MainActivity before
 * each test; openTile waits for home data, the fragment and its loading indicator, and back
 * returns to HomePHRFragment, so tests alternate openTile and back. Dialogs opened by a screen are
 * found by polling that screen's child fragment manager in child.
 */
package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;

import app.util.PersonImageCache;
import config.AppConstants;
import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.dialogfragments.AddSignatureFragment;
import om.gov.moh.phr.dialogfragments.DeclineReasonDialogFragment;
import om.gov.moh.phr.dialogfragments.ShareBloodDonorCardFragment;
import om.gov.moh.phr.dialogfragments.ShowPDFOrganDonationFileFragment;
import om.gov.moh.phr.models.AccessToken;
import stub.backend.OrganDonation;

/** Organ donation from the home's tile: the choice, the registration form, declining. */
@RunWith(RobolectricTestRunner.class)
public class OrganDonationTest {
    /**
     * As a JUnit rule its setup runs before signIn, which needs its session storage and server.
     */
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    /** The relation spinner selects its own position from its listener; a device's spinner does not call it again for that. */
    @BeforeClass
    public static void realSpinnerSelection() {
        // Set once for the whole class before any test and cleared after the last, so other test
        // classes keep Robolectric's default spinner behaviour.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void signIn() throws Exception {
        backend.storeSession("10234567");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    /** Taps the tile and waits for the stored record (or its absence). */
    private View openTile() {
        // The static AppConstants.age leaves "--" once home data has loaded; the tile is only
        // tapped after that.
        Backend.waitUntil(() -> !"--".equals(AppConstants.age));
        Screens.tapTile(main, "Organ Donation");
        Backend.waitUntil(() -> Screens.shown(main) instanceof OrganDonationFragment);
        View screen = Screens.shown(main).getView();
        // Returning only after the loading indicator is hidden means callers read yes and no cards
        // that already reflect the stored record.
        Backend.waitUntil(() -> screen.findViewById(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
        return screen;
    }

    private void back() {
        // Goes through the OnBackPressedDispatcher, then waits for the home fragment so the next
        // openTile starts from home.
        main.getOnBackPressedDispatcher().onBackPressed();
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
    }

    /** The patient's record as the backend keeps it, or null for none. */
    private JsonObject record() throws Exception {
        // Always asks for the signed-in patient's civil ID, the same one signIn stored.
        JsonObject reply = backend.post("donation/findByCivilId", "{\"civilId\":\"10234567\"}", AccessToken.getInstance().getAccessToken());
        // Code 0 means a record exists; any other code gives null, which the first test relies on
        // before anything is saved.
        return reply.get("code").getAsInt() == 0 ? reply.getAsJsonObject("result") : null;
    }

    private String stored(String field) {
        try {
            JsonObject record = record();
            // A missing record gives null rather than failing, so waits on a field keep polling
            // until the save lands.
            return record == null ? null : record.get(field).getAsString();
        } catch (Exception e) {
            // record throws checked exceptions, which a waitUntil lambda cannot; they are rethrown
            // as AssertionError so the test still fails.
            throw new AssertionError(e);
        }
    }

    /** Stores Yes, then reopens the tile and taps No. */
    private void tapNoOnAStoredYes() {
        openTile().findViewById(R.id.yes_card).performClick();
        // Yes must be on the server before going back, or the reopened tile would not show a
        // stored Yes for No to change.
        Backend.waitUntil(() -> "Y".equals(stored("afterDeathYn")));
        back();
        openTile().findViewById(R.id.no_card).performClick();
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        Fragment[] found = new Fragment[1];
        Backend.waitUntil(() -> {
            for (Fragment f : parent.getChildFragmentManager().getFragments()) {
                // Only a child whose view exists counts, so callers can read its view at once;
                // when several match, the last in the list is kept.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Fragment await(Class<? extends Fragment> type) {
        Backend.waitUntil(() -> type.isInstance(Screens.shown(main)));
        return Screens.shown(main);
    }

    /** The pages that a PDF view shows (PdfRendererView: a scrolling column of page pictures). */
    private static int pages(View pdfView) {
        // Goes three levels of first children down to the column, whose child count is the number
        // of page pictures.
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) pdfView).getChildAt(0)).getChildAt(0)).getChildCount();
    }

    /** Signs on the signature pad that the screen opened, with a finger's stroke, and keeps it. */
    private static void sign(Fragment screen) {
        AddSignatureFragment pad = child(screen, AddSignatureFragment.class);
        // The first child of lyt_signature is the drawing surface that receives the touch events.
        View signatureView = ((ViewGroup) pad.getView().findViewById(R.id.lyt_signature)).getChildAt(0);
        // One time base t; events at t, t+20 and t+40 ms form a single down-move-up stroke from
        // (10,10) through (60,40) to (120,20), so the pad has a drawn path before Save.
        long t = SystemClock.uptimeMillis();
        signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 40, 0));
        signatureView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 20, 0));
        pad.getView().findViewById(R.id.btn_save_signature).performClick();
        // Waiting until the pad is no longer added confirms Save closed it before the next step
        // reads the signature text.
        Backend.waitUntil(() -> !pad.isAdded());
    }

    /** Yes on the status screen, then its Confirm: kidneys and corneas, up to the personal and family details. */
    private View openForm() {
        openTile().findViewById(R.id.yes_card).performClick();
        Backend.waitUntil(() -> "Y".equals(stored("afterDeathYn")));
        // On the status screen, submit_button is the Confirm that leads into the form after a
        // stored Yes.
        Screens.shown(main).getView().findViewById(R.id.submit_button).performClick();
        View organs = await(OrgansToDonateFragment.class).getView();
        // Only kidneys and corneas are ticked; the heart is left unticked, which the registration
        // test later reads back as "N".
        organs.findViewById(R.id.kidneys_check_box).performClick();
        organs.findViewById(R.id.corneas_check_box).performClick();
        organs.findViewById(R.id.confirm_button).performClick();
        View details = await(PersonalInfoForOrganDonationFragment.class).getView();
        // Filled here so every caller reaches the details screen with these two fields already
        // valid.
        type(details, R.id.witness_name_input, "Salim Al Amri");
        type(details, R.id.mobile_no_input, "91234567");
        return details;
    }

    /** Yes and No are saved, and the stored choice is shown again on reopening. */
    @Test
    public void choiceIsSavedAndShownAgain() throws Exception {
        View screen = openTile();
        // Before the first tap the patient has no record, so record returns null.
        assertEquals(null, record());
        // With no stored choice the yes card is at full alpha; after a stored Yes it drops to 0.8,
        // and after a No the yes card drops to 0.3.
        assertEquals(1f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
        screen.findViewById(R.id.yes_card).performClick();
        Backend.waitUntil(() -> "Y".equals(stored("afterDeathYn")));
        // A plain Yes already stores a mobile number, before any form field has been typed.
        assertEquals("91234567", stored("mobileNo"));
        back();

        screen = openTile();
        assertEquals(0.8f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
        // A stored Yes shows the Confirm button that leads into the form.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_button).getVisibility());
        screen.findViewById(R.id.no_card).performClick();
        Backend.waitUntil(() -> "N".equals(stored("afterDeathYn")));
        // No opens the reason dialog; dismissing it without a reason still leaves "N" stored.
        child(Screens.shown(main), DeclineReasonDialogFragment.class).dismiss();
        back();

        screen = openTile();
        assertEquals(0.8f, screen.findViewById(R.id.no_card).getAlpha(), 0);
        assertEquals(0.3f, screen.findViewById(R.id.yes_card).getAlpha(), 0);
    }

    /** The form through both witnesses with signatures, its PDF, the donor card, then the consented donor's status (and its Defer). */
    @Test
    public void registrationForm() throws Exception {
        View details = openForm();
        // Kept because the signature pad opens as a child of this screen, which sign needs as its
        // parent.
        Fragment detailsScreen = Screens.shown(main);
        type(details, R.id.email_input, "salim@example.om");
        type(details, R.id.family_member_name_input, "Nasser Al Amri");
        Spinner relation = details.findViewById(R.id.relation_spinner);
        // The relation list loads separately, so selection waits for an adapter with all six
        // entries.
        Backend.waitUntil(() -> relation.getAdapter() != null && relation.getAdapter().getCount() == 6);
        // Position 2 is the relation that the saved record later shows as code 392.
        relation.setSelection(2);
        type(details, R.id.relation_contact_no_input, "92345678");
        type(details, R.id.relation_civil_id_input, "10345678");
        details.findViewById(R.id.sign_button).performClick();
        // The pad opened by sign_button is found under the details screen.
        sign(detailsScreen);
        assertEquals("Signed", Screens.text(details, R.id.signature_text));
        details.findViewById(R.id.submit_button).performClick();

        Fragment witnessScreen = await(WitnessInfoOrganDonationFragment.class);
        View witnesses = witnessScreen.getView();
        type(witnesses, R.id.first_witness_id, "10456789");
        type(witnesses, R.id.first_witness_name, "Ahmed Al Harthy");
        witnesses.findViewById(R.id.first_witness_sign).performClick();
        sign(witnessScreen);
        type(witnesses, R.id.second_witness_id, "10567890");
        type(witnesses, R.id.second_witness_name, "Maryam Al Busaidi");
        witnesses.findViewById(R.id.second_witness_sign).performClick();
        sign(witnessScreen);
        // After the second signature the button's own text becomes "Signed".
        assertEquals("Signed", Screens.text(witnesses, R.id.second_witness_sign));

        witnesses.findViewById(R.id.preview_button).performClick();
        ShowPDFOrganDonationFileFragment preview = child(witnessScreen, ShowPDFOrganDonationFileFragment.class);
        // The preview's PDF must render exactly one page before it is closed.
        assertEquals(1, pages(preview.getView().findViewById(R.id.pdf_view)));
        preview.getView().findViewById(R.id.close_pdf_button).performClick();

        witnesses.findViewById(R.id.save_button).performClick();
        // Saving opens the donor card as a dialog child of the witness screen.
        ShareBloodDonorCardFragment card = child(witnessScreen, ShareBloodDonorCardFragment.class);
        ViewPager cards = card.getView().findViewById(R.id.view_pager);
        Backend.waitUntil(() -> cards.getAdapter() != null);
        // The photo is cached, so the third card is the person cut out of it.
        assertTrue(PersonImageCache.exists(main, "personImage", "10234567"));
        // Three cards are expected only because the cached photo, checked just above, supplies the
        // third.
        assertEquals(3, cards.getAdapter().getCount());

        JsonObject record = record();
        assertEquals("Y", record.get("kidneysYn").getAsString());
        // The heart was never ticked, so it is stored as "N" beside the two "Y" organs.
        assertEquals("N", record.get("heartYn").getAsString());
        assertEquals("Y", record.get("corneasYn").getAsString());
        assertEquals("salim@example.om", record.get("email").getAsString());
        assertEquals(392, record.get("relationCode").getAsInt());
        // The relation's contact number is stored as a number, not as text.
        assertEquals(92345678L, record.get("relationContactNo").getAsLong());
        assertEquals("10456789", record.get("witness1_civilId").getAsString());
        assertEquals("Maryam Al Busaidi", record.get("witness2_name").getAsString());
        // The MIME decoder tolerates line breaks inside the stored Base64 text of the signed PDF.
        byte[] pdf = Base64.getMimeDecoder().decode(record.getAsJsonObject("organFile").get("sourceString").getAsString());
        try (PDDocument form = Loader.loadPDF(pdf)) {
            assertEquals(1, form.getNumberOfPages());
        }

        // Cancelling the card dialog ends the flow and must bring the home screen back.
        card.getDialog().cancel();
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
        View status = openTile();
        assertEquals(View.VISIBLE, status.findViewById(R.id.cancel_button).getVisibility());
        // A consented donor's status screen shows the stored form as a one-page PDF and a cancel
        // button.
        assertEquals(1, pages(status.findViewById(R.id.pdf_viewer)));

        status.findViewById(R.id.cancel_button).performClick();
        // Confirms the cancel in the alert, which then shows the Defer text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> status.findViewById(R.id.defer_text).getVisibility() == View.VISIBLE);
        status.findViewById(R.id.defer_text).performClick();
        // Defer stores "D", and the screen returns home on its own.
        Backend.waitUntil(() -> "D".equals(stored("afterDeathYn")));
        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
        View deferred = openTile();
        // After deferral the form section is gone and the yes card is back at full alpha, as when
        // no choice is stored.
        assertEquals(View.GONE, deferred.findViewById(R.id.form_layout).getVisibility());
        assertEquals(1f, deferred.findViewById(R.id.yes_card).getAlpha(), 0);
    }

    /** The form's checks: an invalid e-mail is refused; a witness who is the donor himself is cleared. */
    @Test
    public void formRefusesAnInvalidEmailAndTheDonorAsWitness() {
        View details = openForm();
        // An address with nothing after the @ must be refused on submit.
        type(details, R.id.email_input, "salim@");
        details.findViewById(R.id.submit_button).performClick();
        // The refusal appears as the field's error text, and the screen stays on the details step.
        assertEquals(main.getString(R.string.please_enter_valid_email), ((EditText) details.findViewById(R.id.email_input)).getError().toString());
        assertTrue(Screens.shown(main) instanceof PersonalInfoForOrganDonationFragment);
        // The record already exists from Yes, but its email stays empty because the invalid
        // address was never saved.
        assertEquals("", stored("email"));

        type(details, R.id.email_input, "salim@example.om");
        details.findViewById(R.id.submit_button).performClick();
        View witnesses = await(WitnessInfoOrganDonationFragment.class).getView();
        // Typing the donor's own civil ID as a witness must clear the field at once.
        type(witnesses, R.id.first_witness_id, "10234567");
        assertEquals("", ((EditText) witnesses.findViewById(R.id.first_witness_id)).getText().toString());
        // With no valid first witness the save button stays hidden.
        assertEquals(View.GONE, witnesses.findViewById(R.id.save_button).getVisibility());
    }

    /** No on a stored choice asks for a reason, which is saved, and the screen goes back. */
    @Test
    public void declineWithAReason() throws Exception {
        tapNoOnAStoredYes();

        DeclineReasonDialogFragment decline = child(Screens.shown(main), DeclineReasonDialogFragment.class);
        Spinner reasons = decline.getView().findViewById(R.id.dropdown);
        // Reasons load after the dialog opens, so the adapter is awaited before reading items.
        Backend.waitUntil(() -> reasons.getAdapter() != null);
        assertEquals("Why do you decline organ donation?", Screens.text(decline.getView(), R.id.title_text));
        // Item 2 is checked by its text so that the value asserted below can be traced to a known
        // reason.
        assertEquals("My family does not agree", reasons.getAdapter().getItem(2));
        reasons.setSelection(2);
        decline.getView().findViewById(R.id.submit_button).performClick();

        Backend.waitUntil(() -> Screens.shown(main) instanceof HomePHRFragment);
        // The server's OrganDonation area records each decline it receives, so the payload itself
        // can be inspected.
        OrganDonation donation = backend.server.area(OrganDonation.class);
        assertEquals(1, donation.declines().size());
        // The first entry of the first decline's values array holds the chosen reason.
        JsonObject reason = donation.declines().get(0).getAsJsonArray("values").get(0).getAsJsonObject();
        assertEquals(111, reason.get("paramId").getAsInt());
        // The value sent is the selected spinner position, 2.
        assertEquals(2, reason.get("value").getAsInt());
        assertEquals("N", stored("afterDeathYn"));
        // The confirmation is searched across the whole activity content, since it is not part of
        // the donation screen.
        assertTrue(Screens.allText(main.findViewById(android.R.id.content)).contains(main.getString(R.string.decline_submitted_message)));
    }

    /** When the reasons can't be loaded, Submit still answers, with the error dialog. */
    @Test
    public void declineWithoutLoadedReasons() throws Exception {
        tapNoOnAStoredYes();
        // the server has stored the save; its answer, and the reasons asked for after it, wait on
        // the main looper, which is not run here, so the reasons find no server
        long end = System.currentTimeMillis() + 10_000;
        // Polls the server in real time every 10 ms for up to 10 seconds, instead of going through
        // Backend.waitUntil.
        while (!"N".equals(stored("afterDeathYn"))) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Points the app at port 1 on localhost, where nothing is expected to listen, so the
        // queued reasons request fails.
        System.setProperty("phr.server", "http://localhost:1");

        DeclineReasonDialogFragment decline = child(Screens.shown(main), DeclineReasonDialogFragment.class);
        View submit = decline.getView().findViewById(R.id.submit_button);
        // Submit must become enabled even though no reasons arrived.
        Backend.waitUntil(submit::isEnabled);
        // Counted first so that a newly shown error dialog can be told apart from earlier ones.
        int dialogs = ShadowDialog.getShownDialogs().size();
        submit.performClick();
        Backend.waitUntil(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        // The failed path must not reach the server: no decline is recorded.
        assertEquals(0, backend.server.area(OrganDonation.class).declines().size());
    }
}
