/*
 * Runs the sign-in screen for a civil ID, which reaches the main screen either with a one-time
 * code or with a password. A submitted ID is first checked against a disclaimer flag stored for
 * that ID, then sent to getOtp, and the response code decides between code entry, a choice dialog
 * that offers password entry, and the register screen. The loginId field is the shared switch:
 * when it holds a value, submitCredentials calls loginWithPassword, and when it is null it calls
 * validateOtp. Both success paths end in completeLogin, which starts device registration through
 * the FCM token, stores the session in several SharedPreferences files and opens MainActivity. The
 * global AppConstants.statusCode carries the last getOtp code into the later code validation
 * request.
 */
package om.gov.moh.phr.activities;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wang.avi.AVLoadingIndicatorView;

import util.AnalyticsUtils;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.ConfigHolder;
import util.NetworkUtils;
import app.util.UpdateDialog;

import config.AppConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOTPHolder;
import om.gov.moh.phr.dialogfragments.DisclaimerDialogFragment;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.models.AppCurrentUser;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.network.ApiUtils;

/**
 * The view fields are filled by bindViews, which onCreate calls before it wires any listener, so
 * each view field is null until then and none of the flow helpers may run earlier.
 */
public class LoginActivity extends AppCompatActivity {

    /* ======== views ======== */
    private EditText civilIdInput;
    /**
     * Shown together with code or password entry and hidden by resetToIdEntry; its hint is
     * switched between the OTP text and the password text depending on which login path is active.
     */
    private TextInputLayout civilIdLayout;
    /**
     * Holds either the numeric code or a text password. Its input type is changed by the getOtp
     * response handling and by onChangeNumberClicked, and submitCredentials reads it on both
     * paths.
     */
    private TextInputEditText passwordInput;
    /**
     * Visible only during ID entry: showOtpInput makes it INVISIBLE and resetToIdEntry shows it
     * again, always the opposite of loginButton.
     */
    private Button requestOtpButton;
    private Button loginButton;
    /**
     * Wired in onCreate to onResetClicked, so tapping it requests a new code for the same ID;
     * onChangeNumberClicked hides it once password entry is chosen.
     */
    private TextView changeIdText;
    /**
     * Wired in onCreate to onChangeIdClicked, which clears the ID and returns the screen to ID
     * entry.
     */
    private TextView resetText;
    /**
     * Starts hidden in bindViews and is shown by each of the three login requests while they run.
     */
    private AVLoadingIndicatorView loadingIndicator;

    /* ======== state ======== */
    private String language = AppUtils.getCurrentLanguage();
    /**
     * Null means the OTP path. sendOtp sets it from the response's logId when the account can use
     * a password, and clears it for the OTP, forced-resend and not-registered cases.
     * buildTokenParams sends it as the username.
     */
    private String loginId = null;
    /**
     * The activity itself, kept so that code inside the anonymous Retrofit callbacks can pass the
     * activity as a Context.
     */
    private final Context context = this;
    /**
     * Set only by showDisclaimer, so it stays null until the disclaimer has been shown once;
     * sendOtp dismisses it on every non-forced request.
     */
    private DisclaimerDialogFragment disclaimerFragment;

    /* ======== flow helpers ======== */
    private void onRequestOtpClicked(View v) {
        onCivilIdSubmitted();  // same behavior as keyboard IME
    }

