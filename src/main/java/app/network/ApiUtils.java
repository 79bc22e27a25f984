/*
 * Collects static helpers for the app's network and screen code. The helpers map meeting data into
 * RoomParams, decode a pre-auth token (URL-decode, then Base64, then JSON through Gson), and read
 * stored roles and tokens from SharedPreferences. The AccessToken singleton is shared state:
 * getAccessToken refills it from preferences whenever its in-memory token is empty. buildRetrofit
 * and its two shortcuts build a Retrofit client whose base URL passes through serverUrl. That
 * client chains a token-loading interceptor, a logging interceptor and AuthInterceptor in that
 * order, and adds certificate pinning and 60-second timeouts.
 */
package app.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalronex.core.utils.Constants;

import app.util.AuthInterceptor;
import app.util.ConfigHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.Role;
import om.gov.moh.phr.vconsol.entity.MeetingDataFromServer;
import om.gov.moh.phr.vconsol.entity.PreAuthResponse;
import om.gov.moh.phr.vconsol.entity.RoomParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiUtils {

    /**
     * Passes the fields of meetingData to the RoomParams constructor by position, so the argument
     * order must match that constructor. The third argument is a fixed date text, not a value read
     * from meetingData.
     */
    public static RoomParams buildRoomParams(final MeetingDataFromServer meetingData) {
        return new RoomParams(
                meetingData.getToken(),
                meetingData.getTitle(),
                "02 April 2020, 12:12:30 PM",
                // server URL
                meetingData.getServer(),
                // Ice Servers
                meetingData.getIceServers(),
                // Role
                meetingData.getRole(),
                // Call type
                meetingData.getType(),
                // Mic
                meetingData.isAudioMuted(),
                // Audio only
                meetingData.isAudioOnlyCall(),
                meetingData.getMeetingID(),
                // Breakout rooms is enabled?
                meetingData.isBreakout(),
                // Breakout meeting parent ID
                meetingData.getBreakoutParentMeetingID(),
                // Server configrations
                meetingData.getConfig(),
                // Participant Count
                meetingData.getParticipantCount());
    }


    /**
     * Hides the soft keyboard through the window token of the given view, passing flags 0.
     */
    public static void hideKeyboard(Context context, View view) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads a JSON array of roles from the "api_gettoken_roles" preferences. It returns true as
     * soon as any role's name equals "REG_USER_TB" ignoring case, or its id is 344. For example,
     * [{"id":1,"name":"reg_user_tb"}] gives true.
     */
    public static boolean hasRole(Context context) {
        ArrayList<Role> userRole = new ArrayList<>();
        boolean hasTbRole = false;
        String jsonArrayString = context.getApplicationContext().getSharedPreferences("api_gettoken_roles", Context.MODE_PRIVATE).getString("PARAM_ROLES", "");
        // An empty stored string skips parsing, leaves the list empty, and so the method returns
        // false.
        if (!jsonArrayString.isEmpty()) {
            try {

                JSONArray roles = new JSONArray(jsonArrayString);
                for (int i = 0; i < roles.length(); i++) {
                    JSONObject role = roles.getJSONObject(i);
                    int id = role.getInt("id");
                    String name = role.getString("name");
                    userRole.add(new Role(id, name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (Role item : userRole) {
            if ((item.getName().compareToIgnoreCase("REG_USER_TB") == 0) || item.getId() == 344) {
                hasTbRole = true;
                break;
            }

        }

        return hasTbRole;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Expects URL-encoded Base64 of a JSON PreAuthResponse. It returns null only when UTF-8 is
     * unsupported. Malformed Base64 throws IllegalArgumentException and bad JSON throws Gson's
     * JsonSyntaxException, and neither is caught here.
     */
    public static PreAuthResponse parsePreAuthResponse(String preAuthToken) {
        PreAuthResponse preAuthResponse = null;
        String urlDecoded = null;
        try {
            urlDecoded = URLDecoder.decode(preAuthToken, "UTF-8");
            byte[] data;

            // java.util.Base64 exists only from API 26, so older devices decode with
            // android.util.Base64.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                data = Base64.getDecoder().decode(urlDecoded);

            } else {
                data = android.util.Base64.decode(urlDecoded, android.util.Base64.DEFAULT);
            }
            preAuthResponse = Constants.GSON.fromJson(new String(data), PreAuthResponse.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return preAuthResponse;
    }


    /**
     * Always returns the shared AccessToken singleton. When it already holds a non-empty access
     * token it is returned untouched. Otherwise every field is overwritten from the
     * "api_auth_token" preferences under the keys shown. Each field defaults to an empty string
     * except the id token, which defaults to null. If no access_token is stored, the token stays
     * empty and the next call reads the preferences again.
     */
    public static AccessToken getAccessToken(Context appContext) {
        AccessToken token;

        final String accessToken = AccessToken.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            token = AccessToken.getInstance();

        } else {
            final SharedPreferences preferences = appContext.getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);

            AccessToken loadedAccessToken = AccessToken.getInstance();
            loadedAccessToken.setAccessToken(preferences.getString("access_token", ""));
            loadedAccessToken.setRefreshToken(preferences.getString("PARAM_CIVIL_ID", ""));
            loadedAccessToken.setTokenType(preferences.getString(ConfigHolder.PREF_KEY, ""));
            loadedAccessToken.setExpiresIn(preferences.getString("PARAM_IMAGE", ""));
            loadedAccessToken.setIdToken(preferences.getString("PARAM_LOGIN_ID", null));
            loadedAccessToken.setScope(preferences.getString("PARAM_PERS_CODE", ""));
            token = loadedAccessToken;
        }
        return token;
    }

    /**
     * A null token yields "Bearer null" through string concatenation.
     */
    public static String bearerHeader(String token) {
        return "Bearer " + token;
    }

    /**
     * The one setting for the servers: when the "phr.server" system property holds an address
     * such as http://localhost:8089, every server URL that the app names is sent there instead
     * (scheme, host and port replaced, path and query kept; ws/wss follow http/https). Without it
     * the URL stands as given.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("phr.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException on a malformed property value or url. A url
        // without a scheme makes getScheme return null, which fails on the next line.
        URI to = URI.create(server);
        URI from = URI.create(url);
        String scheme = from.getScheme().startsWith("ws") ? to.getScheme().replace("http", "ws") : to.getScheme();
        return scheme + "://" + to.getRawAuthority() + from.getRawPath()
                + (from.getRawQuery() == null ? "" : "?" + from.getRawQuery());
    }

    public static String jsonContentType() {
        return "application/json";
    }

    // Retrofit instance for the default base URL.
    public static Retrofit defaultRetrofit(Context appContext) {
        return buildRetrofit("https://portal.health.example/nehrapi/", appContext, true);
    }

    public static Retrofit retrofit(String baseUrl, Context appContext) {
        return buildRetrofit(baseUrl, appContext, true);
    }

    /**
     * Each call builds a new OkHttpClient, so clients from separate calls share no connection
     * pool. The pin applies only to the exact host "health.example". Other hosts are not pinned.
     */
    public static Retrofit buildRetrofit(String baseUrl, Context appContext, boolean loadToken) {
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("health.example", "sha256/69b0c1d376fe7fcde1d59effba6fabf966eab449")
                .build();

        // Loads the stored access token before each request; the request itself is passed on unchanged.
        Interceptor tokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request;
                if (loadToken) {
                    // Called only to refill the AccessToken singleton from preferences before the
                    // request proceeds. The returned value is discarded.
                    getAccessToken(appContext);
                    request = chain.request().newBuilder().build();
                } else {
                    request = chain.request().newBuilder().build();
                }
                return chain.proceed(request);
            }
        };

        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the app is built debuggable.
        // Otherwise nothing is logged.
        boolean debuggable = (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        // Application interceptors run in the order added. Because logging comes before
        // AuthInterceptor, the log does not show changes AuthInterceptor makes to the request.
        httpClient.addInterceptor(tokenInterceptor);
        httpClient.addInterceptor(loggingInterceptor);
        httpClient.addInterceptor(new AuthInterceptor(appContext));

        httpClient.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        // Together with the 60-second connect, read and write timeouts, a failed connection is
        // retried before the call reports an error.
        httpClient.retryOnConnectionFailure(true);
        httpClient.certificatePinner(certificatePinner);

        // Retrofit rejects a base URL whose path doesn't end in "/", and it checks the URL after
        // serverUrl has rewritten it. The RxJava2 adapter and Gson converter let service methods
        // return RxJava2 types with JSON bodies.
        return new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
    }

}
