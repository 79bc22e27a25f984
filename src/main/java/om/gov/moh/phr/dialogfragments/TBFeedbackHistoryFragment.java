/*
 * Presents a bottom sheet that loads and shows the feedback history for one civil ID, and lets the
 * user confirm a schedule save. setupViews starts loadFeedbackHistory, and a non-empty result goes
 * on to fetchScheduledPatients. When that second request ends, whether it succeeds or fails, the
 * timeline list and calendar markers are built from the stored feedback. Picking a calendar day
 * filters that same stored feedback into a per-day list. The header toggle reveals the info
 * button, whose confirmation dialog posts the save and closes the sheet on success. The feedback
 * request is cancelled in onPause and started again in onResume.
 */
package om.gov.moh.phr.dialogfragments;

import databinding.TbFeedbackHistoryBinding;
import ids.DesignIds;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.StringRes;
import resources.StyleRes;
import app.adapters.TbFeedbackAdapter;
import app.adapters.TimelineAdapter;
import app.network.ApiUtils;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import util.TbHeaderItem;
import util.TbValueItem;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import decorators.EventDecorator;
import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiTBFeedbackList;
import om.gov.moh.phr.apimodels.ApiTBScheduledPatientsList;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself as the ItemActionListener to both the TimelineAdapter and the
 * TbFeedbackAdapter it creates.
 */
public class TBFeedbackHistoryFragment extends BottomSheetDialogFragment implements ItemActionListener {

    // Arguments
    private static final String ARG_CIVIL_ID = "param1";
    private static final String ARG_TITLE = "param2";

    // Params
    private String civilId;
    /**
     * Read from the arguments in onCreate and shown as the header text in setupViews.
     */
    private String title;

    // References
    private Context context;
    /**
     * Built in setupViews, so every request method below must run after the view has been set up.
     */
    private ApiService service;
    /**
     * Set by casting the attaching Context, and used only to read the session token for each
     * request's auth header.
     */
    private FragmentNavigator host;
    /**
     * Only the feedback-list request is kept here, because the pause/resume pair needs it. It is
     * cleared when its response or non-cancel failure arrives, so a non-null, cancelled value
     * after onPause is the signal for onResume to reload.
     */
    Call feedbackCall;

    private TbFeedbackHistoryBinding binding;

    /**
     * False matches the initial layout state, where the collapsed layout and toggle-off icon are
     * shown and the info button is invisible.
     */
    private boolean detailsExpanded = false;
    /**
     * Raw list of ApiTBFeedbackList.Result, set from the feedback response. It stays null until
     * the first successful load, which is why the calendar listener ignores selections before
     * then.
     */
    private List feedbackResults;
    /**
     * Filled only when the schedule response has at least one entry; only its first entry is read.
     */
    private ArrayList scheduledResults;
    /**
     * Epoch milliseconds copied from the first schedule entry. A value of 0 means no schedule was
     * stored, and showFeedbackList then falls back to the first or last feedback date string.
     */
    private long startTime;
    private long endTime;

    public TBFeedbackHistoryFragment() {
    }

    /**
     * civilId and title are stored under ARG_CIVIL_ID and ARG_TITLE; onCreate reads them back with the
     * same keys.
     */
    public static TBFeedbackHistoryFragment newInstance(String civilId, String title) {
        TBFeedbackHistoryFragment fragment = new TBFeedbackHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CIVIL_ID, civilId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is emptied after the superclass has written to it, so nothing it saved is
        // handed back on recreation. The arguments bundle is separate and still supplies civilId
        // and title.
        outState.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard keeps setupViews, and so the network load it starts, from running without an
        // attached context.
        if (isAdded() && getContext() != null) {

            // Setup Views
            setupViews();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener is registered before the dialog is shown, so expandBottomSheet runs
        // once the bottom sheet view exists in the window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialogInterface));
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        return dialog;
    }

    /**
     * Required by ItemActionListener; actions reported by either adapter are ignored here.
     */
    @Override
    public void onItemAction(Object item, String action, int adapterPosition) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The hosting Activity must implement FragmentNavigator; otherwise this cast throws
        // ClassCastException on attach.
        host = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            civilId = getArguments().getString(ARG_CIVIL_ID);
            title = getArguments().getString(ARG_TITLE);
        }

