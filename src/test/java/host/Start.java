package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import om.gov.moh.phr.Backend;
import om.gov.moh.phr.activities.LoginActivity;
import stub.backend.BackendServer;
import stub.backend.ChatSocketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part of running the app in Robolectric. It starts the stub backend (unless
 * -Dphr.server names a running one), launches the launcher activity, follows each activity that
 * the showing one starts, prints which activity and fragments are showing, and saves a picture of
 * the screen to target/screen.png. With -Dsignin=CIVIL_ID it also signs that patient in on the
 * sign-in screen, as a user does. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer backend = null;
        ChatSocketServer chat = null;
        if (System.getProperty("phr.server") == null) {
            backend = BackendServer.start(0);
            chat = ChatSocketServer.start(backend, 0);
            System.setProperty("phr.server", chat.baseUrl());
        }
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            Activity showing = null;
            while (intent != null) {
                showing = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                System.out.println("showing: " + describe(showing));
                if (showing instanceof LoginActivity && backend != null && System.getProperty("signin") != null) {
                    Backend.signInWithOtp((LoginActivity) showing, backend, System.getProperty("signin"));
                    System.out.println("signed in as " + System.getProperty("signin"));
                }
                intent = next(showing);
            }
            save(showing, new File("target/screen.png"));
        } finally {
            if (backend != null) {
                chat.stop();
                backend.stop();
            }
        }
    }

    /** Lets the showing activity run for up to ten seconds; the activity it starts, if any. */
    private static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        StringBuilder shown = new StringBuilder();
        texts(activity.findViewById(android.R.id.content), shown);
        text.append(" [").append(shown).append("]");
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                text.append(", fragment ").append(fragment.getClass().getSimpleName());
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    text.append(" > ").append(child.getClass().getSimpleName());
                }
            }
        }
        return text.toString();
    }

    /** The text, or else the hint, of each visible text view: what the screen shows. */
    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            android.widget.TextView textView = (android.widget.TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(text);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + file.getPath());
    }
}
