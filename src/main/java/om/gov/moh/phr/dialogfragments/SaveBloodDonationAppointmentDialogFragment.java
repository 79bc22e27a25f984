/*
 * Shows a bottom-anchored dialog that summarizes a chosen blood donation slot (camp name,
 * description and formatted time), lets the user add remarks, and submits the appointment.
 * newInstance packs the arguments, onCreate reads them back into fields, and onCreateView binds
 * the views and wires the submit button. A submit click checks connectivity, then posts a
 * parameter map built from those fields and the questionnaire answers. While the request runs,
 * lockForm disables the form and blocks cancelling, and restoreForm undoes that when a response or
 * failure arrives. The outcome goes to the listener from setListener, so it must be set before a
 * submit can succeed.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.ResourceIdsGroupH;
import app.resources.ResourceIdsGroupL;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.network.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.AnswerResponse;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveBloodDonationAppointmentDialogFragment extends DialogFragment {
    /**
     * Set only in onAttach; both network callbacks test it together with isAdded before touching
     * views or resources.
     */
    private Context context;
    /**
     * The hosting activity, cast in onAttach; it supplies the access token, the civil id and the
     * connectivity check.
     */
    private FragmentNavigator userSession;
    private AVLoadingIndicatorView loadingIndicator;
    private ApiService apiService;
    private EditText remarksInput;
    private DialogFragmentInterface listener;
    private Button submitButton;
    /**
     * Milliseconds since the epoch, as DateFormat.format expects; it is sent unchanged as appDate.
     */
    private long appointmentTime;
    private long donationType;
    private long bloodBankId;
    private long governorate;
    private long wilayath;
    private String campName;
    private String donationDesc;
    /**
     * Elements are cast to AnswerResponse when serialized. The list starts empty, so missing
     * arguments give an empty donorQuestionnaire array rather than a null.
     */
    private java.util.ArrayList questionnaireAnswers = new java.util.ArrayList();

    /**
     * lockForm runs before the call is queued, so a second tap cannot start a parallel request
     * while this one is in flight. The call is asynchronous, and all UI updates happen in the
     * callbacks below.
     */
    private void submitAppointment() {
        lockForm();

        String accessToken = ApiUtils.bearerHeader(userSession.getAccessToken().getToken());
        Map bodyParams = this.buildRequestParams();

        Call<ResponseBody> call = this.apiService.saveBloodDonationAppt(accessToken, bodyParams);

        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call call, Response response) {

                // The callback can arrive after the dialog has gone away. Both checks must pass
                // before any view or resource is touched. context is only set in onAttach, so it stays
                // null if the fragment was never attached.
                if ((SaveBloodDonationAppointmentDialogFragment.this.context != null) && SaveBloodDonationAppointmentDialogFragment.this.isAdded()) {

                    //Check API call response status:
                    if (response.isSuccessful()) {

                        // Check for the return code
                        if (response.code() == 200) {

                            try {
                                if (response.body() != null) {
                                    // string() reads the whole body, which can be read only once,
                                    // so the parsed object is reused for both code checks.
                                    String responseJson = ((ResponseBody) response.body()).string();
                                    JSONObject jsonObj = new JSONObject(responseJson);

                                    // The body carries its own result code. For example,
                                    // {"code":0} reports onCancel to the listener, {"code":7}
                                    // shows the appointment error sheet and then calls onRetry,
                                    // and any other value shows the generic error sheet. After
                                    // each of these the dialog is dismissed.
                                    if (jsonObj.getInt("code") == 0) {

                                        SaveBloodDonationAppointmentDialogFragment.this.listener.onCancel();
                                    } else if(jsonObj.getInt("code") == 7){

                                        BottomSheetDialogs.Companion.showInfoDialog(SaveBloodDonationAppointmentDialogFragment.this.context, SaveBloodDonationAppointmentDialogFragment.this.context.getResources().getString(ResourceIdsGroupL.appointmentErrorTitle), SaveBloodDonationAppointmentDialogFragment.this.context.getResources().getString(ResourceIdsGroupL.appointmentErrorMessage), SaveBloodDonationAppointmentDialogFragment.this.context.getResources().getString(ResourceIdsGroupL.dialogButton), DrawableRes.infoIcon);

                                        SaveBloodDonationAppointmentDialogFragment.this.listener.onRetry();

                                    } else {
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            } catch (IOException e) {
                                // A failed read or malformed JSON ends in the same generic error
                                // sheet as an unknown code.
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        // An HTTP 401 or 403 logs the user out first, and the generic error sheet
                        // is still shown afterwards.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(SaveBloodDonationAppointmentDialogFragment.this.context);
                        }

                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    // This runs on every received response, including parse failures, so the form
                    // never stays locked. onFailure restores the form but does not call dismiss().
                    restoreForm();
                    dismiss();
                }
            }

            // Reached when no HTTP response arrives. The dialog stays open and unlocked so the
            // user can submit again.
            public void onFailure(Call call, Throwable t) {
                if ((SaveBloodDonationAppointmentDialogFragment.this.context != null) && SaveBloodDonationAppointmentDialogFragment.this.isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);

                    restoreForm();
                }
            }
        });
    }

    /**
     * Converts each answer into a Gson object for the request map. Each entry is built with
     * org.json and then parsed again from its text form, because the payload must be a Gson
     * JsonArray. An entry that throws is left out and shows an error dialog, and the loop goes on
     * with the remaining entries.
     */
    private JsonArray buildQuestionnaireJson() {
        JsonArray payloadJson = new JsonArray();

        for (int i = 0; i < questionnaireAnswers.size(); i++) {
            JSONObject answerJson = new JSONObject();

            try {
                answerJson.put("answer", ((AnswerResponse) questionnaireAnswers.get(i)).getAnswer());
                answerJson.put("questionId", ((AnswerResponse) questionnaireAnswers.get(i)).getQuestionId());

                // Remarks are added only when they are non-null and the answer is non-empty. For
                // example, answer "No" with remarks null gives just answer and questionId.
                if ((((AnswerResponse) questionnaireAnswers.get(i)).getRemarks() != null) && !(((AnswerResponse) questionnaireAnswers.get(i)).getAnswer().isEmpty())) {
                    answerJson.put("remarks", ((AnswerResponse) questionnaireAnswers.get(i)).getRemarks());
                }

                payloadJson.add(JsonParser.parseString(answerJson.toString()).getAsJsonObject());
            } catch (JSONException e) {
                BottomSheetDialogs.Companion.showStringDialog(context);
            }
        }

        return payloadJson;
    }

    /**
     * Collects the request body. appointmentStatus, appType and regType are fixed codes that are
     * sent as written.
     */
    private Map buildRequestParams() {
        Map params = new HashMap();
        params.put("appDate", appointmentTime);
        params.put("bloodBankId", bloodBankId);
        params.put("donationType", donationType);
        // Whatever the remarks field holds, which may be an empty string.
        params.put("remarks", remarksInput.getText().toString());
        // parseLong needs a purely numeric civil id and throws NumberFormatException otherwise.
        params.put("civilId", Long.parseLong(userSession.getUserData().getCivilId()));
        params.put("donorQuestionnaire", buildQuestionnaireJson());
        params.put("appointmentStatus", "S");
        params.put("appType", "S");
        params.put("governorate", null);
        params.put("wilayath", null);
        params.put("regType", "A");

        return params;
    }

    /**
     * The dim alpha of 0.4 shows the button as inactive, and setCancelable(false) stops back
     * presses and outside taps from closing the dialog mid-request.
     */
    private void lockForm() {
        loadingIndicator.show();
        setCancelable(false);
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        remarksInput.setClickable(false);
        remarksInput.setEnabled(false);
        submitButton.setAlpha(0.4f);
    }

    /**
     * Reverses each step of lockForm, so the two must be edited together.
     */
    private void restoreForm() {
        loadingIndicator.hide();
        setCancelable(true);
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
        remarksInput.setClickable(true);
        remarksInput.setEnabled(true);
        submitButton.setAlpha(1.0f);
    }

    // On button/link click
    private void onSubmitClicked(View view) {
        // When offline, no request is made and an information sheet explains that the service is
        // unavailable.
        if (userSession.isConnected()) {
            submitAppointment();
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(ResourceIdsGroupL.unavailableTitle), context.getResources().getString(ResourceIdsGroupL.unavailableMessage), context.getResources().getString(ResourceIdsGroupL.dialogButton), DrawableRes.infoIcon);
        }
    }

    /**
     * These keys must match the ones read in onCreate, or the values come back as defaults.
     */
    public static SaveBloodDonationAppointmentDialogFragment newInstance(ArrayList questionnaireAnswers, long donationType, long bloodBankId, long appointmentTime, String campName, String donationDesc, long governorate, long wilayath) {
        SaveBloodDonationAppointmentDialogFragment dialog = new SaveBloodDonationAppointmentDialogFragment();
        Bundle args = new Bundle();
        // An ArrayList is Serializable, so the answers can travel in the Bundle alongside the
        // scalar values.
        args.putSerializable("PARAM_QUESTIONNAIRE_ANSWERS", questionnaireAnswers);
        args.putLong("PARAM_TIME", appointmentTime);
        args.putLong("PARAM_BLOOD_BANK_ID", bloodBankId);
        args.putLong("PARAM_DONATION_TYPE", donationType);
        args.putString("PARAM_CAMP_NAME", campName);
        args.putString("PARAM_DONATION_DESC", donationDesc);
        args.putLong("PARAM_GOVERNORATE", governorate);
        args.putLong("PARAM_WILAYATH", wilayath);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog can return null when the fragment is not shown as a dialog, so the window is
        // styled only when one exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // A transparent background inset by 40 pixels on each side leaves a margin around the
            // full-width content at the bottom of the screen.
            InsetDrawable inset = new InsetDrawable(back, 40);
            dialog.getWindow().setBackgroundDrawable(inset);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host activity does not implement
        // FragmentNavigator.
        userSession = (FragmentNavigator) context;
    }

    public void setListener(DialogFragmentInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the longs stay 0, the strings stay null and the answer list stays
        // empty.
        if (getArguments() != null) {
            appointmentTime = getArguments().getLong("PARAM_TIME");
            donationType = getArguments().getLong("PARAM_DONATION_TYPE");
            bloodBankId = getArguments().getLong("PARAM_BLOOD_BANK_ID");
            campName = getArguments().getString("PARAM_CAMP_NAME");
            donationDesc = getArguments().getString("PARAM_DONATION_DESC");
            governorate = getArguments().getLong("PARAM_GOVERNORATE");
            wilayath = getArguments().getLong("PARAM_WILAYATH");

            // The empty default list is replaced only when the argument is present.
            if (getArguments().getSerializable("PARAM_QUESTIONNAIRE_ANSWERS") != null) {
                questionnaireAnswers = (ArrayList) getArguments().getSerializable("PARAM_QUESTIONNAIRE_ANSWERS");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdsGroupH.saveBloodDonationAppointmentDialog, container, false);

        // A new service is created each time the view is created, using the attached context.
        apiService = ApiUtils.retrofit("https://api.health.example/api/", context).create(ApiService.class);

        loadingIndicator = view.findViewById(AppResourceIds.loadingIndicator);
        // Hidden at first. lockForm shows the indicator and restoreForm hides it again.
        loadingIndicator.smoothToHide();

        TextView title = view.findViewById(AppResourceIds.titleText);
        TextView description = view.findViewById(AppResourceIds.descriptionText);

        title.setText(context.getResources().getString(ResourceIdsGroupL.appointmentTitle));
        description.setText(context.getResources().getString(ResourceIdsGroupL.appointmentDescription));

        // The pattern gives an abbreviated weekday, the day, the abbreviated month, the year and a
        // 12-hour time with an AM/PM marker. The leading space separates it from the symbol placed
        // before it.
        String timeText = " " + DateFormat.format("E , dd-MMM-yyyy hh:mm a", appointmentTime);

        // The camp name, donation description and time are appended below the resource description
        // inside one highlight-coloured font tag. campName and donationDesc are inserted into the
        // HTML as they are.
        description.append(Html.fromHtml("<br><br>\uD83D\uDCCD <font color='" + context.getResources().getColor(ColorRes.highlight) + "'>" + campName + "<br><br>" + donationDesc + "<br><br><strong>\u231A" + timeText + "</font></strong>"));

        remarksInput = view.findViewById(AppResourceIds.remarksInput);

        submitButton = view.findViewById(AppResourceIds.submitButton);
        // Forwards the click to onSubmitClicked, which chooses between sending the request and
        // showing the offline notice.
        submitButton.setOnClickListener(clickedView -> SaveBloodDonationAppointmentDialogFragment.this.onSubmitClicked(clickedView));

        return view;
    }
}
