/*
 * Shows a full-height bottom sheet where the user picks a donation type, then a day on a month
 * calendar, then a time slot at one blood bank, and passes the chosen slot to a save dialog.
 * initViews binds the views and requests the donation types. A good answer adds one tab per type,
 * and the first type's earliest slot date sets selectedDateMillis, which applyDateRange turns into
 * the startMillis/endMillis window for loadDonationSlots. The slot answer marks days on the
 * calendar and keeps the list in slots, which filterSlotsByDate narrows to one day for showSlots.
 * Requests need onAttach to have set context and session first.
 */
package om.gov.moh.phr.dialogfragments;

import res.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SlotAdapter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wang.avi.AVLoadingIndicatorView;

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

import app.network.ApiUtils;

import calendarformat.MonthTitleFormatter;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiDonationSlotsHolder;
import om.gov.moh.phr.apimodels.ApiDonationTypeList;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ItemActionListener so that SlotAdapter rows, built with this fragment as their
 * listener, report a picked slot back through onItemSelected.
 */
public class BloodDonationSlotsFragment extends BottomSheetDialogFragment implements ItemActionListener {

    /**
     * End of the slot request window in epoch milliseconds, set to 23:59 on the last day of the
     * shown month. It is sent with startMillis by createSlotParams.
     */
    private long endMillis;
    private ApiDonationTypeList donationTypeList;
    private String bloodBankId;
    private String title;
    /**
     * Value carried by the picked slot row, read in onItemSelected and handed to the save dialog.
     */
    private long selectedTimestamp;
    private NavigationHost listener;
    /**
     * Replaced by the server list in populateTabs. Tabs are appended in the same order, so a tab
     * position is used directly as an index into this list throughout the class.
     */
    private ArrayList donationTypes = new ArrayList();
    /**
     * Slots from the last answer that had any, for the current type and window; null until such an
     * answer arrives.
     */
    private ArrayList slots;
    private TabLayout tabLayout;
    private View rootView;
    private RecyclerView slotsList;
    /**
     * Forwarded unchanged to the save dialog; onCreate overwrites the initial empty list with
     * whatever the arguments hold under its key.
     */
    private ArrayList savedSlots = new ArrayList();
    /**
     * Epoch milliseconds of the day the calendar opens on; the earliest slot date arrives in
     * seconds, so it is multiplied by 1000 before being stored here.
     */
    private long selectedDateMillis;
    private AVLoadingIndicatorView loadingIndicator;
    private long startMillis;
    private MaterialCalendarView calendarView;
    private CardView calendarCard;

    /**
     * Matches the server description exactly, case and spacing included; two of the keys contain a
     * double space, so the same words with a single space fall to the default text. Null or empty
     * input also gives the default. It reads resources through context, so it only works after
     * onAttach.
     */
    public String localizeDonationType(String desc) {
        if (desc != null && !desc.isEmpty()) {
            switch (desc) {
                case "Whole Blood":
                    return context.getResources().getString(R.string.whole_blood);
                case "Apheresis  Red Cells":
                    return context.getResources().getString(R.string.apheresis_red_cells);
                case "Apheresis Platelets":
                    return context.getResources().getString(R.string.apheresis_platelets);
                case "Apheresis  Fresh Frozen Plasma":
                    return context.getResources().getString(R.string.apheresis_fresh_frozen_plasma);
                default:
                    return context.getResources().getString(R.string.donation_type_default);
            }
        } else {
            return context.getResources().getString(R.string.donation_type_default);
        }
    }

