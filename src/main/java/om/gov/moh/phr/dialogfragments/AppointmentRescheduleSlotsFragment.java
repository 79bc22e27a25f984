/*
 * Runs a bottom sheet where the user picks a new slot for an existing appointment. On first view
 * creation it builds the views, sets the calendar to the appointment's day and requests slots from
 * that day to the end of its month. Each month change requests a new range. A successful response
 * marks the days that have slots, selects the first slot's day and lists that day's slots. Tapping
 * a day filters the cached list. Picking a slot stores its time and run id and opens the save
 * dialog, whose cancel path shows a message and asks the host to refresh appointments.
 */
package om.gov.moh.phr.dialogfragments;

import app.adapters.SlotAdapter2;
import app.network.ApiUtils;
import app.resources.AppResourceIds;
import app.resources.ArrayRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.StyleRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DayHighlightDecorator;
import app.util.DividerDecoration;
import app.util.EmptyDateDecorator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wang.avi.AVLoadingIndicatorView;

import design.DesignIds;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import config.AppConstants;

import calendarformat.MonthTitleFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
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

public class AppointmentRescheduleSlotsFragment
        extends BottomSheetDialogFragment
        implements ItemActionListener {


    private AVLoadingIndicatorView loadingIndicator;

    private MaterialCalendarView calendarView;

    /**
     * Raw list of ApiSlotsHolder.Slot items from the last non-empty response. It stays null until
     * one arrives, and filterSlotsByDate casts each element.
     */
    private ArrayList slots;

    private RecyclerView slotsList;

    private Context context;

    /**
     * Supplies the logged-in state, access token and civil id used for the slot request.
     */
    private FragmentNavigator host;

    /**
     * Used only to ask the host to refresh appointments after the save dialog's cancel path.
     */
    private NavigationHost callback;

    private ApiService apiService;

    private View rootView;

    /**
     * Set in onCreate from the arguments. It supplies the establishment code and reservation id
     * for the request and is passed on to the save dialog.
     */
    private ApiAppointmentsListHolder.Appointments appointment;

    /**
     * Millisecond timestamp of the current appointment. getDay, getMonth and getYear split it to
     * place the calendar's starting date.
     */
    private long appointmentTimestamp;

    /**
     * Set by onItemSelected just before showSaveDialog reads it.
     */
    private long selectedSlotTime;

    private String selectedRunId;

    /**
     * Range bounds in epoch seconds, sent as fromDate and toDate. initCalendar and onMonthChanged
     * overwrite them before each loadSlots.
     */
    private long fromDate;

    private long toDate;

    /**
     * Taken from the response on each non-empty load.
     */
    private long patientId;


    /**
     * Stores the appointment as Serializable and the timestamp as a long, under the keys onCreate
     * reads back.
     */
    public static AppointmentRescheduleSlotsFragment newInstance(ApiAppointmentsListHolder.Appointments appointment,
                                                                 long appointmentTimestamp) {

        AppointmentRescheduleSlotsFragment fragment = new AppointmentRescheduleSlotsFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", appointment);
        args.putLong("param2", appointmentTimestamp);


        fragment.setArguments(args);

        return fragment;

    }


    /**
     * Makes the sheet as tall as the screen, opens it fully expanded and stops it being swiped
     * away. It runs from the show listener because the sheet's frame is not attached before the
     * dialog is shown.
     */
    private void configureBottomSheet(BottomSheetDialog bottomSheetDialog){

        FrameLayout bottomSheet = bottomSheetDialog
                .findViewById(DesignIds.design_bottom_sheet);

        if (bottomSheet != null) {

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);


            ViewGroup.LayoutParams lp = bottomSheet.getLayoutParams();

            int windowHeight = getScreenHeight();

            if (lp != null) {

                lp.height = windowHeight;

            }

            // If the sheet has no layout params this passes null back, and the height change is
            // skipped.
            bottomSheet.setLayoutParams(lp);

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior.setHideable(false);

        }

    }


    /**
     * Rebuilds the list for one day's slots. This fragment is passed as the item listener, so taps
     * arrive in onItemSelected.
     */
    private void showSlots(ArrayList slotsArray) {

        slotsList.setAdapter(null);

        SlotAdapter2 adapter =
                new SlotAdapter2(this, slotsArray);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        slotsList.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration dividerItemDecoration = new DividerDecoration
                (androidx.core.content.ContextCompat.getDrawable(context, DrawableRes.dashed_line));
        // Removes earlier dividers first. Without this, each call would stack another divider on
        // the list.
        while (slotsList.getItemDecorationCount() > 0) {
            slotsList.removeItemDecorationAt(0);
        }
        slotsList.addItemDecoration(dividerItemDecoration);

        slotsList.setItemAnimator(new DefaultItemAnimator());

        slotsList.setAdapter(adapter);

    }


    private void setupViews() {

        ((TextView)rootView.findViewById(AppResourceIds.tv_title)).
                setText(context.getResources().getString(StringRes.select_appointment_title));


        ImageButton btnClose = rootView.findViewById(AppResourceIds.btn_close);
        btnClose.setOnClickListener(this::onCloseClicked);


        // The service must exist before initCalendar calls loadSlots, which is why onCreateView
        // calls setupViews first.
        apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);


        calendarView = rootView.findViewById(AppResourceIds.calendarView);
        loadingIndicator = rootView.findViewById(AppResourceIds.loading_view);
        // The indicator starts hidden, and loadSlots shows it for each request.
        loadingIndicator.smoothToHide();
        calendarView.setTitleFormatter(new MonthTitleFormatter(getResources()
                .getTextArray(ArrayRes.custom_months)));
        calendarView.getLeftArrow().setColorFilter(
                context.getResources().getColor(ColorRes.primary_dark_material_dark),
                PorterDuff.Mode.SRC_IN);
        calendarView.getRightArrow().setColorFilter(
                context.getResources().getColor(ColorRes.primary_dark_material_dark),
                PorterDuff.Mode.SRC_IN);

        slotsList = rootView.findViewById(AppResourceIds.slots_list);

        // A month change fetches new slots from the server. A date change below only filters slots
        // already loaded.
        calendarView.setOnMonthChangedListener(this::onMonthChanged);

        calendarView.setOnDateChangedListener(this::onDateSelected);

    }


    private void showSaveDialog(){


        // The chosen slot time and run id are copied into the save dialog when it is created.
        // Later selections open a new dialog.
        SaveAppointmentDialogFragment saveAppointmentDialogFragment =
                SaveAppointmentDialogFragment.newRescheduleInstance(appointment, selectedSlotTime, selectedRunId);

        saveAppointmentDialogFragment.setDialogFragmentListener(new DialogFragmentInterface() {
            @Override
            public void onResult(String msg) {

            }

            @Override
            public void onOptionSelected(int itemId) {

            }

            @Override
            public void onRetry() {

                // Retry only closes the save dialog, leaving this sheet open so another slot can
                // be picked.
                saveAppointmentDialogFragment.dismiss();

            }

            // The save dialog is dismissed first, then the result message is shown. Pressing OK
            // marks appointments for reload and asks the host to refresh them.
            @Override
            public void onCancel() {

                //Display message dialog

                onRetry();

                Dialog dialog = new Dialog(context, StyleRes.dialog_theme);
                // The message dialog uses the fragment's context, so it can stay showing after the
                // save dialog is dismissed.
                dialog.setContentView(LayoutRes.dialog_single_button);

                ConstraintLayout lytOk = dialog.findViewById(AppResourceIds.btn_ok_single);


                TextView txtMessage = dialog.findViewById(AppResourceIds.tv_message);
                txtMessage.setText(context.getResources().getString(StringRes.save_schedule_failed_message));


                lytOk.setOnClickListener(v -> {


                    dialog.dismiss();

                    AppConstants.reloadRequired = true;

                    callback.refreshAppointments();

                });


                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

            }
        });

        saveAppointmentDialogFragment.show(getChildFragmentManager(), SaveAppointmentDialogFragment.class.getSimpleName());

    }


    /**
     * Runs when a load returns no usable slots. It clears all day markings and the list, then adds
     * decorators with an empty day list, so no day is highlighted.
     */
    private void resetCalendar(){

        calendarView.removeDecorators();

        filterSlotsByDate(null);

        final ArrayList<CalendarDay> dates = new ArrayList<>();

        calendarView.addDecorator(new EmptyDateDecorator());

        calendarView.addDecorator(new DayHighlightDecorator(dates, context));

    }


    /**
     * A null date only clears the list. A non-null date needs slots to be loaded, since the loop
     * reads it directly.
     */
    private void filterSlotsByDate(LocalDate date){

        if(date != null) {

            final ArrayList<ApiSlotsHolder.Slot> results = new ArrayList<>();

            for (int i = 0; i < slots.size(); i++) {


                // A slot matches only when year, month and day all match. For example, a slot
                // dated the 14th of the selected month and year is kept, and one on the 15th is
                // dropped.
                if (((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentYear() - date.getYear() == 0 &&
                        ((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentMonth() - date.getMonthValue() == 0 &&
                        ((ApiSlotsHolder.Slot) slots.get(i)).getAppointmentDay() - date.getDayOfMonth() == 0) {

                    results.add((ApiSlotsHolder.Slot) slots.get(i));
                }
            }

            showSlots(results);

        }else{

            slotsList.setAdapter(null);

        }

    }


    /**
     * Builds the request body. The establishment code, reservation id and civil id are parsed to
     * long, so any non-numeric value throws NumberFormatException here. The dates are sent as
     * epoch seconds.
     */
    private Map buildRescheduleParams(){

        Map params = new HashMap();

        params.put("estCode", Long.parseLong(appointment.getEstCode()));
        params.put("reservationId", Long.parseLong(appointment.getReservationId()));
        params.put("fromDate", fromDate);
        params.put("toDate", toDate);
        // Uses getCurrentUser for the civil id, while loadSlots reads the token from
        // getLoggedInUser.
        params.put("civilId", Long.parseLong(host.getCurrentUser().getCivilId()));

        return  params;

    }


    private void loadSlots() {

        loadingIndicator.show();

        // Marks days as empty while the request is pending. On success the slot days are
        // highlighted over this marking.
        calendarView.addDecorator(new EmptyDateDecorator());


        // Without a login no request is sent. The user sees an info dialog and the indicator is
        // hidden straight away.
        if (host.isLoggedIn()) {

            String bearerToken = host.getLoggedInUser().getAccessToken();

            String authToken = ApiUtils.bearerHeader(bearerToken);

            apiService.getRescheduleSlots(authToken, buildRescheduleParams()).enqueue(new Callback() {

                @Override

                public void onResponse(Call call, Response response) {

                    // Skips all UI work if the fragment was detached while the request was in
                    // flight, because views and dialogs need an attached context.
                    if (context != null && isAdded()) {

                        if (response.isSuccessful()) {

                            if (response.code() == 200) {

                                try {

                                    if (response.body() != null) {

                                        // The body is read once as a string and parsed twice: once
                                        // as a JSONObject to check the code, and again with Gson
                                        // into ApiSlotsHolder.
                                        String result = ((ResponseBody) response.body()).string();

                                        JSONObject jsonObject = new JSONObject(result);

                                        // A code of 0 means success. Code 4 resets the calendar
                                        // with no error shown, and any other code shows the error
                                        // dialog.
                                        if (jsonObject.getInt("code") == 0) {
                                            //success

                                            Gson gson = new Gson();

                                            ApiSlotsHolder apiSlotsHolder = gson.fromJson(result, ApiSlotsHolder.class);

                                            if (apiSlotsHolder != null) {
                                                if (apiSlotsHolder.getResult() != null) {


                                                    if (apiSlotsHolder.getResult().getSlotsArrayList() != null &&
                                                            apiSlotsHolder.getResult().getSlotsArrayList().size() > 0) {

                                                        patientId = apiSlotsHolder.getResult().getPatientId();

                                                        final ArrayList<CalendarDay> dates = new ArrayList<>();


                                                        // Collects each distinct day that has at least one
                                                        // slot. The contains check drops duplicates, so
                                                        // three slots on one day give a single CalendarDay.
                                                        for (int i = 0; i < apiSlotsHolder.getResult().getSlotsArrayList().size(); i++) {

                                                            CalendarDay day = CalendarDay.from(
                                                                    apiSlotsHolder.getResult().getSlotsArrayList().get(i).getAppointmentYear(),
                                                                    apiSlotsHolder.getResult().getSlotsArrayList().get(i).getAppointmentMonth(),
                                                                    apiSlotsHolder.getResult().getSlotsArrayList().get(i).getAppointmentDay());


                                                            if (!dates.contains(day)) {
                                                                dates.add(day);
                                                            }

                                                        }


                                                        // Selects the first slot's day by integer division
                                                        // of its millisecond timestamp into whole days since
                                                        // the epoch. For example, 1,641,600,000,000 /
                                                        // 86,400,000 gives epoch day 19000. This counts UTC
                                                        // days, not the device's time zone.
                                                        calendarView.setSelectedDate(LocalDate.ofEpochDay(apiSlotsHolder.getResult().
                                                                getSlotsArrayList().get(0).getAppTimeStamp() / 86400000L));


                                                        calendarView.addDecorator(new DayHighlightDecorator(dates, context));


                                                        // Slots are cached after the decorators are added,
                                                        // and before filtering, because filterSlotsByDate
                                                        // reads this field.
                                                        slots = apiSlotsHolder.getResult().getSlotsArrayList();

                                                        if (calendarView.getSelectedDate() != null) {

                                                            filterSlotsByDate(calendarView.getSelectedDate().getDate());
                                                        }

                                                    } else {

                                                        // An empty or missing slot list leaves the calendar
                                                        // with no highlighted days and no list.
                                                        resetCalendar();

                                                    }

                                                } else {

                                                    resetCalendar();

                                                }

                                            } else {

                                                resetCalendar();

                                            }

                                        } else {

                                            if (jsonObject.getInt("code") == 4) {


                                                resetCalendar();

                                            }
                                            else {


                                                BottomSheetDialogs.Companion.showLayoutDialog(context);

                                            }
                                        }
                                    }
                                } catch (IOException | JSONException e) {

                                    // Parse failures are only logged. Execution still reaches the
                                    // line that hides the indicator below.
                                    e.printStackTrace();



                                }
                            }
                        } else {

                            // A 401 or 403 logs the user out, and the error dialog is still shown
                            // afterwards.
                            if (response.code() == 401 || response.code() == 403){

                                AppUtils.logout(context);

                            }

                            BottomSheetDialogs.Companion.showLayoutDialog(context);

                        }


                        // Hides the indicator for every response that reaches this point while the
                        // fragment is attached, whatever the outcome.
                        loadingIndicator.hide();

                    }
                }

                @Override

                public void onFailure(Call call, Throwable t) {

                    if (context != null && isAdded()) {

                        // Network failures show a generic dialog, and the current calendar and
                        // list are left unchanged.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });

        } else {

            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.phr),
                    context.getResources().getString(StringRes.please_login_phr),
                    context.getResources().getString(StringRes.ok), DrawableRes.ic_info);

            loadingIndicator.hide();

        }
    }


    /**
     * Reads the full display height in pixels from the default display. The context must be an
     * Activity, or the cast throws.
     */
    private int getScreenHeight(){

        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = ((Activity) context).getWindowManager();

        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(displayMetrics);

        return displayMetrics.heightPixels;

    }


    private void initCalendar(){

        // Weeks start on Sunday. The minimum date is the first of the appointment's month, so
        // earlier months cannot be browsed.
        calendarView.state().edit().setFirstDayOfWeek(DayOfWeek.SUNDAY).
                setMinimumDate(LocalDate.of(getYear(), getMonth(), 1)).setCalendarDisplayMode(CalendarMode.MONTHS).commit();

        final LocalDate date = LocalDate.of(getYear(), getMonth(), getDay());

        calendarView.setSelectedDate(date);
        calendarView.setCurrentDate(date);

        ZoneId zoneId = ZoneId.systemDefault();

        // Start of the appointment's day in the device's time zone, in epoch seconds.
        fromDate = date.atStartOfDay(zoneId).toEpochSecond();

        // Start of the last day of that month. For a date on the 10th of a 30-day month, this is
        // midnight starting the 30th. Leap years give February 29 days.
        toDate = date.withDayOfMonth(date.getMonth().length(date.isLeapYear())).atStartOfDay(zoneId).toEpochSecond();

        loadSlots();

    }



    /*
        EVENT LISTENERS CONTAINER
     */



    //BOTTOM SHEET LISTENER

    private void onDialogShow(DialogInterface dialogInterface){

        // The cast holds because BottomSheetDialogFragment's super.onCreateDialog returns a
        // BottomSheetDialog.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;

        configureBottomSheet(bottomSheetDialog);

    }


    //CLOSE BUTTON LISTENER

    private void onCloseClicked(View view){

        dismiss();

    }



    //CALENDAR MONTH CHANGED LISTENER

    private void onMonthChanged(final MaterialCalendarView widget, final CalendarDay day){

        // Clears the old month's list at once, before the new request returns.
        slotsList.setAdapter(null);

        LocalDate date = day.getDate();

        ZoneId zoneId = ZoneId.systemDefault();

        // The range starts at the day the calendar reports for the new month and ends at the start
        // of that month's last day.
        fromDate = date.atStartOfDay(zoneId).toEpochSecond();

        toDate = date.withDayOfMonth(date.getMonth().length(date.isLeapYear())).atStartOfDay(zoneId).toEpochSecond();

        loadSlots();

    }



    //CALENDAR DATE CHANGED LISTENER


    private void onDateSelected(final MaterialCalendarView widget, final CalendarDay day, boolean selected){

        // Filters only the cached slots, without a network call. Every selection change lands
        // here.
        filterSlotsByDate(day.getDate());

    }



    /*   END OF EVENT LISTENERS */



    public int getDay(){

          // Formats the millisecond timestamp in the device's default time zone and parses the
          // two-digit day. For example, "07" gives 7. getMonth and getYear work the same way.
          return Integer.parseInt((String) DateFormat.format("dd", appointmentTimestamp));
    }

    public int getMonth(){

        return Integer.parseInt((String) DateFormat.format("MM", appointmentTimestamp));
    }

    public int getYear(){

        return Integer.parseInt((String) DateFormat.format("yyyy", appointmentTimestamp));
    }



    @Override

    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);


        // Removes everything the superclass wrote, so nothing from this sheet is restored from the
        // saved bundle.
        outState.clear();

    }


    @Nullable

    @Override

    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The bottom sheet is sized in the show listener, because its frame only exists once the
        // dialog is shown.
        dialog.setOnShowListener(this::onDialogShow);

        // Sets the window's enter and exit animation here, where the dialog is known to exist.
        if (dialog.getWindow() != null) dialog.getWindow().getAttributes().windowAnimations = StyleRes.bottom_sheet_animation;

        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is built only once. setupViews and initCalendar, and so the first slot request,
        // run only on the first creation.
        if(rootView == null) {

            rootView = inflater.inflate(LayoutRes.fragment_appointments_reschedule_slots, container, false);

            setupViews();

            initCalendar();


        }else{

            // A cached view may still be attached to its old container. Detaching it lets the new
            // container add it without an exception.
            if(rootView.getParent() != null){

                ((ViewGroup)rootView.getParent()).removeView(rootView);

            }

        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the window animation when a dialog already exists at this point. onCreateDialog
        // sets the same style.
        if(getDialog() != null) getDialog().getWindow().getAttributes().windowAnimations = StyleRes.bottom_sheet_animation;


        if(getArguments() != null){

            // The appointment must be Serializable, since it was stored with putSerializable.
            appointment = (ApiAppointmentsListHolder.Appointments)getArguments().getSerializable("param1");

            appointmentTimestamp = getArguments().getLong("param2");
        }


    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
        // The host activity must implement both FragmentNavigator and NavigationHost, or attaching
        // throws ClassCastException.
        host = (FragmentNavigator) context;
        callback = (NavigationHost) context;


    }

    /*  ITEMS CLICK LISTENER   */

    @Override
    public void onItemSelected(Object slotTime, String runId, int position) {

        // position -1 is ignored. Otherwise slotTime must be a Long, since it is unboxed into
        // selectedSlotTime.
        if(position != -1){

           selectedSlotTime = (long)slotTime;

           // Both values are stored before showSaveDialog runs, because it reads them when
           // building the save dialog.
           selectedRunId = runId;

           showSaveDialog();

        }

    }

    /**
     * Item clicks without a position are not handled by this sheet. Only onItemSelected acts on
     * slot taps.
     */
    @Override
    public void onItemClicked(Object item, String action) {



    }


}
