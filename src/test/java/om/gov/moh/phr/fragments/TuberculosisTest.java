package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.Screens;
import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.fragments.tbregister.TBPatientListFragment;
import om.gov.moh.phr.fragments.tbregister.TBScheduleFragment;
import om.gov.moh.phr.models.AccessToken;

/** TB care from the clinician's tabs (J41-J44) against the stub backend's TB register. */
@RunWith(RobolectricTestRunner.class)
public class TuberculosisTest {
    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    /** The clinician with the TB role signs in with her password (what LoginActivity stores) and lands on her home. */
    private void signInClinician() throws Exception {
        JsonObject result = backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result");
        AccessToken.getInstance().setAccessToken(result.get("access_token").getAsString());
        AccessToken.getInstance().setRefreshToken("10987654");
        AccessToken.getInstance().setIdToken("huda.balushi");
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("api_gettoken_roles", 0).edit()
                .putString("PARAM_ROLES", result.getAsJsonObject("userDetails").get("roles").toString()).commit();
        app.getSharedPreferences("api_gettoken_inst", 0).edit()
                .putString("PARAM_INSTITUTES", result.get("userIntitutes").toString()).commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Screens.shown(main);
    }

    private <T extends Fragment> T tab(int tab, Class<T> screen) {
        main.findViewById(tab).performClick();
        Backend.waitUntil(() -> screen.isInstance(Screens.shown(main)));
        return screen.cast(Screens.shown(main));
    }

    private static DialogFragment sheet(Fragment parent, String tag) {
        Backend.waitUntil(() -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return (DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The schedule's patient-list button, the register (filtered when a civil id is given), a patient picked: back on the schedule. */
    private TBScheduleFragment pickPatient(TBScheduleFragment schedule, String civilId) {
        schedule.getView().findViewById(R.id.patient_list_button).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBPatientListFragment);
        TBPatientListFragment register = (TBPatientListFragment) Screens.shown(main);
        RecyclerView rows = register.getView().findViewById(R.id.recyclerview);
        Backend.waitUntil(() -> rows.getChildCount() == 3);
        register.getView().findViewById(R.id.action_button).performClick();
        View filter = sheet(register, "TBPatientFilterFragment").getView();
        ((EditText) filter.findViewById(R.id.civil_id_input)).setText(civilId);
        filter.findViewById(R.id.search_button).performClick();
        Backend.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals(civilId, text(rows.getChildAt(0), R.id.txt_civil_id));
        rows.getChildAt(0).findViewById(R.id.patient_item_container).performClick();
        Backend.waitUntil(() -> Screens.shown(main) instanceof TBScheduleFragment);
        return (TBScheduleFragment) Screens.shown(main);
    }

    /** The date range picker: today tapped as the first and the last day, then confirmed. */
    private void pickToday(TBScheduleFragment schedule) {
        schedule.getView().findViewById(R.id.date_button).performClick();
        Fragment[] picker = new Fragment[1];
        Backend.waitUntil(() -> (picker[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MaterialDatePicker && f.getView() != null).findFirst().orElse(null)) != null);
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        for (int tap = 0; tap < 2; tap++) {
            GridView month = shownMonth(picker[0].getView());
            for (int i = 0; i < month.getChildCount(); i++) {
                View day = month.getChildAt(i);
                if (day instanceof TextView && today.equals(((TextView) day).getText().toString())) {
                    month.performItemClick(day, month.getFirstVisiblePosition() + i, 0);
                    break;
                }
            }
        }
        picker[0].getView().findViewById(com.google.android.material.R.id.confirm_button).performClick();
    }

    /** The month grid of the date picker that shows the current month. */
    private static GridView shownMonth(View view) {
        if (view instanceof GridView) {
            Object middle = ((GridView) view).getAdapter().getItem(((GridView) view).getAdapter().getCount() / 2);
            boolean current = middle instanceof Long
                    && Instant.ofEpochMilli((Long) middle).atZone(ZoneOffset.UTC).getMonth() == LocalDate.now().getMonth();
            return current && ((GridView) view).getChildCount() > 0 ? (GridView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView month = shownMonth(((ViewGroup) view).getChildAt(i));
            if (month != null) return month;
        }
        return null;
    }

    /** The time picker, accepted at the time it opens on. */
    private void pickTime(TBScheduleFragment schedule) {
        schedule.getView().findViewById(R.id.time_button).performClick();
        Backend.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog") != null
                && main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog").getView() != null);
        main.getSupportFragmentManager().findFragmentByTag("TimePickerDialog").getView()
                .findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
    }

    private String toastAfter(View button) {
        ShadowToast.reset();
        button.performClick();
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private String scheduleStatus(String civilId) throws Exception {
        return backend.post("TB/tbScheduledPatients", "{\"civilId\":" + civilId + "}", AccessToken.getInstance().getAccessToken())
                .getAsJsonArray("result").get(0).getAsJsonObject().get("scheduleStatus").getAsString();
    }

    @Test
    public void scheduleSetAndCancelled() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> text(schedule.getView(), R.id.civil_id_text).equals("10456789"));
        assertEquals(View.GONE, schedule.getView().findViewById(R.id.cancel_container).getVisibility());
        pickToday(schedule);
        pickTime(schedule);
        Backend.waitUntil(() -> !text(schedule.getView(), R.id.time_text).equals(main.getString(R.string.select_time_hint)));
        assertEquals("Schedule saved", toastAfter(schedule.getView().findViewById(R.id.action_button)));
        assertEquals("A", scheduleStatus("10456789"));

        TBScheduleFragment again = pickPatient(tab(R.id.tab_tb_schedule, TBScheduleFragment.class), "10456789");
        Backend.waitUntil(() -> again.getView().findViewById(R.id.cancel_container).getVisibility() == View.VISIBLE);
        again.getView().findViewById(R.id.cancel_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Schedule cancelled", toastAfter(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals("C", scheduleStatus("10456789"));
    }

    @Test
    public void scheduleRefusesAMissingPatientDateRangeOrTime() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = tab(R.id.tab_tb_schedule, TBScheduleFragment.class);
        View save = schedule.getView().findViewById(R.id.action_button);
        assertEquals(main.getString(R.string.select_patient_message), toastAfter(save));
        TBScheduleFragment picked = pickPatient(schedule, "10567890");
        Backend.waitUntil(() -> text(picked.getView(), R.id.civil_id_text).equals("10567890"));
        save = picked.getView().findViewById(R.id.action_button);
        assertEquals(main.getString(R.string.select_date_range_message), toastAfter(save));
        pickToday(picked);
        assertEquals(main.getString(R.string.select_time_message), toastAfter(save));
    }

    @Test
    public void registerFilteredAndAPatientPicked() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = tab(R.id.tab_tb_schedule, TBScheduleFragment.class);
        TBScheduleFragment back = pickPatient(schedule, "10234567");
        Backend.waitUntil(() -> text(back.getView(), R.id.civil_id_text).equals("10234567"));
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", text(back.getView(), R.id.name_text));
    }
}
