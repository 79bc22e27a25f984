package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.R;
import om.gov.moh.phr.fragments.HomeNEHRFragment;
import om.gov.moh.phr.models.AccessToken;

/** The clinician's home (J38): signed in with a login id, MainActivity opens on the patient chats. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void clinicianLandsOnThePatientChats() throws Exception {
        String token = backend.post("login/getToken", "{\"username\":\"huda.balushi\",\"password\":\"Clinic#2026\"}", null)
                .getAsJsonObject("result").get("access_token").getAsString();
        AccessToken.getInstance().setAccessToken(token);
        AccessToken.getInstance().setRefreshToken("10987654");
        AccessToken.getInstance().setIdToken("huda.balushi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Fragment home = ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(String.valueOf(home), home instanceof HomeNEHRFragment);
        RecyclerView chats = home.getView().findViewById(R.id.unblocked_chats_list);
        Backend.waitUntil(() -> chats.getChildCount() == 1);
        View row = chats.getChildAt(0);
        assertEquals("Salim Nasser Khalfan Saif Ali Al Amri", ((TextView) row.findViewById(R.id.friend_name)).getText().toString());
        assertEquals("10234567", ((TextView) row.findViewById(R.id.friend_details)).getText().toString());
        assertEquals(View.GONE, home.getView().findViewById(R.id.blocked_chats_list).getVisibility());
    }
}
