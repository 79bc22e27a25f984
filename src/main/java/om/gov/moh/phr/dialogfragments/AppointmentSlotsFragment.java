/*
 * Shows a full-height bottom sheet with a month calendar and a list of appointment slots, and
 * passes a chosen slot to a save dialog. The start date from the arguments sets the calendar's
 * minimum and first month. initDates and onMonthChanged turn a month into an epoch-second range
 * and call fetchSlots, which sends it with the session token and stores the returned slots. The
 * slot days go to a DayHighlightDecorator, and applyDateFilter narrows the stored list to the
 * selected day for showSlots. Choosing a slot opens SaveAppointmentDialogFragment, and its cancel
 * callback leads to a success dialog whose button reports the booking to the host.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AppResourceIds;
import app.resources.ArrayRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SlotAdapter2;

import app.network.ApiUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wang.avi.AVLoadingIndicatorView;

import config.AppConstants;

import design.DesignIds;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DayHighlightDecorator;
import app.util.DividerDecoration;
import app.util.EmptyDateDecorator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calendarformat.MonthTitleFormatter;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiSlotsHolder;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link BottomSheetDialogFragment} subclass.
 * Use the {@link AppointmentSlotsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppointmentSlotsFragment extends BottomSheetDialogFragment implements ItemActionListener {
    private String clinicId;
    private String estCode;
    /**
     * Taken from the last successful slots response and passed to the save dialog; it stays 0
     * until a response with code 0 arrives.
     */
    private long patientId;
    private long divisionCode;
    private long dateMillis;
    private String estName;
    private String clinicName;
    private String departmentName;
    /**
     * Set together with selectedRunId by onItemSelected just before showSaveDialog reads both.
     */
    private long selectedSlotTime;
    /**
     * fromTime and toTime are epoch seconds: midnight, in the device time zone, at the start and
     * at the last day of the requested range.
     */
    private long fromTime;
    private long toTime;
    private String selectedRunId;
    private MaterialCalendarView calendarView;
    private View rootView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Kept from onAttach; the network callbacks check it before touching views.
     */
    private Context context;
    private ApiService apiService;

    NavigationHost slotListener;
    private RecyclerView slotsList;
    private FragmentNavigator sessionHost;
    /**
     * Full slot list of the last month fetched; applyDateFilter reads it on each day selection and
     * it is replaced only by a response with code 0.
     */
    private ArrayList slots;

    /**
     * Casts context to Activity, so the host must be an Activity; returns the display height in
     * pixels.
     */
    private int screenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * getYear, getMonth and getDay format dateMillis with the device's default time zone, so a
     * start time near midnight can land on a different calendar day than in UTC.
     */
    public int getYear() {
        String yearString = (String) DateFormat.format("yyyy", dateMillis);
        return Integer.parseInt(yearString);
    }

    public int getMonth() {
        String monthString = (String) DateFormat.format("MM", dateMillis);
        return Integer.parseInt(monthString);
    }

    /**
     * Returns 1 whatever dateMillis holds, so both the minimum date and the first selected date
     * are the first day of the start month.
     */
    public int getDay() {
        String dayString = (String) DateFormat.format("dd", dateMillis);
        // The calendar always starts at the first day of the month
        return Integer.parseInt("01");
    }

    public AppointmentSlotsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clinicId       Clinic id.
     * @param estCode        Institution code.
     * @param date           Start Date in milliseconds.
     * @param estName        Institution name, passed on to the save dialog.
     * @param clinicName     Clinic name, passed on to the save dialog.
     * @param departmentName Department name, passed on to the save dialog.
     * @param divisionCode   Division code passed on to the save dialog.
     * @return A new instance of fragment AppointmentSlotsFragment.
     */
    private static final String ARG_CLINIC_ID = "param1";
    private static final String ARG_EST_CODE = "param2";
    private static final String ARG_DATE = "param3";
    private static final String ARG_EST_NAME = "param4";
    private static final String ARG_CLINIC_NAME = "param5";
    private static final String ARG_DEPARTMENT_NAME = "param6";
    private static final String ARG_DIVISION_CODE = "param7";

    /**
     * All values go into the arguments bundle, which the fragment manager keeps across recreation;
     * onCreate reads them back, parsing date as a millisecond count.
     */
    public static AppointmentSlotsFragment newInstance(String clinicId, String estCode, String date, String estName, String clinicName, String departmentName, long divisionCode) {
        AppointmentSlotsFragment fragment = new AppointmentSlotsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLINIC_ID, clinicId);
        args.putString(ARG_EST_CODE, estCode);
        args.putString(ARG_DATE, date);
        args.putString(ARG_EST_NAME, estName);
        args.putString(ARG_CLINIC_NAME, clinicName);
        args.putString(ARG_DEPARTMENT_NAME, departmentName);
        args.putLong(ARG_DIVISION_CODE, divisionCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException unless the host implements FragmentNavigator and
        // NavigationHost.
        sessionHost = (FragmentNavigator) context;
        slotListener = (NavigationHost) context;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Empties the bundle after super has written to it, so nothing saved there is handed back
        // on recreation; the arguments bundle is kept apart and still holds the inputs.
        savedInstanceState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clinicId = getArguments().getString(ARG_CLINIC_ID);
            estCode = getArguments().getString(ARG_EST_CODE);
            // ARG_DATE must hold a decimal millisecond string; null or non-numeric text throws
            // NumberFormatException.
            dateMillis = Long.parseLong(getArguments().getString(ARG_DATE));
            estName = getArguments().getString(ARG_EST_NAME);
            clinicName = getArguments().getString(ARG_CLINIC_NAME);
            departmentName = getArguments().getString(ARG_DEPARTMENT_NAME);
            divisionCode = getArguments().getLong(ARG_DIVISION_CODE);
        }

        // getDialog() is usually still null this early; onCreateDialog sets the same animation on
        // each dialog it builds.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        // The sheet can only be resized once it is shown, so expandBottomSheet is deferred to the
        // show listener.
        dialog.setOnShowListener(this::onDialogShow);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentAppointmentSlots, container, false);
            setupViews();
            initDates();
        } else {
            // A view can have only one parent, and returning one still attached to an old
            // container would throw when it is added again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews() {
        TextView title = rootView.findViewById(AppResourceIds.titleText);
        title.setText(context.getResources().getString(StringRes.slotsTitle));

        ImageButton closeButton = rootView.findViewById(AppResourceIds.closeButton);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Creates the Retrofit service used by fetchSlots; it must exist before initDates starts
        // the first request.
        apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService.class);
        calendarView = rootView.findViewById(AppResourceIds.calendarView);
        calendarView.setTitleFormatter(new MonthTitleFormatter(getResources().getTextArray(ArrayRes.calendarMonths)));
        calendarView.getLeftArrow().setColorFilter(context.getResources().getColor(ColorRes.calendarArrow), PorterDuff.Mode.SRC_IN);
        calendarView.getRightArrow().setColorFilter(context.getResources().getColor(ColorRes.calendarArrow), PorterDuff.Mode.SRC_IN);
        slotsList = rootView.findViewById(AppResourceIds.slotsRecyclerView);
        loadingIndicator = rootView.findViewById(AppResourceIds.loadingIndicator);
        // Starts hidden; fetchSlots shows it and each response path hides it.
        loadingIndicator.smoothToHide();
        // Minimum date is the first day of the start month, so earlier days and months cannot be
        // chosen.
        calendarView.state()
                .edit()
                .setFirstDayOfWeek(DayOfWeek.SUNDAY)
                .setMinimumDate(LocalDate.of(getYear(), getMonth(), getDay()))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        // Both listeners are set after the state commit.
        calendarView.setOnMonthChangedListener(this::onMonthChanged);
        calendarView.setOnDateChangedListener(this::onDateChanged);

    }

    private void onDialogShow(DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        expandBottomSheet(bottomSheetDialog);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void initDates() {
        final LocalDate today = LocalDate.of(getYear(), getMonth(), getDay());
        calendarView.setSelectedDate(today);
        calendarView.setCurrentDate(today);

        ZoneId timezone = ZoneId.systemDefault();
        // Example: for a start month of February in a leap year, month length is 29, so toTime is
        // midnight at the start of the 29th, not its end.
        fromTime = today.atStartOfDay(timezone).toEpochSecond();
        toTime = today.withDayOfMonth(today.getMonth().length(today.isLeapYear()))
                .atStartOfDay(timezone).toEpochSecond();
        fetchSlots();
    }

    private void fetchSlots() {
        // The EmptyDateDecorator is added on every fetch, before the answer arrives.
        loadingIndicator.show();
        calendarView.addDecorator(new EmptyDateDecorator());
        // Without an active session, no request is sent; an info dialog is shown and the indicator
        // is hidden.
        if (sessionHost.hasActiveSession()) {
            final String bearerToken = ApiUtils.bearerHeader(sessionHost.getAccessToken().getToken());
            Call<ResponseBody> slotsRequest = apiService.getSlots(bearerToken, buildSlotParams());
            slotsRequest.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, retrofit2.Response response) {
                    // The answer can arrive after the fragment left its activity; isAdded() skips
                    // all UI work then.
                    if (context != null && isAdded()) {
                        if (response.isSuccessful()) {

                            // Other 2xx codes skip parsing but still reach the indicator hide
                            // below.
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String result = ((ResponseBody) response.body()).string();
                                        JSONObject resultJson = new JSONObject(result);
                                        // The body's own "code" field picks the case: 0 means
                                        // slots were returned, 4 resets the calendar and list, any
                                        // other value shows an error dialog.
                                        if (resultJson.getInt("code") == 0) {
                                            Gson gson = new Gson();
                                            ApiSlotsHolder rootObject = gson.fromJson(result, ApiSlotsHolder.class);
                                            patientId = rootObject.getResult().getPatientId();
                                            ArrayList dates = new ArrayList<CalendarDay>();

                                            // Collects each distinct year, month and day among the
                                            // slots, so several slots on one day give one
                                            // highlighted date.
                                            for (int i = 0; i < rootObject.getResult().getSlotsArrayList().size(); i++) {
                                                CalendarDay day = CalendarDay.from(
                                                        rootObject.getResult().getSlotsArrayList().get(i).getAppointmentYear(),
                                                        rootObject.getResult().getSlotsArrayList().get(i).getAppointmentMonth(),
                                                        rootObject.getResult().getSlotsArrayList().get(i).getAppointmentDay());
                                                if (!dates.contains(day))
                                                    dates.add(day);
                                            }
                                            // The first slot's timestamp is read as milliseconds;
                                            // integer division by 86,400,000 gives whole days
                                            // since the epoch in UTC, which becomes the selected
                                            // date.
                                            calendarView.setSelectedDate(org.threeten.bp.LocalDate.ofEpochDay(rootObject.getResult().getSlotsArrayList().get(0).getAppTimeStamp() / (24 * 60 * 60 * 1000)));
                                            calendarView.addDecorator(new DayHighlightDecorator(dates, context));
                                            slots = rootObject.getResult().getSlotsArrayList();
                                            if (calendarView.getSelectedDate() != null) {
                                                // Filters the new list to the selected day so the
                                                // list matches the highlighted selection at once.
                                                AppointmentSlotsFragment.this.applyDateFilter(calendarView.getSelectedDate().getDate());
                                            }
                                        } else if (resultJson.getInt("code") == 4) {
                                            // removeDecorators also drops the EmptyDateDecorator
                                            // added at the start of fetchSlots, so it is added
                                            // back with an empty highlight list.
                                            calendarView.removeDecorators();
                                            // slots is not cleared here, but passing null still
                                            // empties the list.
                                            applyDateFilter(null);
                                            ArrayList<CalendarDay> dates = new ArrayList<>();
                                            calendarView.addDecorator(new EmptyDateDecorator());
                                            calendarView.addDecorator(new DayHighlightDecorator(dates, context));
                                        } else {

                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }


                                    }
                                } catch (IOException | JSONException e) {
                                    // A body that cannot be read or parsed is only logged; no
                                    // dialog is shown, but the indicator is still hidden below.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // On 401 or 403 the user is logged out, and the error dialog is shown
                            // too.
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);

                        }
                        loadingIndicator.hide();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (context != null && isAdded()) {
                        // Covers network failures before any HTTP response, with a separate
                        // dialog.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(
                    context,
                    context.getResources().getString(StringRes.infoDialogTitle),
                    context.getResources().getString(StringRes.infoDialogMessage),
                    context.getResources().getString(StringRes.infoDialogButton),
                    DrawableRes.infoDialogIcon);
            loadingIndicator.hide();
        }

    }

    /**
     * estCode and the user's civil id must be numeric strings; Long.parseLong throws
     * NumberFormatException otherwise. fromDate and toDate are in epoch seconds.
     */
    private Map buildSlotParams() {
        HashMap params = new HashMap();
        params.put("estCode", Long.parseLong(estCode));
        params.put("clinicId", clinicId);
        params.put("fromDate", fromTime);
        params.put("toDate", toTime);
        params.put("civilId", Long.parseLong(this.sessionHost.getUserData().getCivilId()));
        return params;
    }

    private void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        // Clears the old month's list at once, before the new request returns.
        slotsList.setAdapter(null);
        LocalDate today = date.getDate();
        ZoneId timezone = ZoneId.systemDefault();
        // The range runs from the given day to the start of its month's last day; when the
        // calendar passes the first of the month, the range spans the whole month.
        fromTime = today.atStartOfDay(timezone).toEpochSecond();
        toTime = today.withDayOfMonth(today.getMonth().length(today.isLeapYear())).atStartOfDay(timezone).toEpochSecond();
        fetchSlots();

    }

    private void onDateChanged(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        applyDateFilter(date.getDate());
    }

    private void applyDateFilter(LocalDate date) {
        // A null date, a missing list or an empty list all leave the slot list empty.
        if (date == null || slots == null || slots.size() <= 0) {
            slotsList.setAdapter(null);
        } else {
            ArrayList filtered = new ArrayList<ApiSlotsHolder.Slot>();
            for (int i = 0; i < slots.size(); i++) {

                // Keeps slots whose appointment year, month and day all equal the chosen date;
                // each difference must be zero.
                if (((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentYear() - date.getYear() == 0 &&
                        ((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentMonth() - date.getMonthValue() == 0 &&
                        ((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentDay() - date.getDayOfMonth() == 0
                ) {
                    filtered.add(slots.get(i));
                }
            }
            showSlots(filtered);
        }
    }

    private void showSlots(ArrayList filtered) {
        // A new adapter and layout manager are made on every call; only the divider is added once,
        // since item decorations add up and would draw several dividers.
        slotsList.setAdapter(null);
        SlotAdapter2 slotAdapter = new SlotAdapter2(this, filtered);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        slotsList.setLayoutManager(layoutManager);
        Drawable divider = ContextCompat.getDrawable(context, DrawableRes.slotDivider);
        if (slotsList.getItemDecorationCount() == 0) {
            slotsList.addItemDecoration(new DividerDecoration(divider));
        }
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        slotsList.setItemAnimator(itemAnimator);
        slotsList.setAdapter(slotAdapter);
    }

    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(DesignIds.bottomSheet);
        if (bottomSheet != null) {
            // Height is set to the full display height in pixels, the sheet starts expanded, and
            // setHideable(false) keeps swipe-down from hiding it.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = screenHeight();
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    @Override
    public void onItemSelected(Object slotTime, String runId, int position) {
        // A position of -1 is ignored. Otherwise slotTime must be a Long, because it is cast and
        // unboxed to long.
        if (position != -1) {
            selectedSlotTime = (long) slotTime;
            selectedRunId = runId;
            showSaveDialog();
        }
    }

    @Override
    public void onItemClicked(Object obj, String label) {

    }


    // Method to show the save dialog fragment
    private void showSaveDialog() {
        // Create a new instance of the SaveAppointmentDialogFragment
        SaveAppointmentDialogFragment dialogFragment = SaveAppointmentDialogFragment.newInstance(
                estCode,
                clinicId,
                patientId,
                selectedRunId,
                selectedSlotTime,
                estName,
                clinicName,
                departmentName,
                divisionCode

        );
        // onRetry only closes the save dialog, while onCancel also opens the success dialog;
        // onResult and onOptionSelected do nothing here.
        dialogFragment.setDialogFragmentListener(new DialogFragmentInterface() {
            @Override
            public void onRetry() {
                dialogFragment.dismiss(); // Close the current dialog
            }

            @Override
            public void onCancel() {
                // Calls the onRetry above to dismiss the save dialog before the success dialog is
                // built.
                onRetry(); // Close the current dialog
                Dialog successDialog = new Dialog(context, StyleRes.successDialogTheme);
                successDialog.setContentView(LayoutRes.successDialog);
                ConstraintLayout yesButton = successDialog.findViewById(AppResourceIds.confirmButton);
                TextView message = successDialog.findViewById(AppResourceIds.messageText);
                message.setText(context.getResources().getString(StringRes.saveSuccessMessage));
                yesButton.setOnClickListener(v -> confirm(successDialog, v));
                // Dismissing it by back press or outside touch skips confirm, so the host is not
                // told about the booking.
                successDialog.setCancelable(true);
                successDialog.setCanceledOnTouchOutside(true);
                successDialog.show();
            }

            @Override
            public void onResult(String result) {
            }

            @Override
            public void onOptionSelected(int option) {
            }
        });
        // Show the save dialog fragment
        dialogFragment.show(getChildFragmentManager(), SaveAppointmentDialogFragment.class.getSimpleName());
    }

    private void confirm(Dialog successDialog, View v) {
        // Tells the host about the booking first, then sets the global update flag, then ends the
        // booking flow; the host's finish handler can therefore read the flag.
        slotListener.onAppointmentBooked();
        successDialog.dismiss();
        AppConstants.appointmentsUpdated = true;
        slotListener.onBookingFlowFinished();
    }

}
