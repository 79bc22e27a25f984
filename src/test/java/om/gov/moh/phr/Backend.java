package om.gov.moh.phr;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import config.AppConstants;
import om.gov.moh.phr.activities.LoginActivity;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.AppCurrentUser;
import stub.backend.BackendServer;
import stub.backend.ChatSocketServer;

/** Test helper: the stub backend and its chat server, started per test and named by the app's server setting. */
public class Backend extends ExternalResource {
    public BackendServer server;
    public ChatSocketServer chat;

    @Override
    protected void before() throws Throwable {
        // The app's statics as a new process has them: the tests share one JVM.
        AppConstants.age = "--";
        AppConstants.menuMode = true;
        server = BackendServer.start(0);
        chat = ChatSocketServer.start(server, 0);
        System.setProperty("phr.server", chat.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("phr.server");
        chat.stop();
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts a JSON body to the backend (with the token when not null) and reads its JSON answer. */
    public JsonObject post(String path, String json, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        if (token != null) http.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Signs the patient in and stores the session where LoginActivity stores it (memory and preferences), for MainActivity to read. */
    public void storeSession(String civilId) throws Exception {
        post("v2/getOtp", "{\"civilId\":\"" + civilId + "\"}", null);
        JsonObject result = post("v2/validateOtp", "{\"civilId\":\"" + civilId + "\",\"otp\":\"" + server.lastOtp(civilId) + "\"}", null)
                .getAsJsonObject("result");
        String token = result.get("access_token").getAsString();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).edit().putString("access_token", token)
                .putString("PARAM_CIVIL_ID", civilId).commit();
        app.getSharedPreferences("current_user", Context.MODE_PRIVATE).edit().putString("PARAM_CIVIL_ID", civilId).commit();
        app.getSharedPreferences("api_sidemenu", Context.MODE_PRIVATE).edit().putString("PARAM_SIDE_MENU", result.get("menus").toString()).commit();
        AccessToken.getInstance().setAccessToken(token);
        AccessToken.getInstance().setRefreshToken(civilId);
        AccessToken.getInstance().setIdToken(null);
        AppCurrentUser.getInstance().setUserName(civilId);
        AppCurrentUser.getInstance().setLoggedIn(true);
    }

    /** A user's sign-in on the showing LoginActivity: civil id, the disclaimer, the OTP that the backend texted. */
    public static void signInWithOtp(LoginActivity login, BackendServer server, String civilId) {
        ((EditText) login.findViewById(R.id.civil_id_input)).setText(civilId);
        login.findViewById(R.id.request_otp_button).performClick();
        waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("DisclaimerDialogFragment") != null
                && login.getSupportFragmentManager().findFragmentByTag("DisclaimerDialogFragment").getView() != null);
        login.getSupportFragmentManager().findFragmentByTag("DisclaimerDialogFragment").getView()
                .findViewById(R.id.btn_retry).performClick();
        waitUntil(() -> login.findViewById(R.id.login_button).getVisibility() == View.VISIBLE && server.lastOtp(civilId) != null);
        ((EditText) login.findViewById(R.id.password_input)).setText(server.lastOtp(civilId));
        login.findViewById(R.id.login_button).performClick();
    }
}
