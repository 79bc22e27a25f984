/*
 * Shows a feedback form in a bottom sheet that builds itself from a server question list and posts
 * the user's choices back. onAttach stores the context and onCreate reads the civil ID and token
 * values. onCreateView then inflates the layout, builds the Retrofit service in setupViews and
 * calls fetchFeedbackForm, whose response feeds buildQuestionViews to add one checkbox or radio
 * button per question into one of four containers chosen by question type. The submit button runs
 * submitFeedback, which walks those same containers in buildFeedbackPayload to collect the checked
 * view IDs, which equal the question IDs. Both network calls share the progress view and the same
 * error handling: a 401 or 403 status logs out, and other failures show a dialog.
 */
package om.gov.moh.phr.dialogfragments;

import databinding.FeedbackFormBinding;
import design.DesignIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import res.FontRes;
import res.StringRes;
import res.StyleRes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.network.ApiUtils;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiTBFeedbackForm;
import om.gov.moh.phr.apimodels.ApiTBFeedbackInput;
import om.gov.moh.phr.models.AccessToken;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Bottom-sheet dialog fragment meant to be created through newInstance, because onCreate reads the
 * token and civil ID only when arguments are present.
 */
public class TBFeedbackFormFragment extends BottomSheetDialogFragment {

    /**
     * Bundle key under which newInstance stores the civil ID and onCreate reads it back.
     */
    private static final String ARG_CIVIL_ID = "param1";

    /**
     * Binding for the inflated layout, set in onCreateView; the view-building and network methods
     * all rely on it being set first.
     */
    private FeedbackFormBinding viewBinding;

    /**
     * Created in setupViews from the default Retrofit instance; both fetchFeedbackForm and
     * submitFeedback call through it.
     */
    private ApiService apiService;
    /**
     * Stored in onAttach; the network callbacks test it for null before showing dialogs or logging
     * out.
     */
    private Context context;

    /**
     * Static, so one value is shared by every instance of this fragment and replaced each time
     * onCreate runs with arguments; it is filled from the stored token object's refresh-token
     * field and sent as enteredBy in the payload.
     */
    private static String enteredBy;
    /**
     * Static like enteredBy; the bare token that ApiUtils.bearerHeader turns into the header value
     * for both requests.
     */
    private static String accessToken;
    /**
     * Civil ID from the arguments, sent unchanged as civilId in the submit payload.
     */
    private String civilId;

