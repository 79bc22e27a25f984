/*
 * Drives the registration screen, opened with a civil id extra, by filling dates through the
 * platform date picker and typing the mobile number before submitting. A valid form makes the stub
 * server issue a code for that id and returns to sign-in carrying registration extras. A missing
 * date or a non-numeric mobile leaves an error on the field, starts nothing and issues no code.
 * open must run first, since pick and the assertions read the register field.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;

/** Registration checks the person and returns to sign-in with its extras. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public Backend backend = new Backend();

    private RegisterActivity register;

    /**
     * The civilID extra supplies the id that comes back on the returned intent and under which the
     * server records the code.
     */
    private void open() {
        register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("civilID", "13456789")).setup().get();
    }

    /**
     * Clicking the field must open a DatePickerDialog, as the cast assumes; idling the looper
     * afterwards lets the date callback fill the field before the next step.
     */
    private void pick(int field, int year, int month, int day) {
        register.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, as in DatePicker, so 7 selects August.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registeredPersonReturnsToSignIn() {
        open();
        pick(R.id.expiry_date_text, 2027, 7, 19);
        pick(R.id.dob_text, 2016, 7, 20);
        ((EditText) register.findViewById(R.id.mobile_input)).setText("92345678");
        register.findViewById(R.id.submit_button).performClick();

        // On success sign-in reopens with isRegistered, the civil id and the mobile as a long, and
        // the server has issued a code.
        Intent next = Screens.nextStartedActivity(register);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegistered", false));
        assertEquals("13456789", next.getStringExtra("registeredCivilID"));
        assertEquals(92345678L, next.getLongExtra("registeredMobileNo", 0));
        assertNotNull(backend.server.lastOtp("13456789"));
    }

    @Test
    public void emptyFieldIsRefused() {
        open();
        // Only the expiry date is set, so the error lands on the empty birth date field.
        pick(R.id.expiry_date_text, 2027, 7, 19);
        ((EditText) register.findViewById(R.id.mobile_input)).setText("92345678");
        register.findViewById(R.id.submit_button).performClick();

        assertNotNull(((TextView) register.findViewById(R.id.dob_text)).getError());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(backend.server.lastOtp("13456789"));
    }

    @Test
    public void mobileWithALetterIsRefused() {
        open();
        pick(R.id.expiry_date_text, 2027, 7, 19);
        pick(R.id.dob_text, 2016, 7, 20);
        ((EditText) register.findViewById(R.id.mobile_input)).setText("9234567a");
        register.findViewById(R.id.submit_button).performClick();

        assertNotNull(((TextView) register.findViewById(R.id.mobile_input)).getError());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(backend.server.lastOtp("13456789"));
    }
}
