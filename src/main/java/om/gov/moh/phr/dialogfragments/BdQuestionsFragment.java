/*
 * Shows a full-height bottom sheet with a questionnaire that must be answered before booking at
 * one blood bank. Once every question is answered and submit is pressed, it fetches the bank's
 * donation types and opens the slot-booking sheet with those types and the collected answers.
 * onAttach takes the host as both context and navigator, and onCreate reads the bank name and id
 * from the arguments. onCreateView inflates the view once, wires the views and, for a logged-in
 * user, loads the questionnaire. Each loaded section becomes both a display section and an answer
 * group, and onAnswerSelected keeps one answer per question id, enabling submit only when the
 * answer count equals totalQuestions.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.DrawableRes;
import app.resources.AppResourceIds;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.QuestionnaireListAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import design.DesignIds;

import interfaces.MainActionListener;
import interfaces.FragmentNavigator;

import app.util.BottomSheetDialogs;
import app.util.QuestionnaireItem;
import util.QuestionnaireSection;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.AnswerResponse;
import om.gov.moh.phr.apimodels.ApiDonationTypeList;
import om.gov.moh.phr.apimodels.ApiGetQuestionnaireList;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiUtils;

/**
 * Implements MainActionListener so the questionnaire adapter, which receives this fragment, can
 * report each selection back through onAnswerSelected.
 */
public class BdQuestionsFragment extends BottomSheetDialogFragment implements MainActionListener {

    private Context hostContext;
    private View rootView;
    private String instituteName;
    private long bloodBankId;

    private RecyclerView recyclerView;
    private Button submitButton;


    private AVLoadingIndicatorView pdLoading;
    private LinearLayout errorLayout;
    private ImageView errorIcon;
    private TextView errorText;

    private ApiService apiService;
    private FragmentNavigator host;
    /**
     * Display sections, one per result entry, built in step with answerGroups while the
     * questionnaire response is parsed.
     */
    private final List questionItems = new ArrayList<>();
    /**
     * Holds at most one AnswerResponse per question id. Its size is compared with totalQuestions
     * to gate submit, and the list is handed to the slots sheet as param4.
     */
    private final ArrayList answers = new ArrayList<>();

    private ApiGetQuestionnaireList questionnaire;
    /**
     * Sum of the question counts of all loaded sections. Submit is enabled only when answers holds
     * exactly this many entries.
     */
    private int totalQuestions = 0;

    /**
     * Backing list of the adapter: one QuestionnaireItem per section, whose selected-answer list
     * is indexed by question position, matching the parentPos and childPos that onAnswerSelected
     * receives.
     */
    ArrayList answerGroups = new ArrayList<>();