    /**
     * Loads the question list and, on a body status of 0, hands it to buildQuestionViews. The
     * progress view is shown first and hidden again on each handled branch, but not on the early
     * return taken when the fragment is detached.
     */
    private void fetchFeedbackForm() {
        viewBinding.progressView.show();

        String tokenHeaderValue = ApiUtils.bearerHeader(accessToken);
        apiService.getTBfeedbackPara(tokenHeaderValue).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The response can arrive after the fragment lost its context or the isAdded() check
                // fails. Returning here touches no view.
                if (context == null || ! isAdded()) {
                    return;
                }

                // Only HTTP 200 reaches parsing; another 2xx code, such as 204, skips straight to
                // hiding the progress view and shows no message.
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                // retrieve json string that is contained in response in the form of 'responseBody string'
                                String stringResponse = ((ResponseBody) response.body()).string();
                                // check success status of API response
                                int responseStatus = new JSONObject(stringResponse).getInt("code" );
                               // The body carries its own status in a code field, and only 0
                               // builds the form. Any other value, for example 1, leaves the sheet
                               // with no questions and no message.
                               if (responseStatus == 0) {
                                    // The same string is parsed a second time, now by Gson into
                                    // the typed form model whose result list holds the questions.
                                    ApiTBFeedbackForm feedbackForm = new Gson().fromJson(stringResponse, ApiTBFeedbackForm.class);
                                    buildQuestionViews(feedbackForm.getResult());

                                }
                            }
                        } catch (IOException | JSONException e) {
                            // A read or parse failure is logged and reported to the user. Control
                            // still falls through to hide the progress view.
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                } else if (response.code() == 401 || response.code() == 403) {
                    // A 401 or 403 status signs the user out instead of showing an error dialog.
                    AppUtils.logout(context);
                } else {
                    // Any other non-success HTTP status, such as 500, shows the generic layout
                    // dialog.
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }

                viewBinding.progressView.hide();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                // Same detach guard as in onResponse. A transport failure shows the string dialog,
                // which differs from the dialog used for HTTP errors.
                if (context == null || ! isAdded()) {
                    return;
                }
                BottomSheetDialogs.Companion.showStringDialog(context);
                viewBinding.progressView.hide();
            }
        });
    }

    /**
     * Wires the header and the submit button and builds the API service that both requests use.
     */
    private void setupViews() {
        apiService = ApiUtils.defaultRetrofit(context).create(ApiService.class);

        // The action view and back button are hidden, yet the back button is still tinted and
        // given a dismiss listener, so making it visible again needs no further setup.
        viewBinding.header.actionView.setVisibility(View.GONE);

        viewBinding.header.backButton.setVisibility(View.GONE);
        viewBinding.header.backButton.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(
                        context,
                        ColorRes.headerIcon)
        ));
        viewBinding.header.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Close dismisses the sheet; expandBottomSheet makes the sheet not hideable, so dragging
        // it down cannot close it.
        viewBinding.header.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Prepared here, before fetchFeedbackForm first calls show on it.
        viewBinding.progressView.prepare();
        // onSubmitClicked ignores the clicked view and only starts submitFeedback.
        viewBinding.submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Sizes the sheet to a fixed share of the screen and opens it fully. It runs from the dialog's
     * show listener, when the sheet view exists; if the design bottom-sheet view is not found,
     * nothing changes.
     */
    private void expandBottomSheet(BottomSheetDialog bottomSheetDialog) {
        FrameLayout sheet = bottomSheetDialog.findViewById(DesignIds.bottomSheet);

        if (sheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
            ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
            int windowHeight = AppUtils.getScreenHeight(requireContext());

            // the sheet takes 85% of the screen height
            if (layoutParams != null) {
                // The cast truncates toward zero: a 2000-pixel screen gives a 1700-pixel sheet,
                // and 2001 pixels gives 1700.85, stored as 1700.
                layoutParams.height = (int) (windowHeight * 0.85);
            }
            sheet.setLayoutParams(layoutParams);
            // The expanded state shows the whole sheet at once rather than a peek height, and not
            // hideable means a downward drag cannot move it to the hidden state.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior.setHideable(false);
        }
    }

    /**
     * Show listener set in onCreateDialog; the cast holds because BottomSheetDialogFragment
     * creates a BottomSheetDialog.
     */
    private void onDialogShown(DialogInterface dialogInterface) {
        expandBottomSheet( (BottomSheetDialog) dialogInterface );
    }

    private void onSubmitClicked(View view) {
        submitFeedback();
    }

    /**
     * Posts the checked answers and the remarks. Body status 0 shows the server's message as a
     * toast and closes the sheet, and status 3 shows an information dialog built from string
     * resources. Any other status, a parse failure or a bad HTTP status shows the generic dialog,
     * except 401 or 403, which log out.
     */
    private void submitFeedback() {
        viewBinding.progressView.show();

        String tokenHeaderValue = ApiUtils.bearerHeader(accessToken);
        // The payload is built at click time, so it reflects the boxes checked at that moment;
        // with nothing checked the values list is empty, but the request is still sent.
        apiService.saveTbFeedback(tokenHeaderValue, buildFeedbackPayload()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Same guard as in fetchFeedbackForm; without it, requireContext in the success
                // branch would throw once the fragment is detached.
                if (context == null || ! isAdded()) {
                    return;
                }

                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                // retrieve json string that is contained in response in the form of 'responseBody string'
                                String stringResponse = ((ResponseBody) response.body()).string();
                                // check success status of API response
                                JSONObject resultObject = new JSONObject(stringResponse);
                                int responseStatus =resultObject.getInt("code" );

                                if (responseStatus == 0) {
                                    // The server's message is shown as it arrives; getString
                                    // throws JSONException if the field is missing, and the catch
                                    // turns that into the generic dialog.
                                    String message = resultObject.getString("message");
                                    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                                    // The sheet closes only on status 0; every other outcome keeps
                                    // it open, so the user can submit again.
                                    dismiss();
                                }
                                else if(resultObject.getInt("code") == 3){
                                    // Status 3 gets its own title, message, button text and icon
                                    // resources; the code is read from the JSON a second time
                                    // here.
                                    BottomSheetDialogs.Companion.showInfoDialog(
                                            context,
                                            context.getResources().getString(StringRes.resultTitle),
                                            context.getResources().getString(StringRes.resultMessage),
                                            context.getResources().getString(StringRes.resultButton),
                                            DrawableRes.resultIcon);
                                }


                                else{
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                } else if (response.code() == 401 || response.code() == 403) {
                    AppUtils.logout(context);
                } else {
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }

                viewBinding.progressView.hide();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                if (context == null || ! isAdded()) {
                    return;
                }
                BottomSheetDialogs.Companion.showStringDialog(context);
                viewBinding.progressView.hide();
            }

        });
    }

    /**
     * Collects the IDs of checked views from the four question containers, in the order F, S, E
     * and then the radio group, and wraps them with the remarks and metadata. View IDs work as
     * question IDs because buildQuestionViews set each button's ID from question.getId().
     * Separators are plain Views and fail the instanceof tests, so they are skipped.
     */
    private Map buildFeedbackPayload() {
        List<ApiTBFeedbackInput> selectedValues = new ArrayList<>();

        for (int i = 0; i < viewBinding.typeFLayout.getChildCount(); i++) {
            if (viewBinding.typeFLayout.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) viewBinding.typeFLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    ApiTBFeedbackInput input = new ApiTBFeedbackInput();
                    input.setParamId(checkBox.getId());
                    selectedValues.add(input);
                }
            }
        }

        for (int i = 0; i < viewBinding.typeSLayout.getChildCount(); i++) {
            if (viewBinding.typeSLayout.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) viewBinding.typeSLayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    ApiTBFeedbackInput input = new ApiTBFeedbackInput();
                    input.setParamId(checkBox.getId());
                    selectedValues.add(input);
                }
            }
        }

        for (int i = 0; i < viewBinding.typeELayout.getChildCount(); i++) {
            if (viewBinding.typeELayout.getChildAt(i) instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) viewBinding.typeELayout.getChildAt(i);
                if (checkBox.isChecked()) {
                    ApiTBFeedbackInput input = new ApiTBFeedbackInput();
                    input.setParamId(checkBox.getId());
                    selectedValues.add(input);
                }
            }
        }

        // The radio group holds every question whose type is not F, S or E; it adds at most one
        // entry, because a RadioGroup lets only one of its radio buttons be checked.
        for (int i = 0; i < viewBinding.otherTypeGroup.getChildCount(); i++) {
            if (viewBinding.otherTypeGroup.getChildAt(i) instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) viewBinding.otherTypeGroup.getChildAt(i);
                if (radioButton.isChecked()) {
                    ApiTBFeedbackInput input = new ApiTBFeedbackInput();
                    input.setParamId(radioButton.getId());
                    selectedValues.add(input);
                }
            }
        }




        Date currentDateTime = new Date(); // Get the current date and time

        // Format the date and time as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Setting the zone to UTC is what makes the literal Z suffix true; without it, the
        // device's local time would be labelled as UTC. Locale.US keeps the digits ASCII whatever
        // the device locale.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formattedDateTime = dateFormat.format(currentDateTime);

        // feedbackId and regNo are always sent as empty strings; remarks are trimmed, so input
        // made only of spaces sends an empty string.
        Map<String,Object> finalPayload = new HashMap<>();
        finalPayload.put("civilId", civilId);
        finalPayload.put("remarks", viewBinding.remarksInput.getText().toString().trim());
        finalPayload.put("feedbackId","");
        finalPayload.put("feedbackOn",formattedDateTime);
        finalPayload.put("enteredBy", enteredBy);
        finalPayload.put("regNo", "");
        finalPayload.put("values", selectedValues);
        return finalPayload;
    }


    /**
     * Turns each question into a tinted, labelled button followed by a thin separator and places
     * it by type. F, S and E, matched case-insensitively, become checkboxes in their own layouts,
     * and any other type becomes a radio button in otherTypeGroup. A null list returns before any
     * section is shown.
     */
    private void buildQuestionViews(ArrayList<ApiTBFeedbackForm.Questions> questions) {
        if (questions == null) {
            return;
        }
        // Both sections become visible as soon as a list arrives, even an empty one; typeELayout
        // and otherTypeGroup are shown only when a question of their type appears.
        viewBinding.firstSection.setVisibility(View.VISIBLE);
        viewBinding.secondSection.setVisibility(View.VISIBLE);
        Typeface typeface;

        int labelOnColor = getResources().getColor(ColorRes.neutral);

        // get typeface from resources over API level 26, or for backward compatibility below 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            typeface = getResources().getFont(FontRes.main);
        } else {
            typeface = ResourcesCompat.getFont(requireContext(), FontRes.main);
        }

        // In every branch the color code picks the button tint: 1 gives the positive color, -1 the
        // negative one, and any other value, such as 0 or 2, the neutral one.
        for (ApiTBFeedbackForm.Questions question : questions) {
            if(question.getType().compareToIgnoreCase("F")==0) {
                CheckBox symptomcheckBox = new CheckBox(requireContext());

                int checkboxColor;

                if(question.getColorCode() == 1){
                    checkboxColor = getResources().getColor(ColorRes.positive);
                } else if (question.getColorCode() == -1){
                    checkboxColor = getResources().getColor(ColorRes.negative);
                } else {
                    checkboxColor = getResources().getColor(ColorRes.neutral); // Default color
                }

                CompoundButtonCompat.setButtonTintList(symptomcheckBox, ColorStateList.valueOf(checkboxColor));
                symptomcheckBox.setTypeface(typeface);
                symptomcheckBox.setText(question.getValue());
                // The question ID becomes the view ID, which buildFeedbackPayload later reads back
                // as the parameter ID; two questions with the same ID would give two views sharing
                // that ID.
                symptomcheckBox.setId(question.getId());

                viewBinding.typeFLayout.addView(symptomcheckBox);

                View symptomlovSeperator = new View(requireContext());
                symptomlovSeperator.setId(View.generateViewId());
                symptomlovSeperator.setBackgroundColor(requireContext().getColor(ColorRes.separator));
                // Separator height and margins are raw pixel values, not dp, so their size on
                // screen varies with screen density; F separators use a 20-pixel bottom margin.
                RadioGroup.LayoutParams symptomseparatorLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 2);
                symptomseparatorLayoutParams.setMargins(80,10,10, 20);
                symptomlovSeperator.setLayoutParams(symptomseparatorLayoutParams);
                viewBinding.typeFLayout.addView(symptomlovSeperator);

            }

            else if(question.getType().compareToIgnoreCase("S")==0){

                // Type S follows the same steps as F, but goes into typeSLayout and uses a
                // 40-pixel bottom margin on its separator.
                CheckBox symptomcheckBox = new CheckBox(requireContext());

                int checkboxColor;

                if(question.getColorCode() == 1){
                    checkboxColor = getResources().getColor(ColorRes.positive);
                } else if (question.getColorCode() == -1){
                    checkboxColor = getResources().getColor(ColorRes.negative);
                } else {
                    checkboxColor = getResources().getColor(ColorRes.neutral); // Default color
                }

                CompoundButtonCompat.setButtonTintList(symptomcheckBox, ColorStateList.valueOf(checkboxColor));
                symptomcheckBox.setTypeface(typeface);
                symptomcheckBox.setText(question.getValue());
                symptomcheckBox.setId(question.getId());

                // Add the checkbox to your layout or parent container
                viewBinding.typeSLayout.addView(symptomcheckBox);

                View symptomlovSeperator = new View(requireContext());
                symptomlovSeperator.setId(View.generateViewId());
                symptomlovSeperator.setBackgroundColor(requireContext().getColor(ColorRes.separator));
                LinearLayout.LayoutParams symptomseparatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                symptomseparatorLayoutParams.setMargins(80,10,10, 40);
                symptomlovSeperator.setLayoutParams(symptomseparatorLayoutParams);

                // Add the separator to your layout or parent container
                viewBinding.typeSLayout.addView(symptomlovSeperator);

            }

            else if(question.getType().compareToIgnoreCase("E")==0){

                // Made visible the first time an E question arrives; the F and S layouts rely on
                // the section visibility set above instead.
                viewBinding.typeELayout.setVisibility(View.VISIBLE);

                CheckBox sideeffectcheckBox = new CheckBox(requireContext());
                sideeffectcheckBox.setTypeface(typeface);
                int checkboxColor;

                if(question.getColorCode() == 1){
                    checkboxColor = getResources().getColor(ColorRes.positive);
                } else if (question.getColorCode() == -1){
                    checkboxColor = getResources().getColor(ColorRes.negative);
                } else {
                    checkboxColor = getResources().getColor(ColorRes.neutral); // Default color
                }

                CompoundButtonCompat.setButtonTintList(sideeffectcheckBox, ColorStateList.valueOf(checkboxColor));
                sideeffectcheckBox.setText(question.getValue());
                sideeffectcheckBox.setId(question.getId());

                // Add the checkbox to your layout or parent container
                viewBinding.typeELayout.addView(sideeffectcheckBox);

                View sideeffectlovSeperator = new View(requireContext());
                sideeffectlovSeperator.setId(View.generateViewId());
                sideeffectlovSeperator.setBackgroundColor(requireContext().getColor(ColorRes.separator));
                LinearLayout.LayoutParams sideeffectseparatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                sideeffectseparatorLayoutParams.setMargins(80,10,10, 40);
                sideeffectlovSeperator.setLayoutParams(sideeffectseparatorLayoutParams);

                // Add the separator to your layout or parent container
                viewBinding.typeELayout.addView(sideeffectlovSeperator);

            }

            else{

                // Every type not matched above lands here, including unexpected letters, so all of
                // them become mutually exclusive radio buttons.
                viewBinding.otherTypeGroup.setVisibility(View.VISIBLE);

                RadioButton medicationRadioButton = new RadioButton(requireContext());

                int checkboxColor;

                if(question.getColorCode() == 1){
                    checkboxColor = getResources().getColor(ColorRes.positive);
                } else if (question.getColorCode() == -1){
                    checkboxColor = getResources().getColor(ColorRes.negative);
                } else {
                    checkboxColor = getResources().getColor(ColorRes.neutral); // Default color
                }

                CompoundButtonCompat.setButtonTintList(medicationRadioButton, ColorStateList.valueOf(checkboxColor));
                medicationRadioButton.setTypeface(typeface);
                // replace removes every occurrence of the exact, case-sensitive text "Stopped "
                // with its trailing space: "Stopped X" shows as "X", while "stopped X" is left
                // unchanged. Only the label changes; the submitted ID stays the question ID.
                String stopped = "Stopped ";
                String modifiedText = question.getValue().replace(stopped, "");
                medicationRadioButton.setText(modifiedText);
                medicationRadioButton.setId(question.getId());

                // Add the radio button to your layout or parent container
                viewBinding.otherTypeGroup.addView(medicationRadioButton);

                View medicationlovSeperator = new View(requireContext());
                medicationlovSeperator.setId(View.generateViewId());
                medicationlovSeperator.setBackgroundColor(requireContext().getColor(ColorRes.separator));
                LinearLayout.LayoutParams medicationseparatorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
                medicationseparatorLayoutParams.setMargins(80,10,10, 40);
                medicationlovSeperator.setLayoutParams(medicationseparatorLayoutParams);

                // Add the separator to your layout or parent container
                viewBinding.otherTypeGroup.addView(medicationlovSeperator);



            }


        }

    }

    /**
     * The framework recreates fragments through this no-argument constructor, so the civil ID
     * travels in the arguments Bundle rather than as a constructor parameter.
     */
    public TBFeedbackFormFragment() {
        // Required empty public constructor
    }

    /**
     * civilId is the civil ID that the submitted payload uses.
     */
    public static TBFeedbackFormFragment newInstance(String civilId) {
        // The civil ID is stored under ARG_CIVIL_ID so that onCreate can read it back from the
        // arguments.
        TBFeedbackFormFragment fragment = new TBFeedbackFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CIVIL_ID, civilId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Values are read only when arguments exist; a fragment built without newInstance leaves
        // civilId null and keeps whatever token values the static fields already hold.
        if (getArguments() != null) {
            AccessToken accessTokenObj = ApiUtils.getAccessToken(requireContext());
            enteredBy = accessTokenObj.getRefreshToken();
            accessToken = accessTokenObj.getAccessToken();
            civilId = getArguments().getString(ARG_CIVIL_ID);
        }

        // Sets the window animation if a dialog already exists; onCreateDialog sets the same style
        // on each new dialog.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the dialog fragment places the returned root view
        // itself.
        viewBinding = FeedbackFormBinding.inflate(inflater, container, false);
        // setupViews has to come before fetchFeedbackForm, because the fetch uses apiService and
        // the progress view that setupViews sets up.
        setupViews();
        fetchFeedbackForm();
        return viewBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the network callbacks, which read it instead of calling requireContext in most
        // of their branches.
        this.context = context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything the superclass just wrote into the bundle, so the
        // saved bundle ends up empty.
        outState.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The show listener is the hook that calls expandBottomSheet once the sheet's views exist.
        dialog.setOnShowListener(this::onDialogShown);
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        return dialog;
    }
}