    /**
     * Only the Done action submits the ID; returning false for any other action leaves the key to
     * the default editor handling.
     */
    private boolean onIdEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onCivilIdSubmitted();
            return true;
        }
        return false;
    }

    /**
     * Requests a fresh, non-forced code for the current ID: the typed text is cleared and the hint
     * set back to the OTP text, then onCivilIdSubmitted repeats the empty, disclaimer and network
     * checks.
     */
    private void onResetClicked(View v) {
        passwordInput.setText("");
        civilIdLayout.setHint(getResources().getString(StringRes.otpHint));
        onCivilIdSubmitted();
    }

    /**
     * Clears the ID and returns the screen to ID entry; loginId is left as it is until the next
     * getOtp response changes it.
     */
    private void onChangeIdClicked(View v) {
        civilIdInput.setText("");
        civilIdInput.requestFocus();
        resetToIdEntry();
    }

    private void onLoginButtonClicked(View v) {
        submitCredentials();
    }

    /**
     * Same rule as for the ID field: only Done submits, and any other action is passed on by
     * returning false.
     */
    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCredentials();
            return true;
        }
        return false;
    }

    /**
     * Rejects an inserted chunk as a whole: if any character from start to end is not a digit it
     * returns an empty replacement, so pasting 12a4 inserts nothing, while 1234 passes because
     * null keeps the source as typed. Together with the 12-character LengthFilter this keeps the
     * ID to at most 12 digits, which always fits in a long for the Long.parseLong calls.
     */
    private static CharSequence filterDigitsOnly(
            CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {

        for (int i = start; i < end; i++) {
            if (!Character.isDigit(source.charAt(i))) return "";
        }
        return null; // accept original
    }

    /**
     * Click handler for the neutral button of showErrorDialog; the interface and index parameters
     * only match the listener signature and are not used.
     */
    private static void dismissOnNeutral(AlertDialog dialog, DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }

    /**
     * Acceptance is stored per ID: the current text of the ID field is the preference key, so a
     * different ID shows the disclaimer again. Only the presence of the key is tested, not its
     * stored value.
     */
    private boolean isDisclaimerAccepted() {
        return getApplicationContext()
                .getSharedPreferences("PREFS_DISCLAIMER", Context.MODE_PRIVATE)
                .contains(civilIdInput.getText().toString());
    }

    /**
     * Returns at the first entry that matches a platform check, so later entries are never looked
     * at. With Play services available and an entry of appId 5 and currentVersion 4.2 the result
     * is true, because 4.0 < 4.2; with currentVersion 4.0 it is false. Entries matching neither
     * check are skipped, and a list with no match gives false.
     */
    private boolean hasRequiredAppUpdate(ArrayList<ApiOTPHolder.Result.SystemAppVersion> versions) {
        for (ApiOTPHolder.Result.SystemAppVersion app : versions) {
            if (AppUtils.isPlayServicesAvailable(this) && app.getAppId() == 5) {
                return 4.0 < app.getCurrentVersion();
            }
            if (AppUtils.isNotSupported(context) && app.getAppId() == 7) {
                return 4.0 < app.getCurrentVersion();
            }
        }
        return false;
    }

    /**
     * Switches the screen from ID entry to code or password entry; resetToIdEntry reverses each of
     * these visibility changes.
     */
    private void showOtpInput() {
        civilIdLayout.setVisibility(View.VISIBLE);
        passwordInput.requestFocus();
        loginButton.setVisibility(View.VISIBLE);
        requestOtpButton.setVisibility(View.INVISIBLE);
        changeIdText.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.VISIBLE);
    }


    /**
     * Both fields are checked before returning so that both error marks can show at once. The
     * route is then chosen by loginId: a value means the account was offered password login, null
     * means a code was sent.
     */
    private void submitCredentials() {
        boolean isOk = true;

        if (TextUtils.isEmpty(civilIdInput.getText().toString())) {
            civilIdInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.errorBackground));
            civilIdInput.setError(getString(StringRes.fieldRequired));
            isOk = false;
        }
        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.errorBackground));
            passwordInput.setError(getString(StringRes.fieldRequired));
            isOk = false;
        }

        if (isOk) {
            if (loginId != null) {
                loginWithPassword(civilIdInput.getText().toString(), passwordInput.getText().toString());
            } else {
                validateOtp(civilIdInput.getText().toString(), passwordInput.getText().toString());
            }
        }
    }

    /**
     * Entry point for requesting a code. An empty ID only gets the error mark. An ID without the
     * disclaimer flag opens the disclaimer, whose cancel handler saves the flag and sends the
     * code; an accepted ID sends a non-forced request at once when online and shows the
     * no-connection sheet otherwise.
     */
    private void onCivilIdSubmitted() {
        if (TextUtils.isEmpty(civilIdInput.getText().toString())) {
            civilIdInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.errorBackground));
            civilIdInput.setError(this.getString(StringRes.fieldRequired));
            return;
        }

        if (isDisclaimerAccepted()) {
            if (NetworkUtils.isConnected(this)) {
                sendOtp(civilIdInput.getText().toString(), null);
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(
                        this,
                        getResources().getString(StringRes.noConnectionTitle),
                        getResources().getString(StringRes.noConnectionMessage),
                        getResources().getString(StringRes.ok),
                        DrawableRes.dialogIcon
                );
            }
        } else {
            showDisclaimer();
        }
    }

    /**
     * The second argument is the civil number: completeLogin passes it to fetchFcmToken, which
     * passes it on to registerDevice, which passes it here. In OTP mode loginId is null, so it is
     * sent as a long and must be all digits. In password mode it goes out as the string received.
     * When both platform checks pass, the second put overwrites appShortCode.
     */
    private Map buildDeviceParams(String deviceId, String civilNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        // flag is 0 in every request built here.
        params.put("flag", 0);

        // Password mode sends the stored loginId and the NEHR short codes; OTP mode sends an empty
        // loginId and the PHR short codes.
        if (loginId != null) {
            params.put("loginId", loginId);
            params.put("civilId", civilNumber);

            if (AppUtils.isPlayServicesAvailable(this)) {
                params.put("appShortCode", "NEHRdroid");
            }
            if (AppUtils.isNotSupported(context)) {
                params.put("appShortCode", "NEHRhuawei");
            }
        } else {
            if (AppUtils.isPlayServicesAvailable(this)) {
                params.put("appShortCode", "PHRdroid");
            }
            if (AppUtils.isNotSupported(context)) {
                params.put("appShortCode", "PHRhuawei");
            }

            params.put("loginId", "");
            params.put("civilId", Long.parseLong(civilNumber));
        }
        return params;
    }

    /**
     * The ID text is parsed as a long, so the caller must pass a non-empty digit string;
     * onCivilIdSubmitted blocks empty text and the input filter keeps it to digits. forceSendOtp
     * is null for a normal request and Y for the resend chosen in the OTP choice dialog.
     */
    private Map buildOtpParams(String civilId, String forceSendOTP) {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(civilId));
        params.put("forceSendOtp", forceSendOTP);
        return params;
    }

    /**
     * Device registration happens only when Play services are available; otherwise no token is
     * requested and registerDevice is never reached. The listener runs after the token task
     * completes, so the caller carries on without waiting.
     */
    private void fetchFcmToken(String token, String civilNumber) {

        if (AppUtils.isPlayServicesAvailable(this)) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenReady(token, civilNumber, task));
        }
    }

    /**
     * Reads the ID handed over by the screen that opened this one; getStringExtra gives null when
     * the extra is absent, which onCreate checks for, and a missing intent gives empty text.
     */
    private String getRegisteredCivilId() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getStringExtra("registeredCivilID");
        }
        return "";
    }

    /**
     * 0 stands for no registered number, and buildValidateOtpParams then leaves mobileNo out of
     * the request.
     */
    private long getRegisteredMobileNo() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getLongExtra("registeredMobileNo", 0L);
        }
        return 0L;
    }

    /**
     * changePhoneNumber is false only when the last getOtp response code stored in
     * AppConstants.statusCode was 3, and true for any other code. The code text must parse as a
     * long, so a code typed as 0123 is sent as 123.
     */
    private Map buildValidateOtpParams(String civilId, String otpValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(civilId));
        if (AppConstants.statusCode == 3) {
            params.put("changePhoneNumber", Boolean.FALSE);
        } else {
            params.put("changePhoneNumber", Boolean.TRUE);
        }
        params.put("otp", Long.parseLong(otpValue));
        if (getRegisteredMobileNo() != 0L) {
            params.put("mobileNo", getRegisteredMobileNo());
        }
        params.put("disclaimerValue", "Y");
        return params;
    }

    /**
     * True when the opening intent carries isRegistered; onCreate then opens directly on code
     * entry.
     */
    private boolean isRegistered() {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getBooleanExtra("isRegistered", false);
        }
        return false;
    }

    /**
     * A failed task is only logged. A non-empty token is used as the device ID: it is sent to
     * registerDevice together with the access token and civil number, and also saved under
     * PREFS_DEVICE_ID.
     */
    private void onFcmTokenReady(String token, String civilNumber, Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w("LoginActivity", "getInstanceId failed", task.getException());
            return;
        }
        String fcmToken = task.getResult();
        if (fcmToken != null && !TextUtils.isEmpty(fcmToken)) {
            registerDevice(fcmToken, token, civilNumber);
            saveDeviceId(fcmToken);
        }
    }

    /**
     * Marks an empty ID with the same error as a submit would, without sending anything.
     */
    private void onInputFocusLost(View v) {
        if (TextUtils.isEmpty(civilIdInput.getText().toString())) {
            civilIdInput.setBackground(ContextCompat.getDrawable(context, DrawableRes.errorBackground));
            civilIdInput.setError(this.getString(StringRes.fieldRequired));
        }
    }

    /**
     * Writes the flag under the current ID text, the same key isDisclaimerAccepted tests, so the
     * disclaimer is not shown again for that ID.
     */
    private void saveDisclaimerAccepted() {
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences("PREFS_DISCLAIMER", Context.MODE_PRIVATE).edit();
        editor.putBoolean(civilIdInput.getText().toString(), true);
        editor.apply();
    }

    /**
     * Keeps the FCM token that was just sent as deviceId.
     */
    private void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor =
                getApplicationContext().getSharedPreferences("api_register_device", Context.MODE_PRIVATE).edit();
        editor.putString("PREFS_DEVICE_ID", deviceId);
        editor.apply();
    }

    private void setAnalyticsLanguage(String lang) {
        AnalyticsUtils.getInstance().setLanguage(lang);
    }

    /**
     * Must run after setContentView so the lookups find the inflated views. The ID field gets
     * focus and both input filters, and the loading indicator starts hidden.
     */
    private void bindViews() {
        loadingIndicator = findViewById(AppResourceIds.loadingIndicator);
        loadingIndicator.smoothToHide();

        civilIdInput = findViewById(AppResourceIds.civilIdInput);
        civilIdInput.requestFocus();

        InputFilter digitsOnly =
                (source, start, end, dest, dstart, dend) -> filterDigitsOnly(source, start, end, dest, dstart, dend);
        InputFilter maxLen12 = new InputFilter.LengthFilter(12);
        // The filters are applied in array order, so the digit check sees the text before the
        // length limit cuts it.
        civilIdInput.setFilters(new InputFilter[]{digitsOnly, maxLen12});

        civilIdLayout = findViewById(AppResourceIds.civilIdLayout);
        passwordInput = findViewById(AppResourceIds.passwordInput);
        changeIdText = findViewById(AppResourceIds.changeIdText);
        requestOtpButton = findViewById(AppResourceIds.requestOtpButton);
        loginButton = findViewById(AppResourceIds.loginButton);
        resetText = findViewById(AppResourceIds.resetText);
    }

    /**
     * Shown for getOtp code 8. The OK button only dismisses it, and setCancelable(false) keeps the
     * back key and outside taps from closing it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder;
        if (AppUtils.isDarkMode(this)) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        builder.setMessage(getResources().getString(StringRes.errorDialogMessage));
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        // the dialog is already built, so the button is added to it directly
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.ok),
                (dialogInterface, which) -> dismissOnNeutral(dialog, dialogInterface, which));

        dialog.show();

        // getButton returns the button only once the dialog has been shown, so the accent color is
        // set after show().
        Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutral.setTextColor(ContextCompat.getColor(context, ColorRes.colorAccent));
    }

    /**
     * Cancelling the disclaimer is what counts as accepting it: onCancel saves the flag and sends
     * the code, while onRetry returns to ID entry without saving, so the disclaimer appears again
     * on the next submit. onOptionSelected and onResult do nothing.
     */
    private void showDisclaimer() {
        disclaimerFragment = DisclaimerDialogFragment.newInstance();
        disclaimerFragment.setListener(new DialogFragmentInterface() {
            @Override
            public void onOptionSelected(int position) {

            }

            @Override
            public void onCancel() {
                saveDisclaimerAccepted();
                if (NetworkUtils.isConnected(LoginActivity.this)) {
                    sendOtp(civilIdInput.getText().toString(), null);
                } else {
                    // The offline branch never reaches sendOtp, which would call dismiss() for a null
                    // force flag, so dismiss() is called here directly.
                    disclaimerFragment.dismiss();
                    BottomSheetDialogs.Companion.showInfoDialog(
                        LoginActivity.this,
                        LoginActivity.this.getResources().getString(StringRes.noConnectionTitle),
                        LoginActivity.this.getResources().getString(StringRes.noConnectionMessage),
                        LoginActivity.this.getResources().getString(StringRes.ok),
                        DrawableRes.dialogIcon
                    );
                }
            }

            @Override
            public void onRetry() {
                resetToIdEntry();
                disclaimerFragment.dismiss();
            }

            @Override
            public void onResult(String result) {

            }
        });
        disclaimerFragment.show(getSupportFragmentManager(), DisclaimerDialogFragment.class.getSimpleName());
    }

    /**
     * The mobile text built in sendOtp is appended to the message on a new line. The resend button
     * appears only when changePhoneNumberStatus is y in either case, and it leaves this screen for
     * RegisterActivity.
     */
    private void showConfirmPhoneDialog(String civilId, String lastDigitMobileNumber, String changePhoneNumberStatus) {
        AlertDialog.Builder builder;
        if (AppUtils.isDarkMode(this)) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        View dialogView = this.getLayoutInflater().inflate(LayoutRes.dialogConfirmPhone, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        TextView messageTextview = dialogView.findViewById(AppResourceIds.dialogMessage);
        messageTextview.append("\n" + lastDigitMobileNumber);

        MaterialButton okButton = dialogView.findViewById(AppResourceIds.okButton);
        okButton.setOnClickListener(v -> dismissOnClick(dialog, v));

        MaterialButton resendButton = dialogView.findViewById(AppResourceIds.resendButton);
        if (changePhoneNumberStatus.equalsIgnoreCase("y")) {
            resendButton.setVisibility(View.VISIBLE);
        } else {
            resendButton.setVisibility(View.GONE);
        }
        resendButton.setOnClickListener(v -> openRegisterScreen(dialog, civilId, v));

        dialog.show();
    }

    private static void dismissOnClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Passes the ID to RegisterActivity and finishes this screen, so going back from registration
     * does not return here.
     */
    private void openRegisterScreen(AlertDialog dialog, String civilId, View v) {
        dialog.dismiss();
        Intent resendIntent = new Intent(this, RegisterActivity.class);
        resendIntent.putExtra("civilID", civilId);
        startActivity(resendIntent);
        finish();
    }

    /**
     * Skipped once finish() has been called, so no dialog is attached to a closing screen.
     */
    private void showUpdatePrompt() {
        if (!isFinishing()) new UpdateDialog(this);
    }

    /**
     * Offered when getOtp returns code 0 with a real login ID: one option keeps that ID and
     * switches to password entry, the other drops it and forces a new code.
     */
    private void showOtpChoiceDialog() {
        AlertDialog.Builder builder;

        if (AppUtils.isDarkMode(this)) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        View dialogView = this.getLayoutInflater().inflate(LayoutRes.dialogOtpChoice, null);

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        LinearLayout changeNumLayout = dialogView.findViewById(AppResourceIds.changeNumberOption);
        changeNumLayout.setOnClickListener(v -> onChangeNumberClicked(dialog, v));

        LinearLayout resendLayout = dialogView.findViewById(AppResourceIds.resendOption);
        resendLayout.setOnClickListener(v -> onResendToLastNumberClicked(dialog, v));

        dialog.show();
    }

    /**
     * loginId stays set, so the next submit goes to loginWithPassword. The field becomes a text
     * password, its own hint is emptied while the layout shows the password hint, and the link
     * that requests a new code is hidden.
     */
    private void onChangeNumberClicked(AlertDialog dialog, View v) {
        dialog.dismiss();
        showOtpInput();

        changeIdText.setVisibility(View.GONE);
        passwordInput.setHint("");
        civilIdLayout.setHint(getResources().getString(StringRes.passwordHint));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /**
     * Clearing loginId sends the next submit to validateOtp. The forced flag Y makes sendOtp leave
     * the disclaimer untouched and, on a code 0 response with a login ID, clear loginId again and
     * show code entry instead of reopening this dialog.
     */
    private void onResendToLastNumberClicked(AlertDialog dialog, View v) {
        loginId = null;
        dialog.dismiss();
        civilIdLayout.setHint(getResources().getString(StringRes.otpHint));
        sendOtp(civilIdInput.getText().toString(), "Y");
    }

    /**
     * Handles getOtp. Code 0 with logId true means a code was sent; code 0 with any other logId
     * means password login is possible; 3 or 7 mean not registered; 8 opens the error dialog; any
     * other code shows the generic snackbar. After any branch a non-empty version list is checked
     * for a required update. Nothing runs once the activity is finishing.
     */
    private void sendOtp(String id, String forceSendOtp) {
        // Only a normal, non-forced request calls dismiss() on the disclaimer fragment. A forced resend
        // leaves it untouched.
        if (forceSendOtp == null) {
            if (disclaimerFragment != null) {
                disclaimerFragment.dismiss();
            }
        }
        // Hidden again in onFailure and at the end of onResponse.
        loadingIndicator.show();
        Retrofit retrofit = ApiUtils.buildRetrofit("https://portal.example/phrapi/", this, false);
        ApiService service = retrofit.create(ApiService.class);

        service.getOtp(ApiUtils.jsonContentType(), buildOtpParams(id, forceSendOtp))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isFinishing()) {
                            BottomSheetDialogs.Companion.showStringDialog(LoginActivity.this);
                            loadingIndicator.hide();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing()) return;
                        if (response.isSuccessful()) {
                            if (response.code() == HttpURLConnection.HTTP_OK) {
                                if (response.body() != null) {
                                    ApiOTPHolder otpHolder = (ApiOTPHolder) response.body();
                                    // This is kept globally so that a later validateOtp call can
                                    // pick the changePhoneNumber value in buildValidateOtpParams.
                                    AppConstants.statusCode = otpHolder.getCode();

                                    // logId carries either the text true or a login ID, and the
                                    // comparison ignores case.
                                    if (otpHolder.getCode() == 0 && otpHolder.getResult() != null && otpHolder.getResult().getLogId().equalsIgnoreCase("true")) {
                                        loginId = null;
                                        String mobileNumber = otpHolder.getResult().getMobileNumber();
                                        // The mobile number needs at least five characters,
                                        // because this is computed before the language is checked.
                                        // For 96812345678 it gives 345678*****, which only the
                                        // Arabic text uses; the English text shows the full
                                        // number.
                                        String lastDigitMobileNumber = otpHolder.getResult().getMobileNumber().substring(5) + "*****";
                                        if (AppUtils.getSelectedLanguage(getApplicationContext()).equals("en")) {
                                            lastDigitMobileNumber = "which ends with " + mobileNumber;
                                        } else {
                                            lastDigitMobileNumber = "والذي ينتهي بـ " + lastDigitMobileNumber;
                                        }

                                        showConfirmPhoneDialog(civilIdInput.getText().toString(),
                                                lastDigitMobileNumber,
                                                otpHolder.getResult().getChangeMobileStatus());

                                        // Code entry uses a numeric password field.
                                        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                        showOtpInput();
                                    } else if (otpHolder.getCode() == 0 && otpHolder.getResult() != null) {
                                        // Trimmed because buildTokenParams later sends it as the
                                        // username.
                                        loginId = otpHolder.getResult().getLogId().trim();
                                        // A forced resend always ends in code entry, so the login
                                        // ID just read is dropped again and the choice dialog is
                                        // not shown.
                                        if (forceSendOtp != null) {
                                            loginId = null;
                                            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                                            showOtpInput();
                                        } else {
                                            showOtpChoiceDialog();
                                        }
                                    } else if (otpHolder.getCode() == 3 || otpHolder.getCode() == 7) {
                                        // Not registered: loginId is cleared and the ID is passed
                                        // to RegisterActivity, while this screen stays open
                                        // underneath.
                                        loginId = null;
                                        Snackbar.make(passwordInput, getResources().getString(StringRes.notRegisteredMessage), Snackbar.LENGTH_SHORT)
                                                .setBackgroundTint(getResources().getColor(ColorRes.colorAccent)).show();

                                        openRegisterActivity();
                                    } else if (otpHolder.getCode() == 8) {
                                        showErrorDialog();
                                        Snackbar.make(passwordInput, getResources().getString(StringRes.errorSnackbarMessage), Snackbar.LENGTH_SHORT)
                                                .setBackgroundTint(getResources().getColor(ColorRes.colorAccent)).show();
                                    } else {
                                        Snackbar.make(passwordInput, getResources().getString(StringRes.genericErrorMessage), Snackbar.LENGTH_SHORT)
                                                .setBackgroundTint(getResources().getColor(ColorRes.colorAccent)).show();
                                    }

                                    // Runs after every branch above, including the one that has
                                    // just opened the register screen.
                                    if (otpHolder.getResult() != null && otpHolder.getResult().getSystemAppsVersion() != null && otpHolder.getResult().getSystemAppsVersion().size() > 0) {
                                        if (hasRequiredAppUpdate(otpHolder.getResult().getSystemAppsVersion())) {
                                            showUpdatePrompt();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A non-2xx response gets the layout dialog; a 2xx other than 200 or
                            // an empty body only hides the indicator.
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        loadingIndicator.hide();
                    }
                });
    }

    /**
     * MainActivity replaces this screen, so going back from it does not return to the login.
     */
    private void openMainActivity() {
        finish();
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * Unlike openRegisterScreen this does not finish, so going back from registration returns to
     * this screen.
     */
    private void openRegisterActivity() {
        Intent registerIntent = new Intent(this, RegisterActivity.class);
        registerIntent.putExtra("civilID", civilIdInput.getText().toString());
        startActivity(registerIntent);
    }

    /**
     * Sends the FCM token as deviceId with the access token as bearer header. A failed call is
     * ignored, an error response only shows a dialog while the activity is not finishing, and the
     * login carries on in either case.
     */
    private void registerDevice(String deviceId, String token, final String civilNumber) {
        Retrofit api = ApiUtils.retrofit("https://portal.example/nehrapi/", this);
        ApiService service = api.create(ApiService.class);

        service.registerDevice(ApiUtils.bearerHeader(token), buildDeviceParams(deviceId, civilNumber))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!isFinishing() && !response.isSuccessful()) {
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                });
    }

    /**
     * Reverse of showOtpInput; the typed code or password is cleared, but loginId is not changed
     * here.
     */
    private void resetToIdEntry() {
        passwordInput.setText("");
        civilIdLayout.setVisibility(View.GONE);

        requestOtpButton.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.INVISIBLE);

        changeIdText.setVisibility(View.GONE);
        resetText.setVisibility(View.GONE);
    }

    /**
     * Called only after a successful token or code response. The FCM fetch starts first but
     * completes later, after MainActivity has been opened. The AccessToken singleton is filled by
     * position: civil number into setRefreshToken, loginId into setIdToken, the English name into
     * setTokenType, persCode into setScope and the image into setExpiresIn.
     */
    private void completeLogin(String token,
                               String civilNumber,
                               String loginId,
                               String nameEn,
                               String nameAr,
                               String img,
                               String menus,
                               String institutes,
                               String roles,
                               String persCode) {

        fetchFcmToken(token, civilNumber);

        // --- caches
        AccessToken tokenCache = AccessToken.getInstance();
        tokenCache.setRefreshToken(civilNumber);
        tokenCache.setIdToken(loginId);
        tokenCache.setAccessToken(token);
        tokenCache.setTokenType(nameEn);
        tokenCache.setScope(persCode);
        tokenCache.setExpiresIn(img);

        // The beta flag is set to true on every successful login.
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("betaValidation", Context.MODE_PRIVATE).edit();
        editor.putBoolean("beta", true);
        editor.apply();

        editor = getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE).edit();
        editor.putString("access_token", token);
        editor.putString("PARAM_CIVIL_ID", civilNumber);
        editor.putString("PARAM_LOGIN_ID", loginId);
        editor.putString(ConfigHolder.nameKey, nameEn);
        // Both callers pass a non-null name; when the Arabic name is the text null in any case,
        // the English name is stored under the NLS key instead.
        if (nameAr.compareToIgnoreCase("null") != 0) {
            editor.putString(ConfigHolder.nameNlsKey, nameAr);
        } else {
            editor.putString(ConfigHolder.nameNlsKey, nameEn);
        }
        editor.putString("PARAM_PERS_CODE", persCode);
        editor.putString("PARAM_IMAGE", img);
        editor.apply();

        AppCurrentUser user = AppCurrentUser.getInstance();
        user.setUserName(civilNumber);
        user.setLoggedIn(true);

        editor = getApplicationContext().getSharedPreferences("current_user", Context.MODE_PRIVATE).edit();
        editor.putString("PARAM_CIVIL_ID", civilNumber);
        // PREFS_IS_PARENT is true for every login made from this screen.
        editor.putBoolean("PREFS_IS_PARENT", true);
        editor.apply();

        // --- menus/institutes/roles
        editor = getApplicationContext().getSharedPreferences("api_sidemenu", Context.MODE_PRIVATE).edit();
        // Password login passes null here, code login the menus JSON array text.
        editor.putString("PARAM_SIDE_MENU", menus);
        editor.apply();

        // Written only when non-empty, so otherwise the values from an earlier login stay in
        // place; code login always passes null for both and never updates them.
        if (institutes != null && !TextUtils.isEmpty(institutes)) {
            editor = getApplicationContext().getSharedPreferences("api_gettoken_inst", Context.MODE_PRIVATE).edit();
            editor.putString("PARAM_INSTITUTES", institutes);
            editor.apply();
        }
        if (roles != null && !TextUtils.isEmpty(roles)) {
            editor = getApplicationContext().getSharedPreferences("api_gettoken_roles", Context.MODE_PRIVATE).edit();
            editor.putString("PARAM_ROLES", roles);
            editor.apply();
        }

        // Opened without waiting for device registration to finish.
        openMainActivity();
    }

    /**
     * Stores the language that onCreate has just applied.
     */
    private void saveLanguagePref(String lang) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("language_prefs", Context.MODE_PRIVATE).edit();
        editor.putString("LANGUAGE_SELECTED", lang);
        editor.apply();
    }

    /**
     * Exchanges loginId and the password for a token; id is the ID field text and becomes the
     * civil number in completeLogin. A non-2xx response or a code other than 0 shows the layout
     * dialog, and a code 0 response without a result only hides the indicator.
     */
    private void loginWithPassword(final String id, String password) {
        loadingIndicator.show();

        Retrofit api = ApiUtils.retrofit("https://portal.example/nehrapi/", this);
        ApiService service = api.create(ApiService.class);

        service.getToken(ApiUtils.jsonContentType(), buildTokenParams(password))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing()) return;

                        if (!response.isSuccessful()) {
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            loadingIndicator.hide();
                            return;
                        }

                        // A 2xx other than 200 ends here without any message.
                        if (response.code() != HttpURLConnection.HTTP_OK) {
                            loadingIndicator.hide();
                            return;
                        }

                        try {
                            Object body = response.body();
                            if (body != null) {
                                // The body is read as raw JSON text and parsed here rather than
                                // mapped to a model object.
                                String raw = ((ResponseBody) body).string();
                                JSONObject json = new JSONObject(raw);

                                if (json.getInt("code") == 0) {
                                    JSONObject result = json.optJSONObject("result");
                                    if (result != null) {
                                        JSONObject userDetails = result.optJSONObject("userDetails");

                                        String token = result.optString("access_token");
                                        String img = null; // not provided here
                                        String menu = null; // not provided here
                                        // userIntitutes is the key as the response names it;
                                        // institutes and roles are kept as JSON array text, or
                                        // null when absent.
                                        JSONArray institutesJson = result.optJSONArray("userIntitutes");
                                        String institutesStr = institutesJson != null ? institutesJson.toString() : null;
                                        JSONArray rolesJson = userDetails != null ? userDetails.optJSONArray("roles") : null;
                                        String rolesStr = rolesJson != null ? rolesJson.toString() : null;
                                        String persCode = result.optString("persCode");

                                        // Names stay empty text when userDetails or person is
                                        // missing.
                                        String nameEn = "";
                                        String nameAr = "";
                                        JSONObject person = userDetails != null ? userDetails.optJSONObject("person") : null;
                                        if (person != null) {
                                            nameEn = person.optString("personName");
                                            nameAr = person.optString("personNameNls");
                                        }

                                        // The loginId field is passed rather than null, so a
                                        // password session stores it as PARAM_LOGIN_ID.
                                        completeLogin(token, id, loginId, nameEn, nameAr, img, menu, institutesStr, rolesStr, persCode);
                                    }
                                } else {
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } catch (IOException | JSONException e) {
                            // Reading or parsing the body failed, so the dialog is shown instead
                            // of logging in.
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }

                        loadingIndicator.hide();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isFinishing()) {
                            BottomSheetDialogs.Companion.showStringDialog(context);
                            loadingIndicator.hide();
                        }
                    }
                });
    }

    /**
     * username is the loginId field; submitCredentials calls loginWithPassword, and with it this
     * method, only while loginId is non-null.
     */
    private Map buildTokenParams(String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("password", password);
        params.put("username", loginId);
        return params;
    }

    /**
     * Checks the typed code and, on code 0, logs in with the token from the response. Any other
     * code shows the invalid-code toast and leaves the screen on code entry so the user can try
     * again.
     */
    private void validateOtp(final String id, String otp) {
        loadingIndicator.show();

        Retrofit api = ApiUtils.retrofit("https://portal.example/phrapi/", this);
        ApiService service = api.create(ApiService.class);

        service.validateOtp(ApiUtils.jsonContentType(), buildValidateOtpParams(id, otp))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (isFinishing()) return;

                        if (!response.isSuccessful()) {
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            loadingIndicator.hide();
                            return;
                        }

                        if (response.code() != HttpURLConnection.HTTP_OK) {
                            loadingIndicator.hide();
                            return;
                        }

                        try {
                            Object body = response.body();
                            if (body != null) {
                                String raw = ((ResponseBody) body).string();
                                JSONObject json = new JSONObject(raw);

                                // JSON errors in the result are reported with a dialog here. Only
                                // I/O or parse errors on the raw body fall to the outer catch,
                                // which also shows the dialog.
                                try {
                                    if (json.getInt("code") == 0) {
                                        JSONObject result = json.optJSONObject("result");
                                        JSONObject userDetails = result.optJSONObject("userDetails");

                                        String token = result.optString("access_token");
                                        // Unlike the password path this response carries the image
                                        // and the menus; institutes, roles and persCode are left
                                        // empty.
                                        String img = result.optString("image");
                                        String menu = result.optJSONArray("menus").toString();
                                        String institutesStr = null;
                                        String rolesStr = null;
                                        String persCode = "";

                                        String nameEn = "";
                                        String nameAr = "";
                                        if (userDetails != null) {
                                            JSONObject person = userDetails.optJSONObject("person");
                                            if (person != null) {
                                                nameEn = person.optString("personName");
                                                nameAr = person.optString("personNameNls");
                                            }
                                        }

                                        // An OTP session passes null as the login ID.
                                        completeLogin(token, id, null, nameEn, nameAr, img, menu, institutesStr, rolesStr, persCode);
                                    } else {
                                        Toast.makeText(LoginActivity.this, getResources().getString(StringRes.invalidOtpMessage), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }

                                loadingIndicator.hide();
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }

                        loadingIndicator.hide();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (!isFinishing()) {
                            BottomSheetDialogs.Companion.showStringDialog(LoginActivity.this);
                            loadingIndicator.hide();
                        }
                    }
                });
    }

    /**
     * Ensure font scale doesn't make UI big/small
     */
    private void forceDefaultFontScale(Configuration configuration) {
        // Making scaledDensity equal to density makes sp sizes match dp sizes: at a density of 2.0
        // a user font scale of 1.3 is ignored and 16sp text is 32 pixels.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Set application locale
     */
    private void setAppLocale(String lang, boolean restart) {
        // The field is updated first because onCreate saves and reports it right after this call.
        language = lang;
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        config.setLocale(myLocale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // A restart finishes this screen and starts it again with the same intent; both calls in
        // this class pass false.
        if (restart) {
            Intent refresh = getIntent();
            finish();
            startActivity(refresh);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale and font scale are applied before setContentView so the layout is inflated
        // with them, and bindViews must come before the registered check and the listeners, which
        // all use the view fields.
        super.onCreate(savedInstanceState);

        /* set language */
        // app language English or Arabic
        setAppLocale(AppUtils.getSelectedLanguage(getApplicationContext()), false);
        forceDefaultFontScale(getResources().getConfiguration());

        setContentView(LayoutRes.activityLogin);

        saveLanguagePref(language);
        setAnalyticsLanguage(language);

        bindViews();

        // if registered from 'Register Screen' fill the civil id
        if (isRegistered()) {
            // Coming from registration the screen opens on code entry with loginId null, so a
            // submit goes to validateOtp.
            showOtpInput();

            if (getRegisteredCivilId() != null && !getRegisteredCivilId().equals("")) {
                civilIdInput.setText(getRegisteredCivilId());
            }
        }

        // tapping the password box flags an empty civil id
        passwordInput.setOnClickListener(v -> onInputFocusLost(v));

        // on request otp click
        requestOtpButton.setOnClickListener(v -> onRequestOtpClicked(v));

        civilIdInput.setOnEditorActionListener((v, actionId, event) -> onIdEditorAction(v, actionId, event));

        // reset button
        changeIdText.setOnClickListener(v -> onResetClicked(v));

        // change ID link
        resetText.setOnClickListener(v -> onChangeIdClicked(v));

        // login button
        loginButton.setOnClickListener(v -> onLoginButtonClicked(v));

        passwordInput.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the saved language each time the screen comes back, without restarting it.
        setAppLocale(AppUtils.getSelectedLanguage(getApplicationContext()), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after the superclass has written its view and fragment state means none of it
        // is restored on recreation, which starts from whatever onCreate sets up.
        outState.clear();
    }
}