        // Use custom animation for the dialog
        if(getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root view itself.
        binding = TbFeedbackHistoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(feedbackCall != null) {
            // Cancelling makes Retrofit call onFailure with a cancelled call. That handler returns
            // early, so feedbackCall stays set and cancelled for onResume to detect.
            feedbackCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only a request interrupted by onPause. A call that already completed was set to
        // null by its callback, so a finished load is not repeated.
        if (feedbackCall != null && feedbackCall.isCanceled()) {
            loadFeedbackHistory();
        }
    }

    /**
     * Required by ItemActionListener; feedback errors reported by the adapters are not handled in
     * this fragment.
     */
    @Override
    public void onFeedbackError(Object item, String errorMessage) {

    }

    private void onDialogShow(DialogInterface dialogInterface) {
        // Resize the bottom sheet once the dialog is shown
        expandBottomSheet((BottomSheetDialog) dialogInterface);
    }



    /**
     * Run once per view creation. It wires the header buttons and calendar, then starts the first
     * request, so service must be created before loadFeedbackHistory is called.
     */
    private void setupViews() {
        service = ApiUtils.defaultRetrofit(context).create(ApiService.class);
        binding.header.titleText.setText(title);
        binding.header.titleText.setTextColor(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.titleText)));
        binding.header.titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        binding.header.closeButton.setVisibility(View.VISIBLE);
        binding.header.closeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.closeIconTint)));
        binding.header.closeButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.closeIcon));
        binding.header.closeButton.setOnClickListener(this::onCloseClicked);
        binding.header.toggleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorRes.accent)));
        binding.header.toggleButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.toggleOffIcon));
        binding.header.toggleButton.setOnClickListener(this::onToggleClicked);
        binding.header.infoButton.setVisibility(View.INVISIBLE);
        binding.header.infoButton.setOnClickListener(this::onInfoClicked);
        // The progress indicator starts hidden; each request method shows it while its call is in
        // flight.
        binding.progress.smoothToHide();
        binding.calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);

        // The listener fires on both select and deselect; only selections are handled, and only
        // after feedbackResults has been loaded.
        binding.calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                if (selected) {
                    if(feedbackResults != null) {
                        showFeedbackForDate(date);
                    }
                }
            }
        });
        loadFeedbackHistory();
    }

    private void expandBottomSheet(BottomSheetDialog sheet) {
        // DesignIds.bottomSheet is looked up inside the dialog; if no such view is found, the
        // sheet keeps its default size and state.
        FrameLayout bottomSheet = sheet.findViewById(DesignIds.bottomSheet);

        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int screenHeight = AppUtils.getScreenHeight(requireContext());
            if (layoutParams != null) {
                // The height is 90% of the screen, cut down to an int; for example, a 2000 px
                // screen gives an 1800 px sheet.
                layoutParams.height = (int) (screenHeight * 0.9);
            }
            bottomSheet.setLayoutParams(layoutParams);

            // Opens fully expanded at the new height, and turning off hideable stops a downward
            // swipe from closing the sheet; the close button dismisses it instead.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    private void toggleDetails() {
        // Flips the flag and swaps which layout is visible. The info button, and so the path to
        // saveTbSchedule, is reachable only in the expanded state.
        if(detailsExpanded) {
            detailsExpanded = false;

            // Hide the expanded details
            binding.expandedLayout.setVisibility(View.GONE);
            binding.collapsedLayout.setVisibility(View.VISIBLE);

            // Change toggle button state
            binding.header.infoButton.setVisibility(View.INVISIBLE);

            binding.header.toggleButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.toggleOffIcon));

        } else {
            detailsExpanded = true;

            // Show the expanded details
            binding.expandedLayout.setVisibility(View.VISIBLE);
            binding.collapsedLayout.setVisibility(View.GONE);

            // Change toggle button state
            binding.header.infoButton.setVisibility(View.VISIBLE);

            binding.header.toggleButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.toggleOnIcon));
        }
    }

    private void showInfoDialog() {

        if(context != null) {

            // Create the Dialog
            AlertDialog.Builder alertDialog;
            // The builder theme follows the app's dark-mode check so the dialog matches the
            // current appearance.
            if (AppUtils.isDarkMode(context)) {
                alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }

            // Set the Dialog Parameters
            String resourceString = context.getResources().getString(StringRes.confirmMessage);
            alertDialog.setTitle("");
            alertDialog.setMessage(resourceString);
            // Not cancelable, so the user must choose one of the two buttons; only the positive
            // button leads to saveTbSchedule.
            alertDialog.setCancelable(false);
            alertDialog.setNegativeButton(StringRes.cancelLabel, TBFeedbackHistoryFragment::onDismissClicked);
            alertDialog.setPositiveButton(StringRes.confirmLabel, this::onConfirmClicked);

            // Show the Dialog
            final AlertDialog alert = alertDialog.create();
            // Styling happens after show(), because AlertDialog creates its buttons and message
            // view only once it is shown.
            alert.show();

            // Custom styling on buttons
            final TextView negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(context, ColorRes.accent));
            negativeButton.setTextAppearance(context, StyleRes.buttonText);
            final TextView positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(context, ColorRes.accent));
            positiveButton.setTextAppearance(context, StyleRes.buttonText);

            // Custom styling on dialog message
            TextView dialogMessageTextView = alert.findViewById(android.R.id.message);
            dialogMessageTextView.setTextAppearance(context, StyleRes.messageText);
            dialogMessageTextView.setTextColor(ContextCompat.getColor(context, ColorRes.titleText));
        }
    }

    private void onCloseClicked(View btnView) {
        dismiss();
    }

    private void onToggleClicked(View btnView) {
        toggleDetails();
    }

    private void onInfoClicked(View btnView) {
        showInfoDialog();
    }

    /**
     * Static because it only needs the dialog it is given; it closes the confirmation without any
     * request.
     */
    private static void onDismissClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onConfirmClicked(DialogInterface dialog, int which) {
        saveTbSchedule();
    }

    /**
     * Posts the save for the current civil ID with a fixed status value. On HTTP 200 with body
     * code 0, it shows the server message in a Toast and dismisses the whole sheet; any other body
     * code shows a generic save-error Toast and leaves the sheet open.
     */
    private void saveTbSchedule() {

        // Establish request parameters
        binding.progress.show();
        // The auth header is built from the host session's token at call time, so a refreshed
        // token is picked up on each save.
        String authHeader = ApiUtils.bearerHeader(host.getSession().getToken());
        Map params = buildSaveParams(civilId);

        // Establish the API call
        Call call = service.saveTbSchedule(authHeader, params);

        // Handle the API response
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                // The network callback can arrive after the fragment has left its host; isAdded()
                // is checked before binding or requireContext() is touched.
                if(context != null) {
                    if (isAdded()) {
                        binding.progress.hide();
                        if (response.isSuccessful()) {
                            // A successful response with a status other than 200 skips the body
                            // entirely and only hides the progress indicator.
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String jsonString = ((ResponseBody) response.body()).string();
                                        JSONObject dataObject = new JSONObject(jsonString);
                                        if (dataObject.getInt("code") == 0) {
                                            String message = dataObject.getString("message");
                                            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();

                                            dismiss();

                                        } else {
                                            Toast.makeText(requireContext(), context.getResources().getString(StringRes.saveErrorMessage), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        } else {
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        binding.progress.hide();
                    }
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null) {
                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                }
            }
        });

    }

    /**
     * Requests the feedback list and branches on the JSON "code" field. Code 0 stores the parsed
     * results and, if any exist, moves on to fetchScheduledPatients; code 4 shows the server's
     * message; any other code shows the generic layout dialog.
     */
    private void loadFeedbackHistory() {

        // Establish request parameters
        binding.progress.setVisibility(View.VISIBLE);
        String authHeader = ApiUtils.bearerHeader(host.getSession().getToken());
        Map params = civilIdParams();

        // Establish the API call
        feedbackCall = service.getTBPatientFeedbacks(authHeader, params);

        // Handle the API response
        feedbackCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                // Cleared only if this callback belongs to the current call, so a late answer to
                // an older request does not drop a newer in-flight call.
                if (call == feedbackCall) {
                    feedbackCall = null;
                }
                if(context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        // The body is read once as a string, then parsed twice:
                                        // JSONObject reads the status code, and Gson maps the same
                                        // text to ApiTBFeedbackList.
                                        String jsonString = ((ResponseBody) response.body()).string();
                                        JSONObject dataObject = new JSONObject(jsonString);
                                        if (dataObject.getInt("code") == 0) {

                                            // Convert Json result to API model object
                                            Gson gson = new Gson();
                                            ApiTBFeedbackList resultList = gson.fromJson(jsonString, ApiTBFeedbackList.class);

                                            feedbackResults = resultList.getResult();
                                            // A non-empty list keeps the progress visible state
                                            // under fetchScheduledPatients' control. That method
                                            // shows the list and hides the empty view when it
                                            // finishes, while an empty list shows the empty view
                                            // with no second request.
                                            if (feedbackResults.size() > 0) {
                                                // Fetch Scheduled Patients List
                                                fetchScheduledPatients(false);
                                            } else {
                                                // Show the empty view
                                                binding.emptyView.setVisibility(View.VISIBLE);
                                            }

                                        } else if (dataObject.getInt("code") == 4) {
                                            String reason = dataObject.getString("message");
                                            AppUtils.showMessageDialog(reason, requireContext());
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        } else {
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        // Reached for every HTTP outcome once the fragment is added, including
                        // body parse errors caught above.
                        binding.progress.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                // A cancelled call comes from onPause. It returns before clearing feedbackCall so
                // onResume can see the cancellation and reload, and without showing an error
                // dialog for a deliberate cancel.
                if (call.isCanceled()) {
                    return;
                }
                if (call == feedbackCall) {
                    feedbackCall = null;
                }
                binding.progress.setVisibility(View.GONE);

                if (context != null) {
                    if (isAdded()) {

                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                }
            }
        });
    }

    /**
     * A single-entry map keyed "civilId", shared by the feedback and schedule requests.
     */
    private Map<String, String> civilIdParams() {
        Map<String, String> params = new HashMap<>();
        params.put("civilId", civilId);
        return params;
    }

    /**
     * Same civilId key as the read requests, plus the fixed status the save endpoint receives.
     */
    private Map<String, String> buildSaveParams(String civilId) {
        Map<String, String> params = new HashMap<>();
        params.put("civilId", civilId);
        params.put("status", "C");
        return params;
    }

    /**
     * When quietCall is true, the body-code and HTTP error dialogs are suppressed, though logout
     * on 401/403 and the onFailure dialog still happen. The only caller in this class passes
     * false.
     */
    private void fetchScheduledPatients(boolean quietCall) {

        // Establish request parameters
        String authHeader = ApiUtils.bearerHeader(host.getSession().getToken());
        Map params = civilIdParams();

        // Establish the API call
        Call call = service.getTBScheduledPatients(authHeader, params);

        // Handle the API response
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                if(context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String jsonString = ((ResponseBody) response.body()).string();
                                        JSONObject dataObject = new JSONObject(jsonString);
                                        // Only code 0 stores schedule dates. On any other outcome,
                                        // startTime and endTime keep their previous values, which
                                        // are 0 on a first load, and the timeline falls back to
                                        // feedback dates.
                                        if (dataObject.getInt("code") == 0) {

                                            // Convert Json result to API model object
                                            Gson gson = new Gson();
                                            ApiTBScheduledPatientsList resultList = gson.fromJson(jsonString, ApiTBScheduledPatientsList.class);
                                            gson.toJson(resultList);

                                            // Keep the schedule start and end dates
                                            storeScheduledPatients(resultList);

                                        } else {
                                            if (!quietCall) {
                                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                                            }
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        } else {
                            if (!quietCall) {
                                BottomSheetDialogs.Companion.showStringDialog(context);
                            }
                        }
                        // Hide the progress
                        binding.progress.hide();
                        // Show feedback list and calendar markers
                        showFeedbackList(feedbackResults);
                        showCalendarMarkers(feedbackResults);
                        binding.emptyView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Network failure still renders the stored feedback after the error dialog, so the
                // history is shown without schedule dates.
                if (context != null) {
                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);

                        // Hide the progress
                        binding.progress.hide();
                        // Show feedback list and calendar markers
                        showFeedbackList(feedbackResults);
                        showCalendarMarkers(feedbackResults);
                        binding.emptyView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void storeScheduledPatients(ApiTBScheduledPatientsList patients) {
        // A null or empty result list leaves scheduledResults, startTime and endTime unchanged.
        if((patients.getResult() != null) && (patients.getResult().size() > 0)) {
            scheduledResults = new ArrayList<>();
            scheduledResults.addAll(patients.getResult());
            // Only the first schedule entry supplies the range; any later entries are stored but
            // not read here.
            startTime = ((ApiTBScheduledPatientsList.Result) scheduledResults.get(0)).getStartDate();
            endTime = ((ApiTBScheduledPatientsList.Result) scheduledResults.get(0)).getEndDate();
        }
    }

    /**
     * Adds one EventDecorator per feedback entry, not per distinct day, so a day with two entries
     * receives two decorators for the same date.
     */
    private void showCalendarMarkers(List<ApiTBFeedbackList.Result> onList) {
        List<CalendarDay> dates = new ArrayList<>();
        for (ApiTBFeedbackList.Result result: onList) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            Date onDate = new java.util.Date();
            try {
                // On a parse failure, onDate keeps the current time set just above, so that entry
                // is marked on today's date.
                onDate = formatter.parse(result.getFeedbackOn());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Set an event for each date in the list of feedback
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(onDate);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, while CalendarDay here takes 1-based months; for
            // example, a date in the fifth month reads 4 and is passed as 5. showFeedbackForDate
            // subtracts 1 to convert back.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            Collection<CalendarDay> dateList = new ArrayList<>();
            dateList.add(CalendarDay.from(year, month, day));
            binding.calendarView.addDecorator(
                    new EventDecorator(requireContext(), dateList, DrawableRes.eventMarker)
            );
        }
    }

    /**
     * Builds a flat multi-view list: a start-date header, then for each distinct feedback date a
     * date header followed by that date's value items and an optional remarks item, then an
     * end-date header.
     */
    private void showFeedbackList(List<ApiTBFeedbackList.Result> onList) {
        if(onList != null) {
            List timelineData = new ArrayList<>();
            List<String> dateList = new ArrayList<>();

            // Remove duplicate Dates from the list
            Set<String> uniqueDates = new HashSet<>();
            for (ApiTBFeedbackList.Result result: onList) {
                String date = result.getFeedbackOn();
                if (uniqueDates.add(date)) {
                    dateList.add(date);
                }
            }

            // Add Start Date
            DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            TbHeaderItem headerItem = new TbHeaderItem();
            if(startTime > 0) {
                Date startDate = new Date(startTime);
                headerItem.setTitle(getString(StringRes.startDateLabel) + " " + outputFormat.format(startDate));
            } else {
                // Without a stored schedule start, the first distinct feedback date string is
                // shown as received from the server, not reformatted.
                headerItem.setTitle(getString(StringRes.startDateLabel) + " " + dateList.get(0));
            }
            // The start and end headers are marked with type 0, while per-date headers keep
            // whatever default TbHeaderItem gives them, so the adapter can style the two kinds
            // differently.
            headerItem.setType(0);
            timelineData.add(headerItem);

            // Establish the data list for the Timeline feedback details
            for (String date: dateList) {
                // Add Desired Values to the Date Header
                TbHeaderItem dateItem = new TbHeaderItem();
                dateItem.setTitle(date);
                timelineData.add(dateItem);
                for (ApiTBFeedbackList.Result result: onList) {
                    // A null values list is replaced in place on the shared result object, so
                    // later passes and showFeedbackForDate also see an empty list.
                    if(result.getValues() == null) {
                        result.setValues(new ArrayList<>());
                    }
                    // The entry's date is trimmed and compared ignoring case against the distinct
                    // string, so only entries with the same text under that date header are
                    // grouped there.
                    if (result.getFeedbackOn().trim().compareToIgnoreCase(date) == 0) {
                        for (ApiTBFeedbackList.Value value: result.getValues()) {
                            TbValueItem valueItem = new TbValueItem();
                            valueItem.setDescription(value.getParamValueDesc());
                            valueItem.setDate(result.getFeedbackOn());
                            valueItem.setParamId(value.getParamId());
                            timelineData.add(valueItem);
                        }
                        // Add Remarks
                        if((result.getRemarks() != null) && ((result.getRemarks().trim().length() > 0))) {
                            TbValueItem valueItem = new TbValueItem();
                            String notes = getString(StringRes.remarksLabel) + "\n" + result.getRemarks();
                            valueItem.setDescription(notes);
                            valueItem.setDate("");
                            valueItem.setParamId(0);
                            timelineData.add(valueItem);
                        }
                    }
                }
            }

            // Add End Date
            TbHeaderItem endDate = new TbHeaderItem();
            if(endTime > 0) {
                Date endingDate = new Date(endTime);
                endDate.setTitle(getString(StringRes.endDateLabel) + " " + outputFormat.format(endingDate));
            } else {
                // Without a stored schedule end, the last distinct date in arrival order is used,
                // which is the latest date only if the server lists entries in date order.
                endDate.setTitle(getString(StringRes.endDateLabel) + " " + dateList.get(dateList.size() - 1));
            }
            endDate.setType(0);
            timelineData.add(endDate);

            // Show the multi-view list
            TimelineAdapter adapter = new TimelineAdapter(this, context, timelineData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            binding.timelineList.setLayoutManager(layoutManager);
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
            binding.timelineList.setLayoutAnimation(controller);
            binding.timelineList.setAdapter(adapter);
            binding.timelineList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gathers the values and remarks of every feedback entry whose parsed date falls on the chosen
     * calendar day, and shows them in the day list or shows the day empty view.
     */
    private void showFeedbackForDate(CalendarDay scheduleDate) {

        Calendar selectedCal = Calendar.getInstance();
        // CalendarDay months are 1-based and Calendar's are 0-based, so 1 is subtracted here; the
        // comparison below adds 1 back on both sides.
        selectedCal.set(scheduleDate.getYear(), scheduleDate.getMonth() - 1, scheduleDate.getDay());
        List<ApiTBFeedbackList.Value> valueList = new ArrayList<>();
        for (ApiTBFeedbackList.Result result: (List<ApiTBFeedbackList.Result>) feedbackResults) {
            Calendar nowCal = Calendar.getInstance();
            Calendar feedbackCal = Calendar.getInstance();
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            java.util.Date onDate;
            try {
                // Parsing uses the same yyyy-MM-dd pattern as showCalendarMarkers, so a marked day
                // and its selection resolve to the same year, month and day.
                onDate = formatter.parse(result.getFeedbackOn());
            } catch (ParseException e) {
                e.printStackTrace();
                onDate = null;
            }
            feedbackCal.setTime(onDate);
            int selectedYear = selectedCal.get(Calendar.YEAR);
            int selectedMonth = selectedCal.get(Calendar.MONTH) + 1;
            int selectedDay = selectedCal.get(Calendar.DAY_OF_MONTH);
            int feedbackYear = feedbackCal.get(Calendar.YEAR);
            int feedbackMonth = feedbackCal.get(Calendar.MONTH) + 1;
            int feedbackDay = feedbackCal.get(Calendar.DAY_OF_MONTH);

            // Only the calendar date is compared, so the time of day in either Calendar has no
            // effect on the match.
            if ((feedbackYear == selectedYear) && (feedbackMonth == selectedMonth) && (feedbackDay == selectedDay)) {
                if(result.getValues() == null) {
                    result.setValues(new ArrayList<>());
                }
                for (ApiTBFeedbackList.Value value: result.getValues()) {
                    ApiTBFeedbackList.Value feedbackValue = new ApiTBFeedbackList.Value();
                    // New Value objects are built for the day list, carrying the description into
                    // paramValue, so the stored feedback results are not changed apart from the
                    // null-values replacement.
                    feedbackValue.setParamValue(value.getParamValueDesc());
                    if (value.getParamId() != null) {
                        feedbackValue.setParamId(value.getParamId());
                    } else {
                        // A missing paramId becomes 0, the same id the remarks item uses.
                        feedbackValue.setParamId(0);
                    }
                    valueList.add(feedbackValue);
                }
                if ((result.getRemarks() != null) && (result.getRemarks().trim().length() > 0)) {
                    ApiTBFeedbackList.Value feedbackValue = new ApiTBFeedbackList.Value();
                    String notes = getString(StringRes.remarksLabel) + "\n" + result.getRemarks();
                    feedbackValue.setParamValue(notes);
                    feedbackValue.setParamId(0);
                    valueList.add(feedbackValue);
                }
            }
            // This check sits inside the loop, so the day list is redrawn after each entry is
            // examined; after the last entry it shows all matches gathered, or the empty view if
            // there were none.
            if (valueList.size() > 0) {
                // Show the multi-view list
                TbFeedbackAdapter adapter = new TbFeedbackAdapter(this, context, valueList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                binding.dayFeedbackList.setLayoutManager(layoutManager);
                LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
                binding.dayFeedbackList.setLayoutAnimation(controller);
                binding.dayFeedbackList.setAdapter(adapter);
                binding.dayFeedbackList.setVisibility(View.VISIBLE);
                binding.dayEmptyView.setVisibility(View.INVISIBLE);
            } else {
                binding.dayFeedbackList.setVisibility(View.INVISIBLE);
                binding.dayEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }



}
