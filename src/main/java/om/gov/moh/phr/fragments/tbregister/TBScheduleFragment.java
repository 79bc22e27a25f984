/*
 * Lets the user pick a patient, choose a date range and a daily time, and save, view or cancel
 * that patient's schedule through ApiService. The host activity supplies navigation and the
 * session's access token. A patient chosen on another screen arrives as a fragment result under
 * "requestKey"; it sets civilId and, when the patient carries a status, loads the stored schedule
 * into the form. The pickers fill startDate, endDate and scheduleTime, which onSaveClick checks
 * before saveSchedule sends them with status "A"; cancelSchedule sends status "C" to the same
 * endpoint. Both pop the back stack when the server's JSON code is 0, and a 401 or 403 logs the
 * user out.
 */
package om.gov.moh.phr.fragments.tbregister;

import app.resources.ColorIds;
import app.resources.ResourceIdsGroupL;
import app.resources.ResourceIdsGroupM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.binding.FragmentScheduleBinding;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiTBPatientsList;
import om.gov.moh.phr.apimodels.ApiTBScheduledPatientsList;
import om.gov.moh.phr.dialogfragments.TBFeedbackHistoryFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TBScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Set in onAttach; the null checks in the network callbacks rely on it.
     */
    private Context context;
    /**
     * Same host object as screenController, cast to another interface; it pushes fragments and
     * supplies the session whose access token each request sends.
     */
    private FragmentNavigator hostActivity;
    private NavigationHost screenController;
    private String patientName;
    private FragmentScheduleBinding binding;

    private SharedPreferences preferences;
    private ApiService apiService;

    /**
     * Starts as the patient from the arguments and is replaced by each patient delivered through
     * the fragment result listener.
     */
    private ApiTBPatientsList.Result patientData;
    /**
     * Epoch milliseconds from the range picker or from a loaded schedule; 0 means no range is
     * chosen.
     */
    private long startDate;
    private long endDate;
    /**
     * Milliseconds from AppUtils.timeInMillisOf or from a loaded schedule; 0 means no time is
     * chosen, and onSaveClick then refuses to save.
     */
    private long scheduleTime;
    /**
     * Set only by the fragment result listener, so it stays 0 until a patient is picked and the
     * save button asks for one.
     */
    private int civilId;

    /**
     * First entry of the last schedule response; entries after it are ignored.
     */
    ApiTBScheduledPatientsList.Result scheduledPatient;

    private boolean hasScheduleTime;


    public TBScheduleFragment() {
    }

    /**
     * The name and patient go into the arguments under "PARAM1" and "PARAM2", which onCreate reads
     * back, so a recreated fragment gets them again.
     */
    public static TBScheduleFragment newInstance(String patientName, ApiTBPatientsList.Result patientData) {
        TBScheduleFragment fragment = new TBScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM1", patientName);
        args.putSerializable("PARAM2", patientData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything the superclass wrote, so a recreated fragment starts from its
        // arguments alone; the chosen dates, time and civilId are not kept.
        outState.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        preferences = context.getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);
        preferences.getString("PARAM_LOGIN_ID", null);

        apiService = ApiUtils.defaultRetrofit(context)
                .create(ApiService.class);


        binding.header.backButton.setOnClickListener(this::onBackClick);
        binding.header.title.setText(patientName);

        binding.patientListButton.setOnClickListener(this::onPatientListClick);
        binding.dateButton.setOnClickListener(this::onDatePickClick);
        // After recreation the fragment manager restores the open date picker, but without the
        // listener added in showDatePicker. Finding it by the same tag and adding
        // onDateRangeSelected again lets a selection made after rotation still reach the form.
        Fragment restoredPicker = requireActivity().getSupportFragmentManager().findFragmentByTag("TBScheduleDatePicker");
        if (restoredPicker instanceof MaterialDatePicker)
            ((MaterialDatePicker<?>) restoredPicker).addOnPositiveButtonClickListener(this::onDateRangeSelected);

        binding.timeButton.setOnClickListener(this::onTimePickClick);

        binding.actionButton.setOnClickListener(this::onSaveClick);

        binding.historyButton.setOnClickListener(this::onFeedbackClick);
        binding.cancelButton.setOnClickListener(this::onCancelClick);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The context must implement both FragmentNavigator and NavigationHost, or these casts
        // throw ClassCastException.
        this.hostActivity = (FragmentNavigator) context;
        this.screenController = (NavigationHost) context;

        // The bottom navigation stays hidden while this screen is attached; onDestroyView and
        // goBack make it visible again.
        screenController.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            patientName = (String) getArguments().getSerializable("PARAM1");
            patientData = (ApiTBPatientsList.Result) getArguments().getSerializable("PARAM2");
        }


        // The listener is registered on the parent fragment manager with this fragment as
        // lifecycle owner. It only fires for a bundle whose "patientData" holds a patient with a
        // non-null civil ID; anything else leaves the current state unchanged.
        getParentFragmentManager().setFragmentResultListener("requestKey", this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                ApiTBPatientsList.Result result = (ApiTBPatientsList.Result) bundle.getSerializable("patientData");
                if (result != null && result.getCivilId() != null) {
                    patientData = result;
                    civilId = patientData.getCivilId();
                    // A patient with a status may already have a schedule, so it is fetched and
                    // shown by showScheduledPatient. Without a status, only the name and civil ID
                    // are shown here.
                    if (patientData.getStatus() != null) {
                        fetchScheduledPatients(false);
                    } else {
                        // The localized name is used when the language is not "en" and that name
                        // exists; otherwise the plain full name is shown.
                        if (patientData.getFullnameNls() != null) {
                            if (AppUtils.getSelectedLanguage(requireContext()).equals("en")) {
                                binding.nameText.setText(patientData.getFullname());
                            } else {

                                binding.nameText.setText(patientData.getFullnameNls());
                            }
                        } else {
                            binding.nameText.setText(patientData.getFullname());
                        }

                        // A civil ID of 0 leaves the label as it was, matching the "no patient"
                        // meaning of 0 elsewhere.
                        if (civilId != 0) {
                            binding.civilIdText.setText(civilId + "");
                        }
                    }

                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentScheduleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        screenController.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {

    }

    private void goBack() {
        // Visibility is restored before navigating back, so the previous screen already has its
        // bottom navigation.
        screenController.setBottomNavVisibility(View.VISIBLE);
        screenController.navigateBack();
    }

    private void onBackClick(View view) {
        goBack();
    }

    private void onPatientListClick(View view) {
        // The title is resolved here and passed to the list screen; its simple class name is used
        // as the back stack tag.
        hostActivity.pushFragment(TBPatientListFragment.newInstance(requireContext().getString(ResourceIdsGroupL.patientListTitle)),
                TBPatientListFragment.class.getSimpleName());
    }

    private void onDatePickClick(View view) {
        showDatePicker();
    }

    private void onTimePickClick(View view) {
        showTimePicker();
    }


    /**
     * Checks run in order: patient, then date range, then time. Only the first missing item is
     * reported, and saveSchedule runs only when all three are set.
     */
    private void onSaveClick(View view) {
        if (civilId == 0) {
            Toast.makeText(context, context.getResources().getString(ResourceIdsGroupL.selectPatientMessage), Toast.LENGTH_SHORT).show();
        } else if (startDate == 0 && endDate == 0) {
            Toast.makeText(context, context.getResources().getString(ResourceIdsGroupL.selectDateRangeMessage), Toast.LENGTH_SHORT).show();
        } else if (scheduleTime == 0) {
            Toast.makeText(context, context.getResources().getString(ResourceIdsGroupL.selectTimeMessage), Toast.LENGTH_SHORT).show();
        } else {
            saveSchedule();
        }

    }

    private void onFeedbackClick(View view) {
        showFeedbackHistory();
    }

    private void onCancelClick(View view) {
        showCancelDialog();
    }

    void showDatePicker() {
        // DateValidatorPointForward.now() disables days before today, so a new range cannot start
        // in the past.
        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder().setValidator(DateValidatorPointForward.now());

        MaterialDatePicker<Pair<Long, Long>> materialDatePicker = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText(ResourceIdsGroupL.selectDateRangeTitle)
                .setTheme(ResourceIdsGroupM.datePickerTheme)
                .setCalendarConstraints(constraintsBuilder.build())
                .build();

        // The tag must match the lookup in onViewCreated, which re-attaches the listener to a
        // picker restored after recreation.
        materialDatePicker.show(requireActivity().getSupportFragmentManager(), "TBScheduleDatePicker");

        materialDatePicker.addOnPositiveButtonClickListener(this::onDateRangeSelected);
    }

    private void onDateRangeSelected(Object selection) {
        // A date range picker reports a Pair of Long epoch milliseconds, start first and end
        // second, stored unchanged so they can be sent as they are.
        Pair dateRange = ((Pair) selection);
        startDate = (Long) dateRange.first;
        endDate = (Long) dateRange.second;

        final Date startDateObj = new Date(startDate);
        final Date endDateObj = new Date(endDate);

        // The pattern renders both bounds as day/month/four-digit year, joined by " - " on the
        // label.
        final DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        final String startDateStr = formatter.format(startDateObj);
        final String endDateStr = formatter.format(endDateObj);
        binding.dateRangeText.setText(startDateStr + " - " + endDateStr);

    }


    void showTimePicker() {
        Calendar now = Calendar.getInstance();
        // The dialog opens at the current hour and minute; the false argument selects 12-hour
        // mode, and this fragment receives onTimeSet.
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );
        tpd.show(requireActivity().getSupportFragmentManager(), "TimePickerDialog");
    }


    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String timeFormat;
        // Hours 12 to 23 get PM and 0 to 11 get AM. For example, 13:05 gives display hour 1 and
        // the label "01:05 PM", 0:30 gives "12:30 AM", and 12:00 gives "12:00 PM".
        if (hourOfDay >= 12) {
            timeFormat = "%02d:%02d PM";
        } else {
            timeFormat = "%02d:%02d AM";
        }
        // 12-hour clock shows noon and midnight as 12
        int displayHour = hourOfDay % 12 == 0 ? 12 : hourOfDay % 12;
        timeFormat = String.format(timeFormat, displayHour, minute);
        // The label shows only hours and minutes, while the value sent to the server also includes
        // the seconds the picker reports.
        scheduleTime = AppUtils.timeInMillisOf(hourOfDay, minute, second);
        binding.timeText.setText(timeFormat);
    }


    private void saveSchedule() {
        // The loader stays visible until a callback hides it. Both callbacks skip all UI work once
        // the fragment is detached, so a late reply does not touch a dead view.
        binding.loadingView.show();
        final String bearerToken = ApiUtils.bearerHeader(hostActivity.getSession().getAccessToken());
        apiService.saveTbSchedule(bearerToken, buildScheduleParams()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null && isAdded()) {
                    binding.loadingView.hide();
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Only a 200 body is read; another 2xx code skips the body and just hides
                        // the loader.
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    final String responseString = ((ResponseBody) (response.body())).string();
                                    final JSONObject jsonObject = new JSONObject(responseString);
                                    // Code 0 in the JSON body means success: the server's message
                                    // is shown and the back stack is popped to leave this screen.
                                    // Any other code shows the generic save-failed text.
                                    if (jsonObject.getInt("code") == 0) {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                                        getParentFragmentManager().popBackStack();
                                    } else {
                                        Toast.makeText(requireContext(), context.getResources().getString(ResourceIdsGroupL.scheduleSaveFailed), Toast.LENGTH_LONG).show();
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

                    // Reached on every branch inside the guard, so the loader is hidden after
                    // success, failure codes, auth errors and parse errors alike.
                    binding.loadingView.hide();

                }
            }
        });
    }

    /**
     * Sends the selected patient, the range bounds and the time, all as the millisecond values
     * held in the fields, with status "A". showScheduledPatient treats that same status as an
     * active schedule.
     */
    private Map buildScheduleParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", civilId);
        params.put("endDate", endDate);
        params.put("startDate", startDate);
        params.put("scheduleTime", scheduleTime);
        params.put("status", "A");

        return params;
    }

    /**
     * Only the civil ID and status "C" are sent; the cancel goes through the same save endpoint as
     * saveSchedule.
     */
    private Map buildCancelParams(int civilId) {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", civilId);
        params.put("status", "C");

        return params;
    }

    /**
     * The schedule lookup is keyed by civil ID alone.
     */
    private Map buildCivilIdParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", civilId);
        return params;
    }

    /**
     * A null or empty result list leaves the form untouched. Otherwise the first entry sets the
     * name, the civil ID and, depending on its status, the schedule fields and visible sections.
     */
    private void showScheduledPatient(ApiTBScheduledPatientsList response) {
        if (response.getResult() != null && response.getResult().size() > 0) {
            scheduledPatient = response.getResult().get(0);

            if (scheduledPatient.getFullName() != null) {
                if (AppUtils.getSelectedLanguage(requireContext()).equals("en")) {
                    binding.nameText.setText(scheduledPatient.getFullName());
                } else {
                    binding.nameText.setText(scheduledPatient.getFullNameNls());
                }
            }
            if (scheduledPatient.getCivilId() != null) {
                binding.civilIdText.setText(scheduledPatient.getCivilId() + "");
            }

            // Status "A", in any letter case, counts as active. Its stored time and range are
            // copied into scheduleTime, startDate and endDate, so pressing the action button again
            // re-sends them unless the user picks new ones.
            if (scheduledPatient.getScheduleStatus().compareToIgnoreCase("A") == 0) {
                if (scheduledPatient.getScheduleTime() != null) {
                    hasScheduleTime = true;
                    try {
                        Date myTime = new Date(scheduledPatient.getScheduleTime());
                        // Locale.ENGLISH keeps the AM/PM marker and digits in English whatever the
                        // app language is; the same locale is used for the dates below.
                        DateFormat timeFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                        String scheduleTimeStr = timeFormatter.format(myTime);
                        binding.timeText.setText(scheduleTimeStr);

                        scheduleTime = scheduledPatient.getScheduleTime();
                        Date dateStart = new Date(scheduledPatient.getStartDate());
                        Date dateEnd = new Date(scheduledPatient.getEndDate());

                        startDate = scheduledPatient.getStartDate();
                        endDate = scheduledPatient.getEndDate();
                        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                        String startDateStr = formatter.format(dateStart);
                        String endDateStr = formatter.format(dateEnd);
                        binding.dateRangeText.setText(startDateStr + "-" + endDateStr);
                    } catch (Exception e) {
                        // Any formatting or unboxing failure, such as a null start or end date, is
                        // rethrown unchecked and crashes the callback.
                        throw new RuntimeException(e);
                    }

                }


                binding.scheduleDetails.setVisibility(View.VISIBLE);
                binding.scheduleActions.setVisibility(View.VISIBLE);
                binding.cancelContainer.setVisibility(View.VISIBLE);
                binding.actionButton.setText(ResourceIdsGroupL.activeScheduleButtonText);
            } else {
                // For any other status the old values are cleared to 0, so onSaveClick demands a
                // fresh range and time before a new schedule can be saved. The labels go back to
                // their prompt texts.
                startDate = 0;
                endDate = 0;
                scheduleTime = 0;
                hasScheduleTime = false;

                binding.scheduleDetails.setVisibility(View.GONE);
                binding.scheduleActions.setVisibility(View.GONE);
                binding.cancelContainer.setVisibility(View.GONE);
                binding.actionButton.setText(ResourceIdsGroupL.newScheduleButtonText);
                binding.dateRangeText.setText(getString(ResourceIdsGroupL.selectDateRangeTitle));
                binding.timeText.setText(getString(ResourceIdsGroupL.selectTimeHint));
            }
        }
    }


    /**
     * When isSilent is true, a non-zero JSON code or a non-auth HTTP error produces no dialog. A
     * transport failure in onFailure still shows one either way.
     */
    private void fetchScheduledPatients(boolean isSilent) {
        final String bearerToken = ApiUtils.bearerHeader(hostActivity.getSession().getAccessToken());
        apiService.getTBScheduledPatients(bearerToken, buildCivilIdParams()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    binding.loadingView.hide();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    final String responseString = ((ResponseBody) (response.body())).string();
                                    final JSONObject jsonObject = new JSONObject(responseString);
                                    // On code 0 the same body string is parsed a second time with
                                    // Gson into the typed response list for showScheduledPatient.
                                    if (jsonObject.getInt("code") == 0) {

                                        final Gson gson = new Gson();
                                        final ApiTBScheduledPatientsList responseObj = gson.fromJson(responseString, ApiTBScheduledPatientsList.class);
                                        gson.toJson(responseObj);

                                        showScheduledPatient(responseObj);
                                    } else {
                                        if (!isSilent) {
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
                        if (!isSilent) {
                            BottomSheetDialogs.Companion.showStringDialog(context);
                        }
                    }


                }
                binding.loadingView.hide();
            }
        });
    }

    /**
     * Mirrors saveSchedule, but the loader is hidden as soon as a reply arrives, before the
     * response is inspected.
     */
    private void cancelSchedule() {
        binding.loadingView.show();
        final String bearerToken = ApiUtils.bearerHeader(hostActivity.getSession().getAccessToken());
        apiService.saveTbSchedule(bearerToken, buildCancelParams(civilId)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null && isAdded()) {
                    binding.loadingView.hide();
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (context != null && isAdded()) {
                    binding.loadingView.hide();
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    final String responseString = ((ResponseBody) (response.body())).string();
                                    final JSONObject jsonObject = new JSONObject(responseString);

                                    // Success shows the server's message and leaves the screen,
                                    // exactly as after saving; failure reuses the save-failed
                                    // text.
                                    if (jsonObject.getInt("code") == 0) {
                                        String message = jsonObject.getString("message");
                                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
                                        getParentFragmentManager().popBackStack();
                                    } else {
                                        Toast.makeText(requireContext(), context.getResources().getString(ResourceIdsGroupL.scheduleSaveFailed), Toast.LENGTH_LONG).show();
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

                }
            }
        });
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * The positive button of the confirmation dialog is the only path that calls cancelSchedule.
     */
    private void confirmCancel(DialogInterface dialogInterface, int which) {
        cancelSchedule();
    }

    private void showCancelDialog() {

        if (context != null) {
            AlertDialog.Builder dialogBuilder;
            // The dialog theme follows AppUtils.isDarkMode, choosing between the device default
            // dark and light themes.
            if (AppUtils.isDarkMode(context)) {
                dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            } else {
                dialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            }
            final String dialogMessage = context.getResources().getString(ResourceIdsGroupL.cancelScheduleConfirmation);

            dialogBuilder.setTitle("");
            dialogBuilder.setMessage(dialogMessage);
            // Not cancelable, so back presses and outside taps do nothing and the user must choose
            // one of the two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(ResourceIdsGroupL.dialogNegativeText, (dialogInterface, which) -> dismissDialog(dialogInterface, which));
            dialogBuilder.setPositiveButton(ResourceIdsGroupL.dialogPositiveText, (dialogInterface, which) -> confirmCancel(dialogInterface, which));

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            // The buttons and message view can be looked up only after show(), which is why their
            // color and text appearance are set here and not on the builder.
            TextView negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(context, ColorIds.dialogButtonText));
            negativeButton.setTextAppearance(context, ResourceIdsGroupM.dialogButtonAppearance);
            TextView positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(context, ColorIds.dialogButtonText));
            positiveButton.setTextAppearance(context, ResourceIdsGroupM.dialogButtonAppearance);

            TextView dialogMessageTV = dialog.findViewById(android.R.id.message);
            dialogMessageTV.setTextAppearance(context, ResourceIdsGroupM.dialogMessageAppearance);
            dialogMessageTV.setTextColor(ContextCompat.getColor(context, ColorIds.dialogMessageText));
        }


    }

    /**
     * The dialog gets the civil ID as text and the name in the selected language, taken from
     * patientData. It is shown in the child fragment manager, so it belongs to this fragment.
     */
    private void showFeedbackHistory() {
        String patientName = "";
        if (AppUtils.getSelectedLanguage(requireContext()).equals("en")) {
            patientName = patientData.getFullname();
        } else {
            patientName = patientData.getFullnameNls();
        }
        TBFeedbackHistoryFragment.newInstance("" + civilId, patientName).show(getChildFragmentManager(), TBFeedbackHistoryFragment.class.getSimpleName());
    }
}
