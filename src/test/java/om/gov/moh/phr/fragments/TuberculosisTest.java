package om.gov.moh.phr.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void registerFilteredAndAPatientPicked() throws Exception {
        signInClinician();
        TBScheduleFragment schedule = tab(R.id.tab_tb_schedule, TBScheduleFragment.class);
        TBScheduleFragment back = pickPatient(schedule, "10234567");
        Backend.waitUntil(() -> text(back.getView(), R.id.civil_id_text).equals("10234567"));
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", text(back.getView(), R.id.name_text));
    }
}
