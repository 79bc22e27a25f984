/*
 * Drives the sign-in screen through Robolectric against a stub server held by the Backend rule,
 * covering the one-time-code path, the password path reached from a dialog, device registration,
 * and four refusals. Each test builds the activity through open, which stores it in the login
 * field that the type, click and prefs helpers then act on, so open must run before any of them.
 * Success is judged by the next started activity and by values left in named shared preference
 * files. Failures are judged by field errors, toasts, dialogs and the absence of a stored access
 * token.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.PlayServices;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;

/** Sign-in and its error paths, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Tests read the server's recorded one-time codes and registered devices through this rule's
     * server field.
     */
    @Rule
    public Backend backend = new Backend();

    private LoginActivity login;

    /**
     * setup() carries the activity through create, start and resume, so its views exist when the
     * helpers look them up.
     */
    private LoginActivity open(Intent intent) {
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    /**
     * The cast is unchecked, so the id must name an EditText in the current layout or a
     * ClassCastException is thrown.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Reads the same private preference files the app writes, through the activity's own context.
     */
    private SharedPreferences prefs(String name) {
        return login.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Hands the whole code request and entry to Backend for the civil id the patient tests share,
     * on a freshly opened activity.
     */
    private void signInWithOtp() {
        Backend.signInWithOtp(open(new Intent()), backend.server, "10234567");
    }

    @Test
    public void patientSignsInWithOtp() {
        signInWithOtp();

        // The patient path stores the civil id but no login id, records the disclaimer as accepted
        // under that id, and caches a side menu.
        assertEquals(MainActivity.class.getName(), Screens.nextStartedActivity(login).getComponent().getClassName());
        SharedPreferences token = prefs("api_auth_token");
        assertFalse(token.getString("access_token", "").isEmpty());
        assertEquals("10234567", token.getString("PARAM_CIVIL_ID", null));
        assertNull(token.getString("PARAM_LOGIN_ID", null));
        assertTrue(prefs("PREFS_DISCLAIMER").contains("10234567"));
        assertTrue(prefs("api_sidemenu").getString("PARAM_SIDE_MENU", "").contains("athar"));
    }

    @Test
    public void clinicianSignsInWithPassword() {
        open(new Intent());
        // Marking the disclaimer as already accepted for this id keeps that dialog away, so the
        // latest alert dialog is the one with the change-number option.
        prefs("PREFS_DISCLAIMER").edit().putBoolean("10987654", true).commit();
        type(R.id.civil_id_input, "10987654");
        click(R.id.request_otp_button);
        // The dialog appears only after the code request returns, so the test polls for it before
        // using its option to reach password entry.
        Backend.waitUntil(() -> login.getWindow() != null && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_number_option).performClick();
        type(R.id.password_input, "Clinic#2026");
        click(R.id.login_button);

        // The password path stores the login id and caches roles and institutes, each in its own
        // preference file.
        assertEquals(MainActivity.class.getName(), Screens.nextStartedActivity(login).getComponent().getClassName());
        assertEquals("huda.balushi", prefs("api_auth_token").getString("PARAM_LOGIN_ID", null));
        assertTrue(prefs("api_gettoken_roles").getString("PARAM_ROLES", "").contains("REG_USER_TB"));
        assertTrue(prefs("api_gettoken_inst").contains("PARAM_INSTITUTES"));
    }

    /** With Google Play services on the device, the FCM token is registered with the backend. */
    @Test
    public void deviceIsRegisteredAfterSignIn() throws Exception {
        // Play services must look available before sign-in, or no messaging token is registered.
        PlayServices.install(RuntimeEnvironment.getApplication());
        signInWithOtp();

        // Registration finishes after sign-in, so the test polls the server's device list instead
        // of asserting at once.
        Backend.waitUntil(() -> !backend.server.devices().isEmpty());
        com.google.gson.JsonObject device = backend.server.devices().get(0);
        assertEquals("PHRdroid", device.get("appShortCode").getAsString());
        // The server receives the civil id as a number, which is why it is read with getAsLong.
        assertEquals(10234567L, device.get("civilId").getAsLong());
        // The device id the server received must equal the one saved locally.
        assertEquals(device.get("deviceId").getAsString(),
                prefs("api_register_device").getString("PREFS_DEVICE_ID", null));
    }

    @Test
    public void emptyCivilIdIsRefused() {
        open(new Intent());
        // With the civil id field left empty, the click only sets an error on that field and opens
        // no disclaimer dialog.
        click(R.id.request_otp_button);
        assertNotNull(((EditText) login.findViewById(R.id.civil_id_input)).getError());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("DisclaimerDialogFragment"));
    }

    @Test
    public void wrongOtpIsRefused() {
        open(new Intent());
        prefs("PREFS_DISCLAIMER").edit().putBoolean("10234567", true).commit();
        type(R.id.civil_id_input, "10234567");
        click(R.id.request_otp_button);
        Backend.waitUntil(() -> backend.server.lastOtp("10234567") != null);
        // Picks whichever of two codes differs from the one the server issued, so the entry is
        // wrong whatever was sent: an issued "1111" gives "2222", anything else gives "1111".
        String wrong = backend.server.lastOtp("10234567").equals("1111") ? "2222" : "1111";
        type(R.id.password_input, wrong);
        click(R.id.login_button);

        // The refusal arrives as a toast with the invalid-code string, and no access token is
        // saved.
        Backend.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.invalid_otp_message), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs("api_auth_token").contains("access_token"));
    }

    @Test
    public void unregisteredPersonIsSentToRegistration() {
        open(new Intent());
        prefs("PREFS_DISCLAIMER").edit().putBoolean("13456789", true).commit();
        type(R.id.civil_id_input, "13456789");
        click(R.id.request_otp_button);

        // For this id the code request leads straight to registration, passing the civil id in the
        // civilID extra.
        Intent next = Screens.nextStartedActivity(login);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13456789", next.getStringExtra("civilID"));
    }

    @Test
    public void wrongPasswordShowsTheErrorSheet() {
        open(new Intent());
        prefs("PREFS_DISCLAIMER").edit().putBoolean("10987654", true).commit();
        type(R.id.civil_id_input, "10987654");
        click(R.id.request_otp_button);
        Backend.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change_number_option).performClick();
        type(R.id.password_input, "wrong");
        click(R.id.login_button);

        // A wrong password is reported in a bottom sheet dialog; nothing is saved and no activity
        // starts.
        Backend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof
                com.google.android.material.bottomsheet.BottomSheetDialog);
        assertFalse(prefs("api_auth_token").contains("access_token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
