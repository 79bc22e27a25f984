/*
 * Checks that the launcher sends the user to login when no access token is stored in the
 * api_auth_token preferences, and to the main screen when one is. Each test builds Splash, runs
 * its queued work, and then reads the class of the next started activity.
 */
package om.gov.moh.phr.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher routes by the stored token. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Intent launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper's clock by one second, so work that Splash posts with a delay
        // of up to a second runs before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withStoredTokenOpensMain() {
        // Must be written before launch builds the activity; commit writes synchronously, so the
        // value is in place when Splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE)
                .edit().putString("access_token", "token").commit();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