    /**
     * Called only after the response is parsed, so the adapter sees a filled answerGroups. A
     * one-column grid lays the sections out as a vertical list.
     */
    private void initRecyclerView() {
        QuestionnaireListAdapter questionnaireAdapter = new QuestionnaireListAdapter(answerGroups, hostContext, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(
                hostContext, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(questionnaireAdapter);
        questionnaireAdapter.notifyDataSetChanged();
    }


    /**
     * Must run before either fetch, because fetchQuestionnaire and fetchDonationTypes use
     * apiService and pdLoading, which are assigned here. The loading indicator starts hidden.
     */
    private void initViews() {
        TextView title = rootView.findViewById(AppResourceIds.tv_title);
        title.setText(instituteName);

        ImageButton btnDismiss = rootView.findViewById(AppResourceIds.btn_dismiss);
        btnDismiss.setOnClickListener(this::onBackClicked);

        ImageButton btnHelp = rootView.findViewById(AppResourceIds.btn_help);
        btnHelp.setVisibility(View.GONE);

        // This client carries both the questionnaire call and the donation-type call.
        apiService = ApiUtils.retrofit("https://health-api.example/nehrapi/", hostContext).create(ApiService.class);

        initApiService();

        recyclerView = rootView.findViewById(AppResourceIds.rv_questions);

        submitButton = rootView.findViewById(AppResourceIds.btn_submit);

        errorLayout = rootView.findViewById(AppResourceIds.ll_error);
        errorIcon = rootView.findViewById(AppResourceIds.iv_error);
        errorText = rootView.findViewById(AppResourceIds.tv_error);

        pdLoading = rootView.findViewById(AppResourceIds.pd_loading);
        pdLoading.smoothToHide();
        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Besides dimming the button, setCancelable(false) stops back presses and outside touches from
     * dismissing the sheet while answers are incomplete or a request is pending.
     */
    private void disableSubmitButton() {
        setCancelable(false);
        submitButton.setClickable(false);
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.4f);

    }

    /**
     * Restores cancelability together with the button, undoing every effect of
     * disableSubmitButton.
     */
    private void enableSubmitButton() {
        setCancelable(true);
        submitButton.setClickable(true);
        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
    }

    /**
     * Sends the bank id and the user's civil id with a bearer token. Code 0 with a non-empty
     * result opens the slots sheet. Code 0 with no result, or code 4, shows the no-donation
     * dialog. Any other code, or a read or parse error, shows the generic dialog. Submit and the
     * indicator are reset in every branch that runs while the fragment is attached.
     */
    private void fetchDonationTypes(String bloodbankId) {
        pdLoading.show();
        if (host.isLoggedIn()) {
            String header = ApiUtils.bearerHeader(host.getSession().getToken());
            apiService.getDonationTypeList(header, buildDonationParams(bloodbankId)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (hostContext != null) {
                        if (isAdded()) {
                            BottomSheetDialogs.Companion.showStringDialog(hostContext);
                            pdLoading.hide();
                            enableSubmitButton();
                        }
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The callback arrives later, so the UI is touched only when hostContext has
                    // been set and isAdded() holds.
                    if (hostContext != null) {
                        if (isAdded()) {
                            if (response.isSuccessful()) {
                                if (response.code() == 200) {
                                    try {
                                        if (response.body() != null) {
                                            // The body is read once into a string so the same text
                                            // can first be checked for its code field and then
                                            // parsed by Gson.
                                            String responseBody = ((ResponseBody) response.body()).string();
                                            JSONObject json = new JSONObject(responseBody);
                                            if (json.getInt("code") == 0) {
                                                Gson gson = new Gson();
                                                ApiDonationTypeList donationTypeList = gson.fromJson(responseBody, ApiDonationTypeList.class);
                                                // A null list and an empty list are both treated as
                                                // no donation types, the same as code 4.
                                                if (donationTypeList == null || donationTypeList.getResult() == null || donationTypeList.getResult().size() <= 0) {
                                                    BottomSheetDialogs.Companion.showInfoDialog(hostContext, hostContext.getResources().getString(StringRes.no_donation_title), hostContext.getResources().getString(StringRes.no_donation_message), hostContext.getString(StringRes.dialog_button_text), DrawableRes.ic_alert);

                                                } else {
                                                    showSlots(donationTypeList);
                                                }

                                            } else if (json.getInt("code") == 4) {
                                                BottomSheetDialogs.Companion.showInfoDialog(hostContext, hostContext.getResources().getString(StringRes.no_donation_title), hostContext.getResources().getString(StringRes.no_donation_message), hostContext.getString(StringRes.dialog_button_text), DrawableRes.ic_alert);

                                            } else {
                                                BottomSheetDialogs.Companion.showLayoutDialog(hostContext);

                                            }
                                        }

                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                        BottomSheetDialogs.Companion.showLayoutDialog(hostContext);
                                    }
                                }

                            } else {
                                // A 401 or 403 logs the user out, and the generic dialog is still
                                // shown after that.
                                if (response.code() == 401 || response.code() == 403) {
                                    AppUtils.logout(hostContext);
                                }
                                BottomSheetDialogs.Companion.showLayoutDialog(hostContext);

                            }
                            enableSubmitButton();
                            pdLoading.hide();

                        }
                    }
                }
            });
        } else {
            // Without a login no request is sent, so the indicator and submit are reset here
            // instead of in a callback.
            BottomSheetDialogs.Companion.showInfoDialog(hostContext, hostContext.getResources().getString(StringRes.not_logged_in_title), hostContext.getResources().getString(StringRes.not_logged_in_message), hostContext.getResources().getString(StringRes.dialog_button_text), DrawableRes.ic_alert);
            pdLoading.hide();
            enableSubmitButton();

        }
    }

    /**
     * The bank's slots follow, with its donation types and the answers, which the booking sends as
     * its donorQuestionnaire.
     */
    private void showSlots(ApiDonationTypeList donationTypeList) {
        // Shown as a child of this sheet. param3 and param4 are added to the bundle that
        // newInstance creates, and the sheet cannot be cancelled.
        BloodDonationSlotsFragment slotsFragment = BloodDonationSlotsFragment.newInstance(String.valueOf(bloodBankId), instituteName);
        slotsFragment.getArguments().putSerializable("param3", donationTypeList);
        slotsFragment.getArguments().putSerializable("param4", answers);
        slotsFragment.setCancelable(false);
        slotsFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Keys are the request field names. bloodBankId is already a decimal string, and civilId comes
     * from the host's current user.
     */
    private Map buildDonationParams(String bloodbankId) {
        Map params = new HashMap();

        params.put("bloodBankId", bloodbankId);
        params.put("civilId", host.currentUser().getCivilId());

        return params;
    }


    /**
     * The caller must check the login first, as onCreateView does. On code 0 with a result, each
     * section adds its question count, a display section and an answer group, and the list is then
     * built. Failures here use the in-sheet error layout rather than a dialog, unlike
     * fetchDonationTypes.
     */
    private void fetchQuestionnaire() {
        pdLoading.show();
        String header = ApiUtils.bearerHeader(host.getSession().getToken());
        apiService.getQuestionnaireList(header).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (hostContext != null) {
                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(hostContext);
                        pdLoading.hide();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Same guard as the donation callback. Nothing here runs unless hostContext is set
                // and isAdded() holds.
                if (hostContext != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {

                            if (response.code() == 200) {

                                try {
                                    if (response.body() != null) {

                                        String responseBody = ((ResponseBody) response.body()).string();
                                        JSONObject json = new JSONObject(responseBody);

                                        if (json.getInt("code") == 0) {
                                            Gson gson = new Gson();
                                            questionnaire = gson.fromJson(responseBody, ApiGetQuestionnaireList.class);
                                            if (questionnaire.getmResult() != null) {
                                                for (int i = 0; i < questionnaire.getmResult().size(); i++) {
                                                    String title;
                                                    ApiGetQuestionnaireList.Result section = questionnaire.getmResult().get(i);
                                                    // An "en" language setting, matched without regard
                                                    // to case, uses getTitle. Every other language uses
                                                    // getTitleNLS.
                                                    if (AppUtils.getSelectedLanguage(hostContext).equalsIgnoreCase("en")) {
                                                        title = section.getTitle();
                                                    } else {
                                                        title = section.getTitleNLS();
                                                    }
                                                    totalQuestions = totalQuestions + section.getQuestionnaireList().size();
                                                    questionItems.add(new QuestionnaireSection(section.getQuestionnaireList(), title));
                                                    // Every slot starts at -1, meaning no selection. For
                                                    // example, a section with 3 questions starts as [-1,
                                                    // -1, -1], and choosing answer 7 for its second
                                                    // question turns it into [-1, 7, -1].
                                                    ArrayList list = new ArrayList<>(Collections.nCopies(section.getQuestionnaireList().size(), -1));
                                                    answerGroups.add(new QuestionnaireItem(section, list));

                                                }
                                                initRecyclerView();

                                            } else {
                                                // A code 0 response with no result list is shown as
                                                // an unavailable questionnaire, the same as a
                                                // nonzero code.
                                                displayError(DrawableRes.ic_alert, hostContext.getResources().getString(StringRes.questionnaire_unavailable));
                                            }

                                        } else {
                                            displayError(DrawableRes.ic_alert, hostContext.getResources().getString(StringRes.questionnaire_unavailable));
                                        }
                                    }

                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    BottomSheetDialogs.Companion.showLayoutDialog(hostContext);
                                }
                            }

                        } else {
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(hostContext);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(hostContext);

                        }
                        pdLoading.hide();
                    }
                }
            }
        });

    }

    /** The questionnaire before booking at this blood bank, titled with its name. */
    public static BdQuestionsFragment newInstance(String instituteName, long bloodBankId) {
        // The keys BD_INSTITUTE and BD_BLOODBANK must match the ones read back in onCreate.
        BdQuestionsFragment fragment = new BdQuestionsFragment();
        Bundle args = new Bundle();
        args.putString("BD_INSTITUTE", instituteName);
        args.putLong("BD_BLOODBANK", bloodBankId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The attaching activity must implement FragmentNavigator, or this cast throws
        // ClassCastException at attach time.
        hostContext = context;

        host = ((FragmentNavigator) hostContext);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            instituteName = getArguments().getString("BD_INSTITUTE");
            bloodBankId = getArguments().getLong("BD_BLOODBANK");
        }

        // The dialog may not exist yet during onCreate. onCreateDialog sets the same animation
        // once the dialog is created.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.bottom_sheet_animation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives view recreation, so only the first call inflates it and starts a
        // fetch. Later calls detach it from its old parent before returning it, because a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_bd_questions, container, false);

            this.initViews();
            if (host.isLoggedIn()) {
                this.fetchQuestionnaire();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(hostContext, hostContext.getResources().getString(StringRes.not_logged_in_title), hostContext.getResources().getString(StringRes.not_logged_in_message), hostContext.getResources().getString(StringRes.dialog_button_text), DrawableRes.ic_alert);

            }


        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * Requires hostContext to be an Activity, and returns the display height in pixels that is
     * used to size the sheet.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) hostContext).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }


    // Builds a client for a second base URL; the instance is not kept.
    private void initApiService() {
        ApiUtils.retrofit("http://www.sample-host.example", hostContext);
    }

    public @Override
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.bottom_sheet_animation;
        }
        // Sizing is deferred to the show listener because the sheet container can be looked up
        // only once the dialog is showing.
        dialog.setOnShowListener(this::onDialogShown);

        return dialog;
    }

    /**
     * Stores studentId at [parentPos][childPos] so the adapter keeps the choice, then drops any
     * earlier answer with the same questionId before adding the new one. Free text is attached
     * only when it is non-empty, and selectedAnswer must be a String. For example, with 5
     * questions and 4 answered, a new question brings the count to 5 and enables submit, while
     * re-answering an old question keeps it at 4.
     */
    @Override
    public void onAnswerSelected(Object selectedAnswer, int parentPos, int childPos, int studentId, int questionId, String freeText) {
        ((QuestionnaireItem) answerGroups.get(parentPos)).getSelectedAnswers().set(childPos, studentId);
        ArrayList answerList = new ArrayList();
        AnswerResponse answer;
        if (freeText != null && !freeText.isEmpty()) {
            answer = new AnswerResponse(questionId, (String) selectedAnswer, freeText);
        } else {
            answer = new AnswerResponse(questionId, (String) selectedAnswer);
        }

        Iterator<AnswerResponse> iter = answers.iterator();

        while (iter.hasNext()) {
            AnswerResponse existing = iter.next();
            if (existing.getQuestionId() == questionId) {
                iter.remove();
            }
        }
        answerList.add(answer);

        answers.addAll(answerList);

        if (totalQuestions == answers.size()) {
            this.enableSubmitButton();
        } else {
            this.disableSubmitButton();
        }
    }

    private void onDialogShown(DialogInterface dialog) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
        // onCreateDialog.
        this.configureBottomSheet((BottomSheetDialog) dialog);
    }

    private void onBackClicked(View view) {
        this.dismiss();
    }

    private void onSubmitClicked(View view) {
        // Disabling first blocks a second tap from sending another request. fetchDonationTypes
        // re-enables submit once it finishes.
        disableSubmitButton();

        // bloodBankId is sent as its decimal string. It stays 0 if onCreate did not assign it.
        this.fetchDonationTypes(String.valueOf(bloodBankId));


    }


    /**
     * Reveals the error row with the given icon and message, and leaves the list as it is.
     */
    private void displayError(int iconRes, String errorMsg) {
        errorLayout.setVisibility(View.VISIBLE);

        errorIcon.setImageResource(iconRes);
        errorText.setText(errorMsg);
    }

    /**
     * Sets the sheet container to the full display height, expands it and turns off hiding, so it
     * cannot be dragged away. If the container is not found, nothing changes.
     */
    private void configureBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet =
                dialog.findViewById(DesignIds.bottom_sheet);

        if (bottomSheet != null) {
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight = getScreenHeight();

            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }

            bottomSheet.setLayoutParams(layoutParams);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            sheetBehavior.setHideable(false);
        }

    }


}