    /**
     * Shows the loading indicator, then asks for the donation types of bloodBankId for the current
     * user. Every branch that runs while the fragment is still added hides the indicator again.
     * tabsHeader is passed through so populateTabs can reveal it.
     */
    private void loadDonationTypes(final LinearLayout tabsHeader) {
        loadingIndicator.show();
        if (session.isNetworkAvailable()) {
            // The bearer header is rebuilt from the session's current access token on every call.
            String token = ApiUtils.bearerHeader(session.getAuthData().getAccessToken());
            apiService.getDonationTypeList(token, createBloodBankParams(bloodBankId)).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // The answer can arrive after the sheet was dismissed; in that case all UI
                    // work is skipped, including hiding the indicator.
                    if (context != null && isAdded()) {
                        if (response.isSuccessful()) {
                            // Only exactly 200 is parsed; any other 2xx code shows no dialog, and
                            // only the indicator is hidden.
                            if (response.code() == 200) {
                                try {

                                    if (response.body() != null) {
                                        // The body can be read only once, so the text is kept and
                                        // used both for the JSONObject check and for Gson.
                                        String result = ((ResponseBody) response.body()).string();
                                        JSONObject jsonObject =
                                                new JSONObject(result);
                                        // The HTTP status alone is not enough; the JSON "code"
                                        // field decides. 0 is parsed as data, 4 shows the no-types
                                        // message, and any other value shows the generic dialog. A
                                        // JSON parse failure also shows the generic dialog.
                                        if (jsonObject.getInt("code") == 0) {
                                            ApiDonationTypeList apiDonationTypeList =
                                                    new Gson().fromJson(result, ApiDonationTypeList.class);
                                            // A missing or empty result list is treated the same
                                            // as code 4 and shows the no-types message.
                                            if (apiDonationTypeList != null && apiDonationTypeList.getResult() != null && apiDonationTypeList.getResult().size() > 0) {
                                                donationTypeList = apiDonationTypeList;
                                                populateTabs(tabsHeader);
                                            } else {
                                                BottomSheetDialogs.Companion.showInfoDialog(context,
                                                        context.getResources().getString(R.string.no_donation_types_title),
                                                        context.getResources().getString(R.string.no_donation_types_message),
                                                        context.getString(R.string.info_dialog_button), R.drawable.ic_info_blue_24dp);
                                            }
                                        } else if (jsonObject.getInt("code") == 4) {
                                            BottomSheetDialogs.Companion.showInfoDialog(context,
                                                    context.getResources().getString(R.string.no_donation_types_title),
                                                    context.getResources().getString(R.string.no_donation_types_message),
                                                    context.getString(R.string.info_dialog_button), R.drawable.ic_info_blue_24dp);
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } else {
                            // On 401 or 403 the user is logged out, and the generic dialog is
                            // shown afterwards as well.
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
                        // Transport failures, where no HTTP answer came back, use a different
                        // dialog than HTTP errors.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });
        } else {
            // Without a network no request is sent, and the indicator is hidden at once.
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(R.string.no_connection_title),
                    context.getResources().getString(R.string.no_connection_message),
                    context.getResources().getString(R.string.info_dialog_button), R.drawable.ic_info_blue_24dp);
            loadingIndicator.hide();
        }
    }

    /**
     * Adds one tab per type in server order and dims the types that have no slot. It centres the
     * header when there are several types. When the first type has a slot date, it opens the
     * calendar on that date and loads its slots.
     */
    private void populateTabs(final LinearLayout tabsHeader) {
        if (donationTypeList.getResult().size() > 0) {
            tabsHeader.setVisibility(View.VISIBLE);
            donationTypes = donationTypeList.getResult();
            for (int i = 0; i < donationTypes.size(); i++) {
                ApiDonationTypeList.DonationType donationType = (ApiDonationTypeList.DonationType) donationTypes.get(i);
                TabLayout.Tab donationTab = createDonationTab(donationType.getDonationTypeId(),
                        localizeDonationType(donationType.getDescription()));
                // Adding the first tab to an empty TabLayout selects it, so the tab listener from
                // initViews already runs for index 0 during this loop; donationTypes is assigned
                // above so that lookup works.
                tabLayout.addTab(donationTab);
                // Types without an available slot are shown dimmed and cannot be selected
                if (donationType.getEarliestSlotDate() < 0) {
                    if (tabLayout.getTabAt(i) != null) {
                        tabLayout.getTabAt(i).view.setAlpha(0.6f);
                        tabLayout.getTabAt(i).view.setEnabled(false);
                        tabLayout.getTabAt(i).view.setClickable(false);
                    }
                }
            }
            // With more than one type, each header child and the header itself are centred
            // horizontally. The cast holds because children of a LinearLayout carry LinearLayout
            // params.
            if (donationTypes.size() > 1) {
                for (int i = 0; i < tabsHeader.getChildCount(); i++) {
                    View view = tabsHeader.getChildAt(i);
                    LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    view.setLayoutParams(params);
                }
                tabsHeader.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // Only the exact value -1 skips opening the calendar here, while the dimming above
            // applies to any negative value.
            if (donationTypeList.getResult()
                    .get(0).getEarliestSlotDate() != -1) {
                // Seconds to milliseconds: an earliest value of 5 becomes 5000.
                selectedDateMillis = donationTypeList.getResult().get(0).getEarliestSlotDate() * 1000;
                applyDateRange();
                setupCalendar();
            }
        }
    }

    /**
     * Type ids 2, 3 and 4 get their own icons; every other id, including unknown ones, gets the
     * whole-blood icon. The long id is narrowed to int before matching.
     */
    private Drawable getTabIcon(long tabId) {
        switch ((int) tabId) {
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.apharesis_fresh_forzen_plasma);
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.apharesis_platelets);
            case 4:
                return ContextCompat.getDrawable(context, R.drawable.apharesis_red_cells);
            default:
                return ContextCompat.getDrawable(context, R.drawable.whole_blood);
        }
    }

    /**
     * Builds a tab with an inflated icon-and-label view; inflating with a null parent leaves its
     * sizing to the tab. The type id is stored as the tab tag.
     */
    private TabLayout.Tab createDonationTab(long tabId, String tabName) {
        TabLayout.Tab newTab = tabLayout.newTab();
        LinearLayout customTab = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_tab_layout_, null);
        ImageView iconTemplate = customTab.findViewById(R.id.img_donationtype);
        TextView titleTemplate = customTab.findViewById(R.id.txt_donationtype);
        iconTemplate.setImageDrawable(getTabIcon(tabId));
        titleTemplate.setText(tabName);
        titleTemplate.setTextColor(ContextCompat.getColor(context, R.color.colorAppBlue));
        newTab.setCustomView(customTab);
        newTab.setTag(tabId);
        return newTab;
    }

    // Requests slots from the start of the selected day up to the end of its month
    private void applyDateRange() {
        // The getters read selectedDateMillis in the device's default time zone, and that zone is
        // also used for the window below.
        LocalDate startDay = LocalDate.of(getSelectedYear(), getSelectedMonth(),
                getSelectedDay());
        // The calendar selects and scrolls to the day before the request starts, so the right
        // month is on screen while slots load.
        calendarView.setSelectedDate(startDay);
        calendarView.setCurrentDate(startDay);
        ZoneId zone = ZoneId.systemDefault();
        // The month length takes the leap flag into account, so February of a leap year ends on
        // the 29th.
        LocalDate lastDayOfMonth = startDay.withDayOfMonth(startDay.getMonth().length(startDay.isLeapYear()));
        startMillis = startDay.atStartOfDay(zone).toEpochSecond()* 1000L;
        Instant instant = Instant.now();
        ZoneOffset zoneOffset = zone.getRules().getOffset(instant);
        // The window closes at 23:59:00 on the last day and is turned into epoch milliseconds with
        // the zone offset in force at the current instant.
        endMillis = lastDayOfMonth.atTime(23, 59, 0).toEpochSecond(zoneOffset) * 1000L;
        loadDonationSlots();
    }

    /**
     * Adds an EmptyDateDecorator before each request. On code 0 it highlights each distinct slot
     * day, selects the first slot's day, keeps the slots and fills the list for the selected day.
     * Code 4 clears the decorators and the list, and other codes show the generic dialog.
     * Decorators pile up across calls except where removeDecorators runs.
     */
    private void loadDonationSlots() {
        loadingIndicator.show();
        calendarView.addDecorator(new EmptyDateDecorator());
        if (session.isNetworkAvailable()) {
            String token = ApiUtils.bearerHeader(session.getAuthData().getAccessToken());
            apiService.getDonationSlots(token, createSlotParams()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (context != null && isAdded()) {
                        if (response.isSuccessful()) {
                            if (response.code() == 200) {
                                try {

                                    if (response.body() != null) {
                                        String result = ((ResponseBody) response.body()).string();
                                        JSONObject jsonObject =
                                                new JSONObject(result);
                                        if (jsonObject.getInt("code") == 0) {
                                            ApiDonationSlotsHolder apiDonationSlotsList =
                                                    new Gson().fromJson(result, ApiDonationSlotsHolder.class);
                                            // Days are kept distinct through contains and
                                            // CalendarDay equality, so three slots on one day add
                                            // a single highlighted day.
                                            ArrayList days = new ArrayList();
                                            if (apiDonationSlotsList.getResult() != null
                                                    && apiDonationSlotsList.getResult().getSlotsArrayList() != null
                                                    && apiDonationSlotsList.getResult().getSlotsArrayList().size() > 0) {
                                                for (int i = 0; i < apiDonationSlotsList.getResult().getSlotsArrayList().size(); i++) {
                                                    CalendarDay oneDay =
                                                            CalendarDay.from(apiDonationSlotsList.getResult().getSlotsArrayList().get(i).getAppointmentYear(),
                                                                    apiDonationSlotsList.getResult().getSlotsArrayList().get(i).getAppointmentMonth(),
                                                                    apiDonationSlotsList.getResult().getSlotsArrayList().get(i).getAppointmentDay());
                                                    if (!days.contains(oneDay)) {
                                                        days.add(oneDay);
                                                    }
                                                }
                                                // Timestamp in milliseconds converted to an epoch day
                                                calendarView.setSelectedDate(LocalDate.ofEpochDay(apiDonationSlotsList.getResult().getSlotsArrayList().get(0).getAppTimeStamp() / (1000L * 60 * 60 * 24)));
                                                // Highlights only the days collected above, so days
                                                // without a slot keep the empty decoration.
                                                calendarView.addDecorator(new DayHighlightDecorator(days
                                                        , context));
                                                // slots is replaced only when the answer has at
                                                // least one slot; a code-0 answer with an empty list
                                                // leaves the earlier slots and list in place.
                                                slots = apiDonationSlotsList.getResult().getSlotsArrayList();
                                                // The list shows only the slots of the day now
                                                // selected on the calendar.
                                                if (calendarView.getSelectedDate() != null) {
                                                    filterSlotsByDate(calendarView.getSelectedDate().getDate());
                                                }
                                            }
                                        } else if (jsonObject.getInt("code") == 4) {
                                            // Code 4 means the window has no slots: decorators are
                                            // reset, the list is emptied, and the calendar is
                                            // repainted with no highlighted day.
                                            calendarView.removeDecorators();
                                            filterSlotsByDate(null);
                                            ArrayList days = new ArrayList();
                                            calendarView.addDecorator(new EmptyDateDecorator());
                                            calendarView.addDecorator(new DayHighlightDecorator(days, context));
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } else {
                            // On 401 or 403 the user is logged out with no dialog; any other
                            // failing status shows the generic dialog.
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            } else {
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                        loadingIndicator.hide();
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    if (context != null && isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(R.string.no_connection_title),
                    context.getResources().getString(R.string.no_connection_message),
                    context.getResources().getString(R.string.info_dialog_button), R.drawable.ic_info_blue_24dp);
            loadingIndicator.hide();
        }
    }

    /**
     * Runs each time a type with slots is chosen. It shows the calendar, tints its arrows and
     * starts weeks on Sunday. The minimum date is the first of the selected month, so earlier
     * months cannot be browsed. It also installs the month and date listeners, and each install
     * replaces the previous one.
     */
    private void setupCalendar() {
        showCalendar();
        // Month titles come from a resource string array.
        calendarView.setTitleFormatter(new MonthTitleFormatter(getResources().getTextArray(R.array._months)));
        calendarView.getLeftArrow().setColorFilter(context.getResources().getColor(R.color.colorAppBlue), PorterDuff.Mode.SRC_IN);
        calendarView.getRightArrow().setColorFilter(context.getResources().getColor(R.color.colorAppBlue), PorterDuff.Mode.SRC_IN);

        calendarView.state()
                .edit()
                .setFirstDayOfWeek(DayOfWeek.SUNDAY)
                .setMinimumDate(LocalDate.of(getSelectedYear(), getSelectedMonth(), 1))
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();
        // On a month change, the window runs from the day the widget reports to the end of that
        // month, and slots are loaded again for the selected type.
        calendarView.setOnMonthChangedListener((widget, date) -> {
            // Clearing the list first keeps the previous month's slots off screen while the new
            // request runs.
            slotsList.setAdapter(null);
            LocalDate startDay = date.getDate();
            ZoneId zone = ZoneId.systemDefault();
            LocalDate lastDayOfMonth = startDay.withDayOfMonth(startDay.getMonth().length(startDay.isLeapYear()));
            startMillis = startDay.atStartOfDay(zone).toEpochSecond() * 1000L;
            Instant instant = Instant.now();
            ZoneOffset zoneOffset = zone.getRules().getOffset(instant);
            endMillis = lastDayOfMonth.atTime(23, 59, 0).toEpochSecond(zoneOffset) * 1000L;
            loadDonationSlots();
        });
        // Tapping a day only filters slots already loaded, with no new request.
        calendarView.setOnDateChangedListener((widget, date, selected) -> filterSlotsByDate(date.getDate()));
    }

    /**
     * Keeps the slots whose year, month and day equal those of the date and shows them. A null
     * date, or no loaded slots, empties the list instead.
     */
    private void filterSlotsByDate(LocalDate date) {
        if (date != null && slots != null && slots.size() > 0) {
            ArrayList daySlots = new ArrayList();
            for (int i = 0; i < slots.size(); i++) {
                // Each difference of zero is an equality test on one field, year, month or day.
                if (((ApiDonationSlotsHolder.OneSlot) slots.get(i)).getAppointmentYear() - date.getYear() == 0
                        && ((ApiDonationSlotsHolder.OneSlot) slots.get(i)).getAppointmentMonth() - date.getMonthValue() == 0
                        && ((ApiDonationSlotsHolder.OneSlot) slots.get(i)).getAppointmentDay() - date.getDayOfMonth() == 0) {
                    daySlots.add(slots.get(i));
                }
            }
            showSlots(daySlots);
        } else {
            slotsList.setAdapter(null);
        }
    }

    /**
     * Formats selectedDateMillis with Android DateFormat in the default time zone and parses the
     * digits back, so "07" gives 7; the month and year getters work the same way.
     */
    public int getSelectedDay() {
        return Integer.parseInt((String) DateFormat.format("dd", selectedDateMillis));
    }

    public int getSelectedMonth() {
        return Integer.parseInt((String) DateFormat.format("MM", selectedDateMillis));
    }

    public int getSelectedYear() {
        return Integer.parseInt((String) DateFormat.format("yyyy", selectedDateMillis));
    }

    private void hideCalendar() {
        calendarCard.setVisibility(View.GONE);
    }

    private void showCalendar() {
        calendarCard.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh adapter with this fragment as row listener on every call. The divider is
     * added only while the list has no decoration, because decorations would otherwise stack with
     * each refresh.
     */
    private void showSlots(ArrayList slots) {
        slotsList.setAdapter(null);
        SlotAdapter slotAdapter = new SlotAdapter(this
                , slots);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        slotsList.setLayoutManager(linearLayoutManager);
        DividerDecoration dividerItemDecoration = new DividerDecoration(ContextCompat.getDrawable(context, R.drawable.recyclerview_divider_item));
        if (slotsList.getItemDecorationCount() == 0) {
            slotsList.addItemDecoration(dividerItemDecoration);
        }
        slotsList.setItemAnimator(new DefaultItemAnimator());
        slotsList.setAdapter(slotAdapter);
    }

    private ApiService apiService;

    /**
     * Views are bound before loadDonationTypes, because its callbacks use the indicator, the
     * calendar and the tab layout. The tab listener is registered after the request starts, and
     * Retrofit delivers the answer later on the main thread, so it is in place before tabs are
     * added.
     */
    private void initViews() {
        ((TextView) rootView.findViewById(R.id.txt_dialogTitle)).setText(title);
        ImageButton btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this::onCloseClicked);
        // The service is built once per view creation, because initViews runs only when rootView
        // is first inflated.
        apiService = ApiUtils.retrofit("https://records.example/nehrapi/", context)
                .create(ApiService.class);
        slotsList = rootView.findViewById(R.id.recyclerview);
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        // The indicator starts hidden until a request shows it.
        loadingIndicator.smoothToHide();
        calendarCard = rootView.findViewById(R.id.calendar_wrapper);
        calendarView = rootView.findViewById(R.id.calendar_view);
        LinearLayout tabsHeader = rootView.findViewById(R.id.tabs_header);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        loadDonationTypes(tabsHeader);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected position indexes donationTypes; only an earliest date above zero
                // counts as having slots, so zero takes the no-slot branch.
                if (((ApiDonationTypeList.DonationType) donationTypes.get(tabLayout.getSelectedTabPosition())).getEarliestSlotDate() > 0) {
                    selectedDateMillis = ((ApiDonationTypeList.DonationType) donationTypes.get(tabLayout.getSelectedTabPosition())).getEarliestSlotDate() * 1000L;
                    applyDateRange();
                    setupCalendar();
                    // Shows a short toast with the raw earliest-slot value.
                    Toast.makeText(context, "" + ((ApiDonationTypeList.DonationType) donationTypes.get(tabLayout.getSelectedTabPosition())).getEarliestSlotDate(), Toast.LENGTH_SHORT).show();
                } else {
                    // For a type without slots, the calendar is hidden, its decorators are reset
                    // and the slot list is emptied.
                    hideCalendar();
                    Toast.makeText(context, "no slots", Toast.LENGTH_SHORT).show();
                    calendarView.removeDecorators();
                    filterSlotsByDate(null);
                    ArrayList days = new ArrayList();
                    calendarView.addDecorator(new EmptyDateDecorator());
                    calendarView.addDecorator(new DayHighlightDecorator(days, context));
                }
            }
        });
    }

    /**
     * Host activity cast in onAttach; gives the network check, the auth token and the user profile
     * that every request needs.
     */
    private FragmentNavigator session;
    private Context context;

    /**
     * Runs when the dialog is shown, the first moment the sheet container exists, and stretches it
     * to full height.
     */
    private void adjustSheetOnShow(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = ((BottomSheetDialog) dialogInterface);
        expandBottomSheet(dialog);
    }

    /**
     * Stores the bank id and title as arguments. onCreate also reads two further keys that this
     * factory leaves unset, and for those getSerializable returns null.
     */
    public static BloodDonationSlotsFragment newInstance(String bloodBankId, String title) {
        BloodDonationSlotsFragment fragment = new BloodDonationSlotsFragment();
        Bundle args = new Bundle();
        args.putString("param1", bloodBankId);
        args.putString("param2", title);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The host must implement both FragmentNavigator and NavigationHost, or the casts below
        // throw ClassCastException.
        super.onAttach(context);
        this.context = context;
        session = (FragmentNavigator) context;
        listener = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bloodBankId = getArguments().getString("param1");
            title = getArguments().getString("param2");
            donationTypeList = (ApiDonationTypeList) getArguments().getSerializable("param3");
            savedSlots = (ArrayList) getArguments().getSerializable("param4");
        }
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.getAttributes().windowAnimations = R.style.Animation_Design_BottomSheetDialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.f_availabletimeslots, container, false);
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onItemSelected(Object data, String action, int position) {
        // A position of -1 is ignored. data must be a boxed Long, or the cast throws.
        if (position != -1) {
            selectedTimestamp = (long) data;
            openSaveAppointment();
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Looks up the selected type by tab position and opens the save dialog. It passes the saved
     * slots, the type id, the type's bank id, the picked timestamp, the title, the localized type
     * name and two fixed numbers.
     */
    private void openSaveAppointment() {
        String donationName = localizeDonationType(((ApiDonationTypeList.DonationType) donationTypes
                .get(tabLayout.getSelectedTabPosition())).getDescription());
        SaveBloodDonationAppointmentDialogFragment saveAppointmentDialogFragment =
                SaveBloodDonationAppointmentDialogFragment.newInstance(savedSlots, ((ApiDonationTypeList.DonationType) donationTypes
                                .get(tabLayout.getSelectedTabPosition())).getDonationTypeId(), ((ApiDonationTypeList.DonationType) donationTypes
                                .get(tabLayout.getSelectedTabPosition())).getBloodBankId(), selectedTimestamp
                        , title, donationName, 102L, 101L);
        saveAppointmentDialogFragment.setListener(new DialogFragmentInterface() {
            @Override
            public void onCancel() {
                // onCancel first dismisses the save dialog through onRetry, then shows a success
                // dialog whose button tells the host that an appointment was booked.
                onRetry();
                final Dialog dialog = new Dialog(context, R.style.newDialog);
                dialog.setContentView(R.layout.app_dialog_with_success_red);
                ConstraintLayout ok = dialog.findViewById(R.id.btn_confirmCancel);
                TextView messageText = dialog.findViewById(R.id.txt_successMessage);
                messageText.setText(context.getResources().getString(R.string.appointment_saved_message));
                ok.setOnClickListener(v -> {
                    dialog.dismiss();
                    listener.onAppointmentBooked();
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onRetry() {
                saveAppointmentDialogFragment.dismiss();
            }

            @Override
            public void onOptionSelected(int id) {

            }

            @Override
            public void onResult(String result) {

            }
        });

        // Shown in the child fragment manager, so it is tied to this fragment's lifecycle.
        saveAppointmentDialogFragment.show(getChildFragmentManager(), SaveAppointmentDialogFragment.class
                .getSimpleName());
    }

    /**
     * Sets the sheet container's height to the screen height in pixels, expands it, and turns off
     * hiding by dragging.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet =
                dialog.findViewById(DesignIds.bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = getScreenHeight();
            // With no layout params, the height is left unchanged, but the params are still set
            // back and the sheet still expands.
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    /**
     * Requires the context to be an Activity; reads the default display's metrics.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the base bottom-sheet dialog and only adds the show listener that expands it.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> adjustSheetOnShow(dialogInterface));
        return dialog;
    }

    @Override
    public void onSelectionCleared(Object data, String action) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super removes everything written to outState, so a recreated fragment
        // gets no saved state from this bundle.
        outState.clear();
    }

    /**
     * Body for the types request: the bank id and the user's civil id.
     */
    private Map createBloodBankParams(String id) {
        Map params = new HashMap();
        params.put("bloodBankId", id);
        params.put("civilId", session.getUserProfile().getCivilId());
        return params;
    }

    /**
     * Body for the slot request: the window in epoch milliseconds, the selected type's id as text,
     * the bank and the civil id. It needs a selected tab, since position -1 cannot index
     * donationTypes.
     */
    private Map createSlotParams() {
        Map params = new HashMap();
        params.put("startDate", startMillis);
        params.put("endDate", endMillis);
        params.put("donationType", "" + ((ApiDonationTypeList.DonationType)
                donationTypes.get(tabLayout.getSelectedTabPosition())).getDonationTypeId());
        params.put("bloodBankId",
                bloodBankId);
        params.put("civilId", session.getUserProfile().getCivilId());
        return params;
    }
}
