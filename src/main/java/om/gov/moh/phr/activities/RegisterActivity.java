/*
 * Collects a civil ID, an ID expiry date, a date of birth and an 8-digit mobile number, then posts
 * them to a validate-person endpoint. If the response code is zero, it opens the login screen with
 * the registered civil ID and mobile. A tap on submit checks connectivity, runs the field checks
 * in a fixed order, and then sends the request. The request parameters are read from `dobView` and
 * `expiryDateView`, which only the two date pickers fill. The loading indicator is shown when the
 * call starts and hidden in its callbacks.
 */
package om.gov.moh.phr.activities;

import app.resources.AppLayouts;
import app.resources.AppResourceIds;
import app.resources.AppStrings;
import app.resources.ColorRes;
import app.resources.DrawableRes;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.wang.avi.AVLoadingIndicatorView;

import config.AppConstants;
import app.network.ApiUtils;
import app.util.BottomSheetDialogs;
import util.NetworkUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Keeps a reference to the activity so the anonymous Retrofit callback can pass it to the
     * dialog helpers, where `this` would mean the callback object.
     */
    private final Context context = this;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * These two date views are fields because validation and `buildValidateParams` read their text
     * long after the pickers have set it.
     */
    private TextView dobView;
    private TextView expiryDateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_register);
        loadingIndicator = findViewById(AppResourceIds.loading_indicator);
        // Starts hidden; it becomes visible only while the validate-person request is running.
        loadingIndicator.smoothToHide();
        ImageView logo = findViewById(AppResourceIds.logo);
        TextInputEditText civilIdInput = findViewById(AppResourceIds.civil_id_input);

        // Rejects any input that contains characters other than digits
        final InputFilter filterDigits = (source, start, end, dest, dstart, dend) -> {
            // If any inserted character is not a digit, the filter returns "" and the whole
            // inserted chunk is dropped. For example, pasting "12a4" inserts nothing rather than
            // "124". Returning null keeps the input unchanged.
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)))
                    return "";
            }
            return null;
        };
        // The digits filter runs before the 12-character cap, and LengthFilter
        // truncates a longer paste to what still fits.
        civilIdInput.setFilters(new InputFilter[] { filterDigits, new InputFilter.LengthFilter(12) });

        // `getCivilIdExtra` returns "" when no "civilID" extra was passed, so the field is
        // prefilled only when the caller supplied one.
        if (!getCivilIdExtra().equals(""))
            civilIdInput.setText(getCivilIdExtra());

        expiryDateView = findViewById(AppResourceIds.expiry_date_text);

        dobView = findViewById(AppResourceIds.dob_text);

        EditText mobileInput = findViewById(AppResourceIds.mobile_input);
        // The 8-character cap matches the exact-length check in `validateMobile`, so only shorter
        // values can fail that check.
        mobileInput.setFilters(new InputFilter[] { filterDigits, new InputFilter.LengthFilter(8) });

        Button submitButton = findViewById(AppResourceIds.submit_button);

        expiryDateView.setOnClickListener(this::showExpiryDatePicker);

        dobView.setOnClickListener(this::showDobPicker);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so when offline only the info dialog
                // appears and no field errors are set.
                if (NetworkUtils.isConnected(RegisterActivity.this)) {
                    // The request is sent only when every field check passes.
                    if (validateInputs(civilIdInput, mobileInput))
                        submitRegistration(civilIdInput.getText().toString(), mobileInput.getText().toString());
                } else {
                    BottomSheetDialogs.Companion.showInfoDialog(RegisterActivity.this, getResources().getString(AppStrings.no_connection_title),
                            getResources().getString(AppStrings.no_connection_message), getResources().getString(AppStrings.dialog_button_ok), DrawableRes.ic_no_connection);
                }
            }
        });

        TextView registeredUserLogin = findViewById(AppResourceIds.login_link);

        registeredUserLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitRegistration(String civilId, String mobile) {
        sendValidatePersonRequest(civilId, mobile);
    }

    private boolean validateInputs(EditText civilIdInput, EditText mobileInput) {
        return validateFields(civilIdInput, mobileInput);
    }

    private boolean validateFields(EditText civilIdInput, EditText mobileInput) {
        // `&&` stops at the first failure, so only one field is marked per tap, in the order civil
        // ID, expiry date, DOB, mobile. For example, with an empty civil ID and an empty DOB, only
        // the civil ID shows an error.
        return validateCivilId(civilIdInput) && validateExpiryDate() && validateDob() && validateMobile(mobileInput);
    }

    private boolean validateCivilId(EditText civilIdInput) {
        // Only emptiness is tested here; the input filters already limit the content to at most 12
        // digits.
        if (civilIdInput.getText().toString().isEmpty() || civilIdInput.getText().toString().equals("")) {
            civilIdInput.setError(getResources().getString(AppStrings.field_required));
            return false;
        }
        return true;
    }

    private boolean validateDob() {
        // The DOB and expiry views are filled only through their pickers, so an empty text means
        // no date has been picked yet.
        if (dobView.getText().toString().isEmpty() || dobView.getText().toString().equals("")) {
            dobView.setError(getResources().getString(AppStrings.field_required));
            return false;
        }
        return true;
    }

    private boolean validateExpiryDate() {
        if (expiryDateView.getText().toString().isEmpty() || expiryDateView.getText().toString().equals("")) {
            expiryDateView.setError(getResources().getString(AppStrings.field_required));
            return false;
        }
        return true;
    }

    private boolean validateMobile(EditText mobileInput) {
        if (mobileInput.getText().toString().isEmpty() || mobileInput.getText().toString().equals("")) {
            mobileInput.setError(getResources().getString(AppStrings.field_required));
            return false;
        }
        // For example, "9123456" (7 digits) passes the empty check but fails here with the
        // invalid-number message.
        if (mobileInput.getText().toString().length() != 8) {
            mobileInput.setError(getResources().getString(AppStrings.invalid_mobile_number));
            return false;
        }

        return true;
    }

    /**
     * Both the null intent and the missing extra fall back to "", so callers can compare the
     * result with "" without a null check.
     */
    private String getCivilIdExtra() {
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("civilID") != null) {
            return intent.getStringExtra("civilID");
        } else {
            return "";
        }
    }

    /**
     * The civil ID and mobile are sent as numbers. The digit filter and the empty checks make
     * `Long.parseLong` succeed, and 12 digits fit in a long. Leading zeros are lost: "0912" is
     * sent as 912.
     */
    private Map buildValidateParams(String civilId, String mobile) {
        Map params = new HashMap();
        params.put("civilId", Long.parseLong(civilId));
        params.put("dob", dobView.getText().toString());
        params.put("expiryDate", expiryDateView.getText().toString());
        // `changePhoneNumber` is false only when `AppConstants.registrationType` is 3, and true
        // for every other value.
        if (AppConstants.registrationType == 3) {
            params.put("changePhoneNumber", false);
        } else {
            params.put("changePhoneNumber", true);
        }
        params.put("mobile", Long.parseLong(mobile));
        return params;
    }

    private void showExpiryDatePicker(View view) {

        // `today` supplies the date the dialog opens on; `myCalendar` receives the picked date for
        // formatting.
        final Calendar today = Calendar.getInstance();
        final Calendar myCalendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (picker, year, monthOfYear, dayOfMonth) -> {
                    myCalendar.set(year, monthOfYear, dayOfMonth);
                    String myFormat = "yyyy-MM-dd";
                    // `Locale.ENGLISH` keeps the digits and the yyyy-MM-dd pattern in Latin form
                    // whatever the default locale is, so the server always receives the same
                    // format.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    expiryDateView.setText(sdf.format(myCalendar.getTime()));
                },
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // Setting the minimum date one second before now blocks past days while keeping the
        // current day selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    private void showDobPicker(View view) {

        final Calendar today = Calendar.getInstance();
        final Calendar myCalendar = Calendar.getInstance();
        final String myFormat = "yyyy-MM-dd";
        // The formatter is created once per dialog opening and reused by the date-set callback.
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);

        // today
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (picker, year, monthOfYear, dayOfMonth) -> {
                    myCalendar.set(year, monthOfYear, dayOfMonth);
                    dobView.setText(sdf.format(myCalendar.getTime()));
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        // Capping at the current time blocks any future date of birth.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();

    }

    private void sendValidatePersonRequest(String civilId, String mobile) {
        // The indicator is hidden again in `onResponse` or `onFailure` once the activity is not
        // finishing.
        loadingIndicator.show();
        ApiService apiService = ApiUtils.retrofit("https://records.example/api/", this).create(ApiService.class);
        Call<ResponseBody> validatePersonCall = apiService.validatePerson(buildValidateParams(civilId, mobile));
        // `enqueue` runs the call off the main thread; on Android, Retrofit delivers these
        // callbacks on the main thread, so the views can be touched directly.
        validatePersonCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Skips all UI work when the activity is already closing, for example after the
                // user left the screen during the request.
                if (!isFinishing()) {
                    if (response.isSuccessful()) {
                        try {
                            if (response.code() == 200) {
                                if (response.body() != null) {
                                    // `string()` reads the whole body once; an IOException from
                                    // that read is handled in the catch below.
                                    String responseBody = response.body().string();
                                    JSONObject responseJson = new JSONObject(responseBody);
                                    // getInt throws JSONException when "code" is missing; that
                                    // exception is handled below.
                                    if (responseJson.getInt("code") == 0) {
                                        Snackbar.make(dobView, getResources().getString(AppStrings.registration_success), Snackbar.LENGTH_SHORT)
                                                .setBackgroundTint(getResources().getColor(ColorRes.snackbar_color)).show();
                                        // The civil ID is passed as a String and the mobile as a
                                        // long, under the keys `LoginActivity` reads.
                                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                        intent.putExtra("isRegistered", true);
                                        intent.putExtra("registeredCivilID", civilId);
                                        intent.putExtra("registeredMobileNo", Long.parseLong(mobile));
                                        startActivity(intent);
                                        // Finishing removes this screen, so Back from login does
                                        // not return to the filled form.
                                        finish();
                                    } else {
                                        // A parsed response whose code is not zero shows the
                                        // layout dialog instead of going to login.
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            }
                        } catch (IOException | JSONException e) {
                            // Both a failed body read and malformed JSON end in the same generic
                            // string dialog.
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showStringDialog(context);
                        }
                    } else {
                        // A non-2xx HTTP status shows the same dialog as a parse failure.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                    // This runs after every branch above, including the caught exceptions,
                    // whenever the activity is not finishing.
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isFinishing()) {
                    // Covers transport failures such as timeouts or no route, where no HTTP
                    // response exists.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }
}
