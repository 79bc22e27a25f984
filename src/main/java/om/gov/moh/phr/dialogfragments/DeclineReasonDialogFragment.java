/*
 * Shows a bottom-anchored dialog that fetches a question and its decline reasons from the server,
 * lists the reasons in a spinner and posts the chosen one as feedback. onAttach must run first,
 * because it stores the context and casts it to FragmentNavigator, which supplies the token and
 * user info. onCreateView then builds the Retrofit service and starts loadReasons. The load
 * callback sets the title and calls populateReasons, which fills optionIds in step with the
 * spinner rows. On submit, storeSelectedReason copies the chosen row's id into selectedOptionId,
 * buildFeedbackParams puts it in the request body, and disableControls and enableControls bracket
 * each request.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import interfaces.FragmentNavigator;

import app.binding.LoadingFormBinding;
import app.network.ApiUtils;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiVisitFeedbackHolder;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeclineReasonDialogFragment extends DialogFragment {
    private Context context;
    private DialogFragmentInterface listener;
    /**
     * The hosting context cast in onAttach; every request reads its bearer token here, and submit
     * also reads the civil id and connection state.
     */
    private FragmentNavigator session;
    private LoadingFormBinding binding;
    private ApiService apiService;
    /**
     * Matches the spinner entries index for index. Index 0 is the hint entry, and its id is 0.
     * Empty until populateReasons runs.
     */
    private ArrayList optionIds = new ArrayList<>();
    /**
     * Id sent as the feedback value. It starts at 0, the hint's id, and storeSelectedReason
     * overwrites it on each submit.
     */
    private int selectedOptionId;

    public static DeclineReasonDialogFragment newInstance() {
        return new DeclineReasonDialogFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Get the top-level views of the layout for data binding
        binding = LoadingFormBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // The indicator starts hidden, but loadReasons below calls disableControls, which shows it
        // again while the reasons load.
        binding.loadingIndicator.smoothToHide();

        String baseUrl = "https://portal.example/api/";
        // Built here rather than in onAttach, but it relies on the context that onAttach stored;
        // loadReasons and submitFeedback both use this service.
        apiService = ApiUtils.retrofit(baseUrl,context).create(ApiService.class);

        loadReasons();


        binding.submitButton.setOnClickListener(this::onSubmitClicked);

        return view;

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement FragmentNavigator.
        this.session = (FragmentNavigator) context;
    }

    private void loadReasons() {
        //disable the controls
        disableControls();

        //Retrieve bearer token
        String token = session.getAccessToken().getToken();
        String authorization = ApiUtils.bearerHeader(token);


        apiService.getDeclineReasonForOrganDonationsQuestions(authorization).enqueue(new Callback<ApiVisitFeedbackHolder>() {
            @Override
            public void onResponse(Call<ApiVisitFeedbackHolder> call, Response<ApiVisitFeedbackHolder> response) {

                // The reply can arrive after the dialog has gone, so the view is only touched
                // while the fragment is still added.
                if (context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {

                            // A 2xx reply other than 200 changes nothing except re-enabling the
                            // controls.
                            if (response.code() == 200) {

                                // The server marks success with a body code of 0; any other code,
                                // or a missing body, shows the generic error sheet.
                                if (response.body() != null && response.body().getCode() == 0) {
                                    // With an empty or missing result list, populateReasons is not
                                    // called, so optionIds stays empty and a submit would send id
                                    // 0.
                                    if(response.body().getResult()!= null && !response.body().getResult().isEmpty()){
                                        String title;

                                        // Only the first result is used; the en language shows
                                        // getParamValue, and any other language shows the Nls
                                        // variant.
                                        if (Objects.equals(AppUtils.getSelectedLanguage(requireContext()), "en")) {

                                            title = response.body().getResult().get(0).getParamValue();
                                        } else {
                                            title = response.body().getResult().get(0).getParamValueNls();
                                        }
                                        binding.titleText.setText(title);
                                        populateReasons(response.body().getResult().get(0).getOptionMast());
                                    }

                                } else {
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }

                        } else {
                            // 401 and 403 mean the token was rejected, so the user is logged out
                            // before the error sheet appears. Other error codes only show the
                            // sheet.
                            if (response.code() == 401 || response.code() == 403) {
                                //The user is no loner using a valid token
                                //So we should logout the user
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);

                        }

                        // Runs for every reply that reaches an attached fragment, including
                        // errors, so the dialog becomes usable again.
                        enableControls();
                    }
                }


            }

            @Override
            public void onFailure(Call<ApiVisitFeedbackHolder> call, Throwable t) {
                if (context != null) {

                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        enableControls();
                    }
                }


            }


        });
    }

    /**
     * Builds the saveFeedback body. civilId is parsed to a long, so a non-numeric civil id throws
     * NumberFormatException here. appType is set to Android when Play Services are available, then
     * overwritten with Huawei when isNotSupported is true. If neither holds, the key is absent.
     */
    private Map<String, Object> buildFeedbackParams() {

        Map<String, Object> params = new HashMap<>();

        params.put("civilId", Long.parseLong(session.getUserInfo().getCivilId()));
        if (AppUtils.isPlayServicesAvailable(context)) {
            params.put("appType", "Android");
        }
        if (AppUtils.isNotSupported(context)) {
            params.put("appType", "Huawei");
        }

        params.put("feedbackType", 7);

        // Any language other than en is sent as ar.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            params.put("feedbackLang", "en");
        } else {
            params.put("feedbackLang", "ar");
        }
        //Get user mobile from shared preferences
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences
                ("UserMobileNo",Context.MODE_PRIVATE);
        // If no number was saved, an empty string is sent.
        String userMobile = sharedPreferences.getString("mobileNo", "");
        params.put("userMobile", userMobile);

        List<JsonObject> valuesJsonObject = new ArrayList<>();

        // The single value is built with org.json and then re-parsed into a Gson JsonObject, so
        // the list holds Gson objects. For example, selectedOptionId 9 becomes a value of 9 beside
        // the fixed paramId.
        try {
            JSONObject valuesObject = new JSONObject();
            valuesObject.put("paramId", 111);
            valuesObject.put("value", selectedOptionId);
            valuesJsonObject.add(JsonParser.parseString(valuesObject.toString()).getAsJsonObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("values", valuesJsonObject);

        return params;
    }


    /**
     * Copies the id at the spinner's current position. Before populateReasons has run, nothing is
     * copied and the hint's 0 is kept.
     */
    private void storeSelectedReason(Spinner selector) {
        // Looks for the index equal to the current position. For example, position 2 with
        // optionIds [0, 14, 9] sets selectedOptionId to 9. A spinner left untouched stays on row 0
        // and sends 0.
        for (int i = 0; i < optionIds.size(); i++) {

            if (selector.getSelectedItemPosition() == i) {
                selector.setSelection(i);
                // optionIds is a raw list, so the element comes back as Object and is cast to int
                // here.
                selectedOptionId = (int) optionIds.get(i);
            }
        }

    }

    /**
     * The spinner is read first. Without a connection nothing is sent, an info sheet is shown, and
     * the dialog stays open.
     */
    private void onSubmitClicked(View view) {
        storeSelectedReason(binding.dropdown);
        if (session.isConnected()) {
            submitFeedback();
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(context,context.getResources().getString(StringRes.info_title),
                    context.getResources().getString(StringRes.info_message),context.getResources().getString(StringRes.info_button)
                    , DrawableRes.info_icon);
        }
    }

    private void submitFeedback() {

        //disable the controls
        disableControls();

        //Retrieve bearer token
        String token = session.getAccessToken().getToken();
        String authorization = ApiUtils.bearerHeader(token);

        //retrieve the request data
        Map<String,Object> params = buildFeedbackParams();


        apiService.saveFeedback(authorization,params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {

                            if (response.code() == 200) {

                                try {
                                    if (response.body() != null) {

                                        // The call returns a raw ResponseBody, so the text is read
                                        // once and parsed here to get the code.
                                        String jsonData = response.body().string();
                                        JSONObject responseJson = new JSONObject(jsonData);
                                        int code = responseJson.getInt("code");

                                        // Code 0 is reported through the listener's onCancel, and
                                        // any other code shows the error sheet. In both cases the
                                        // dialog is then dismissed.
                                        if (code == 0) {
                                            listener.onCancel();
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }

                                        dismiss();
                                    }
                                } catch (IOException | JSONException e) {
                                    // A read or parse failure is only logged; the dialog stays
                                    // open, and enableControls below makes it usable again.
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            if (response.code() == 401 || response.code() == 403) {
                                //The user is no loner using a valid token
                                //So we should logout the user
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);

                        }

                        enableControls();
                    }
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null) {
                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        enableControls();
                    }
                }

            }
        });
    }

    /**
     * Builds display labels and ids as two parallel lists, so a spinner position maps directly to
     * an id. Row 0 is the localized hint with id 0. For example, reasons with ids 14 and 9 give
     * optionIds [0, 14, 9]. A null list leaves optionIds as [0] and sets no adapter.
     */
    private void populateReasons(List<ApiVisitFeedbackHolder.OptionMast> reasonList) {
        // Populate the spinner with reasons
        ArrayList<String> data = new ArrayList<>();
        optionIds = new ArrayList<>();

        data.add(context.getResources().getString(StringRes.select_reason));
        optionIds.add(0);

        if (reasonList != null) {


            for (int i = 0; i < reasonList.size(); i++) {

                // Labels follow the same language rule as the title: the en language uses
                // getOptionName, and any other language uses the Nls name.
                if (AppUtils.getSelectedLanguage(context).equals("en")) {
                    data.add(reasonList.get(i).getOptionName());
                } else {
                    data.add(reasonList.get(i).getOptionNameNls());
                }

                optionIds.add(reasonList.get(i).getOptionId());

            }



            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, LayoutRes.spinner_item,
                    data) {

                @Override
                public boolean isEnabled(int position) {
                    // Row 0 is the hint, so it cannot be picked from the drop-down, although it is
                    // the spinner's initial selection.
                    if (position == 0) {
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The hint row is drawn grey and real reasons use the dropdown text colour, so
                    // the hint looks inactive.
                    if (position == 0) {

                        tv.setTextColor(Color.GRAY);
                    } else {
                        tv.setTextColor(context.getResources().getColor(ColorRes.dropdown_text));
                    }
                    return view;
                }
            };
            binding.dropdown.setAdapter(adapter);

        }

    }


    public void setListener(DialogFragmentInterface listener) {
        this.listener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window spans the full width with content height and sits at the bottom of the
            // screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // The transparent background is inset 40 pixels on every side, leaving a margin
            // between the layout and the screen edges.
            int inset = 40; // inset in pixels
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable insetDrawable = new InsetDrawable(back, inset);
            dialog.getWindow().setBackgroundDrawable(insetDrawable);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Shows the loader, blocks dismissal by back press or outside touch, and greys out submit so a
     * second request cannot start while one is in flight.
     */
    private void disableControls() {
        binding.loadingIndicator.show();
        setCancelable(false);

        binding.getRoot().setClickable(false);
        binding.getRoot().setEnabled(false);
        binding.submitButton.setClickable(false);
        binding.submitButton.setEnabled(false);
        binding.submitButton.setAlpha(0.4f);
    }

    /**
     * Reverses disableControls exactly; it is called from every callback path that reaches an
     * attached fragment.
     */
    private void enableControls() {
        binding.loadingIndicator.hide();
        setCancelable(true);
        binding.getRoot().setClickable(true);
        binding.getRoot().setEnabled(true);
        binding.submitButton.setClickable(true);
        binding.submitButton.setEnabled(true);
        binding.submitButton.setAlpha(1.0f);
    }


}
