/*
 * Shows the signed-in patient's appointments in a swipe-to-refresh list. When online it loads them
 * from the server and caches the JSON; offline, or after an error reply, it falls back to that
 * cache. The adapter reports row actions back through onItemAction. Cancel opens a cancel dialog.
 * Reschedule asks the server for the earliest slot before opening a slot sheet. A String payload
 * starts a visit lookup, which either marks the row fulfilled or confirms charges and then creates
 * a visit or opens a payment page. The root view is kept for the life of the instance, so the
 * first load and the what's-new sheets run once per instance. The network callbacks share
 * appointmentsHolder and appointmentsAdapter, and they check isAdded before touching any view.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.StyleRes;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AppointmentsAdapter;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import config.AppConstants;

import app.util.BottomSheetDialogs;
import app.util.CalendarHelper;
import app.util.AppUtils;
import app.util.PersonImageCache;

import app.network.ApiUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiAppointmentsListHolder;
import om.gov.moh.phr.apimodels.ApiVisitInfo;
import om.gov.moh.phr.dialogfragments.AppointmentRescheduleSlotsFragment;
import om.gov.moh.phr.dialogfragments.CancelAppointmentDialogFragment;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;
import om.gov.moh.phr.dialogfragments.WhatsNewPagerFragment;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter reports row taps and permission requests through ItemActionListener, and the swipe
 * layout calls onRefresh through OnRefreshListener.
 */
public class AppointmentsListFragment extends Fragment implements ItemActionListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private FragmentNavigator sessionProvider;
    /**
     * Inflated once and reused by later onCreateView calls, so fields bound from it stay valid
     * while the instance lives.
     */
    private View rootView;
    private ApiService apiService;
    private NavigationHost hostActivity;
    private RecyclerView appointmentsRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private AVLoadingIndicatorView loadingIndicator;
    private AppointmentsAdapter appointmentsAdapter;
    /**
     * Held so the listener's onRetry can dismiss the same dialog it was created for.
     */
    private CancelAppointmentDialogFragment cancelDialog;
    /**
     * Last holder that came with a non-empty list, or null before one arrives. Visit callbacks
     * change its list by row position, so positions must match what the adapter shows.
     */
    private ApiAppointmentsListHolder appointmentsHolder;
    /**
     * Created only after a visit has been created successfully.
     */
    private CalendarHelper calendarHelper;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. Calling it later throws IllegalStateException. The result map goes
     * to handlePermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::handlePermissionResult);



    /**
     * Only the presence of the key is checked later, so writing it is what marks the sheet as
     * seen. apply updates the in-memory preferences at once, so a check right after this already
     * sees the key.
     */
    private void markAppointmentWhatsNewSeen() {
        SharedPreferences.Editor editor =
                context.getApplicationContext()
                        .getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("PARAM_WHATS_NEW_APPOINTMENT", true);
        editor.apply();
    }

    /**
     * Same as the appointment flag but under the virtual-appointment key, which
     * hasSeenVirtualWhatsNew tests for presence.
     */
    private void markVirtualWhatsNewSeen() {
        SharedPreferences.Editor editor =
                context.getApplicationContext()
                        .getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE)
                        .edit();
        editor.putBoolean("PARAM_WHATS_NEW_VIRTUAL_APPOINTMENT", true);
        editor.apply();
    }

    public static AppointmentsListFragment newInstance() {
        return new AppointmentsListFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing of this fragment's state is kept
        savedInstanceState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement both FragmentNavigator and NavigationHost; otherwise these casts
        // throw ClassCastException during attach.
        this.sessionProvider = (FragmentNavigator) context;
        this.hostActivity = (NavigationHost) context;
        // onPause and returnToHome show the bottom navigation again.
        hostActivity.setBottomNavVisibility(View.GONE);
    }

    /**
     * On the first call, the view is built, the data is loaded and the appointment what's-new
     * sheet may open. When the view is recreated, for example on return from the back stack, the
     * kept view is returned with no reload.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_appointments_list, container, false);
            // Every fetch method uses apiService, so none of them may run before this first pass.
            apiService = ApiUtils.retrofit("https://api.example/", context).create(ApiService.class);
            // bindViews must run before setupRecyclerView and refreshOrLoadAppointments, since
            // both use the views it looks up.
            bindViews();
            setupRecyclerView(appointmentsRecyclerView);
            refreshOrLoadAppointments();
            // The sheet opens only while the preference key is absent; showWhatsNewAppointment
            // writes the key before showing it.
            if (!hasSeenAppointmentWhatsNew()) {
                showWhatsNewAppointment();
            }

        } else {
            // A view can have only one parent, and adding a view that still has one throws
            // IllegalStateException, so it is detached from its old container first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * The data and action are ignored; the method only asks for both calendar permissions, and the
     * answer arrives in handlePermissionResult.
     */
    @Override
    public void onPermissionRequired(Object data, String action) {
        permissionLauncher.launch(new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        });
    }

    private void handlePermissionResult(Map<String, Boolean> result) {
        // An empty map, as when the request is interrupted, counts as a denial, as does either
        // permission missing; both lead to the toast.
        if (result.size() > 0
                && Boolean.TRUE.equals(result.get(Manifest.permission.READ_CALENDAR))
                && Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_CALENDAR))) {
            // The adapter is rebuilt first so rows pick up the new permission, then onRefresh() reloads
            // the items into it.
            setupRecyclerView(appointmentsRecyclerView);
            onRefresh();
        } else {
            Toast.makeText(context, context.getResources().getString(StringRes.calendar_permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefresh() {
        // Used both by the swipe gesture and by the permission result, after the adapter has been
        // rebuilt.
        refreshOrLoadAppointments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Show the bottom navigation again
        hostActivity.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the navigation again each time the fragment returns to the front, pairing with
        // onPause.
        hostActivity.setBottomNavVisibility(View.GONE);
    }

    /**
     * When no cache exists for this civil id, nothing changes: the adapter keeps its items and the
     * views keep their visibility.
     */
    private void loadCachedAppointments() {
        if (PersonImageCache.hasCache(context, "DIR_APPOINTMENTS", sessionProvider.getPatientProfile().getCivilId())) {
            String json = PersonImageCache.readCache(context, "DIR_APPOINTMENTS", sessionProvider.getPatientProfile().getCivilId());
            // Parsed into the same holder type the server returns, since fetchAppointments caches
            // the Gson form of that holder.
            ApiAppointmentsListHolder cached = new Gson().fromJson(json, ApiAppointmentsListHolder.class);
            showAppointments(cached);
        }
    }

    /**
     * Called only after a reply with code 0, so the cache holds the last successful list.
     */
    private void saveAppointmentsCache(String json) {
        PersonImageCache.writeCache(context, json, "DIR_APPOINTMENTS", sessionProvider.getPatientProfile().getCivilId());
    }

    /**
     * Starts the spinner and posts the patient parameters. On Android, Retrofit delivers the reply
     * on the main thread, where it is either shown, cached, turned into the empty state or
     * reported.
     */
    private void fetchAppointments() {
        refreshLayout.setRefreshing(true);
        String authHeader = ApiUtils.bearerHeader(sessionProvider.getUserSession().getAccessToken());
        Map<String, String> requestBody = buildPatientParams();

        apiService.getPatientsAppointments(authHeader, requestBody).enqueue(new Callback<ApiAppointmentsListHolder>() {
            @Override
            public void onResponse(Call<ApiAppointmentsListHolder> call, Response<ApiAppointmentsListHolder> response) {
                // Replies can arrive after the screen has gone. Unless context is set and isAdded()
                // holds, nothing below touches views or shows dialogs.
                if(context == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    // A 2xx reply other than 200, or one with no body, shows nothing new; only the
                    // spinner stops.
                    if (response.code() == 200 && response.body() != null) {
                        ApiAppointmentsListHolder apiResponse = response.body();
                        // Code 0 stores the reply before showing it, so a later offline load shows
                        // the same list.
                        if (apiResponse.getCode() == 0) {
                            String json = new Gson().toJson(response.body());
                            saveAppointmentsCache(json);
                            showAppointments(apiResponse);
                        } else if(apiResponse.getCode() == 4) {
                            showEmptyState();
                        } else {
                            // Any other code reports an error and then shows the cached list, if
                            // there is one.
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            loadCachedAppointments();
                        }
                    }
                } else {
                    // On 401 or 403 the user is logged out, and the error sheet is still shown
                    // afterwards.
                    if (response.code() == 401 || response.code() == 403){
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
                // Reached by every path past the early return, so the spinner never stays on after
                // a reply.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiAppointmentsListHolder> call, Throwable t) {
                if(context == null || !isAdded()) return;
                BottomSheetDialogs.Companion.showStringDialog(context);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Turns the server's earliest free date into the reschedule sheet. For example, a result with
     * earliest_date 0 or no such key gives a toast, while a positive value opens the sheet with
     * that timestamp.
     */
    private void fetchRescheduleSlots(final ApiAppointmentsListHolder.Appointments appointment) {
        loadingIndicator.show();
        String authHeader = ApiUtils.bearerHeader(sessionProvider.getUserSession().getAccessToken());
        Map<String, Object> requestBody = buildRescheduleParams(appointment);

        // The body is read as raw JSON rather than a model, so a missing code or result key raises
        // JSONException, which is caught below.
        apiService.getRescheduleSlotsEarlyDate(authHeader, requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(context == null || !isAdded()) return;
                try {
                    if (response.isSuccessful()) {
                        if (response.code() == 200 && response.body() != null) {
                            // string() consumes the body, so it can be read only once.
                            String json = response.body().string();
                            JSONObject jsonObject = new JSONObject(json);
                            if (jsonObject.getInt("code") == 0) {
                                JSONObject resultObj = jsonObject.getJSONObject("result");
                                // optLong returns 0 when the key is missing or not a number, which
                                // then counts as no slots.
                                long earliestTimestamp = resultObj.optLong("earliest_date");
                                if (earliestTimestamp > 0) {
                                    showRescheduleSlots(appointment, earliestTimestamp);
                                } else {
                                    Toast.makeText(context, context.getResources().getString(StringRes.no_slots_available), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(StringRes.no_slots_available), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                // Reached after both the normal path and the catch, so the indicator hides on all
                // of them.
                loadingIndicator.hide();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(context == null || !isAdded()) return;
                BottomSheetDialogs.Companion.showStringDialog(context);
                loadingIndicator.hide();
            }
        });
    }

    /**
     * Only civilId changes between calls; source and data are always sent as empty strings.
     */
    private Map<String, String> buildPatientParams() {
        Map<String, String> body = new HashMap<>();
        body.put("source", "");
        body.put("data", "");
        body.put("civilId", sessionProvider.getPatientProfile().getCivilId());
        return body;
    }

    /**
     * estCode, reservationId and civilId must be decimal strings that fit in a long. Otherwise
     * Long.parseLong throws NumberFormatException, and since this runs before enqueue, no request
     * is sent. For example, "00123" is sent as 123.
     */
    private Map<String, Object> buildRescheduleParams(ApiAppointmentsListHolder.Appointments appointment) {
        Map<String, Object> body = new HashMap<>();
        body.put("estCode", Long.parseLong(appointment.getEstCode()));
        body.put("reservationId", Long.parseLong(appointment.getReservationId()));
        body.put("civilId", Long.parseLong(sessionProvider.getPatientProfile().getCivilId()));
        return body;
    }

    /**
     * The row is removed only after the user taps the confirmation button. Closing the message
     * dialog another way leaves the row in place.
     */
    private void showCancelDialog(ApiAppointmentsListHolder.Appointments appointment, int position) {
        cancelDialog = CancelAppointmentDialogFragment.newInstance(appointment, position);
        cancelDialog.setListener(new DialogFragmentInterface() {
            @Override
            public void onOptionSelected(int position) {
                // Dismisses the cancel dialog before the confirmation message opens over the list.
                onRetry();
                Dialog dialog = new Dialog(context, StyleRes.BottomDialogTheme);
                dialog.setContentView(LayoutRes.dialog_message);
                ConstraintLayout dialogButton = dialog.findViewById(AppResourceIds.dialog_button);
                TextView layoutText = dialog.findViewById(AppResourceIds.dialog_text);
                layoutText.setText(context.getResources().getString(StringRes.appointment_cancelled));
                dialogButton.setOnClickListener(v -> {
                    dialog.dismiss();
                    // The position comes from the cancel dialog, so it must still match the
                    // adapter's row at this moment.
                    appointmentsAdapter.removeItem(position);
                    // Only the empty view is toggled here; the list's own visibility is left as it
                    // was.
                    if(appointmentsAdapter.getItemCount() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Shared static flag set before the host refreshes its navigation.
                    AppConstants.appointmentsChanged = true;
                    hostActivity.refreshNavigation();
                });
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            @Override
            public void onRetry() {
                // Also reused by onOptionSelected, so a retry simply closes the dialog.
                cancelDialog.dismiss();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onResult(String result) {
            }
        });
        cancelDialog.show(getChildFragmentManager(), CancelAppointmentDialogFragment.class.getSimpleName());
    }

    /**
     * Not cancelable, so the sheet can be left only through its own controls.
     */
    private void showRescheduleSlots(ApiAppointmentsListHolder.Appointments appointment, long earliestTimestamp){
        DialogFragment bottomSheet = AppointmentRescheduleSlotsFragment.newInstance(appointment, earliestTimestamp);
        bottomSheet.setCancelable(false);
        bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    /**
     * Shows the virtual what's-new sheet at most once per call. It opens only if the appointment
     * sheet was already seen, the virtual one was not, and some item has appType "12". The loop
     * stops at the first match.
     */
    private void showAppointmentList(ArrayList<ApiAppointmentsListHolder.Appointments> appointments){
        for(int i=0; i < appointments.size(); i++){
            if (hasSeenAppointmentWhatsNew() &&
                    !hasSeenVirtualWhatsNew() &&
                    appointments.get(i).getAppType().equals("12")) {
                markVirtualWhatsNewSeen();
                showWhatsNewVirtual();
                break;
            }
        }
        // The items are handed over whether or not the sheet opened.
        appointmentsAdapter.setItems(appointments);
    }

    /**
     * Only a non-null, non-empty list replaces appointmentsHolder. An empty or missing list shows
     * the empty view but leaves the earlier holder and adapter items in place.
     */
    private void showAppointments(ApiAppointmentsListHolder appointmentsHolder) {
        if(appointmentsHolder.getAppointmentsArrayList() != null &&
                appointmentsHolder.getAppointmentsArrayList().size() > 0) {
            this.appointmentsHolder = appointmentsHolder;
            showAppointmentList(appointmentsHolder.getAppointmentsArrayList());
            if(appointmentsHolder.getAppointmentsArrayList().size() == 0) {
                showEmptyState();
            } else {
                showList();
            }
        } else {
            showEmptyState();
        }
    }

    /**
     * estCode and reservationId arrive through onItemAction, where the String payload is the
     * estCode and the action is the reservationId. A non-zero visitId means the visit already
     * exists, so the row is marked fulfilled. A null result or visitId 0 opens the charge
     * confirmation.
     */
    private void fetchVisitInfo(String estCode, String reservationId, int position) {
        loadingIndicator.show();
        String authHeader = ApiUtils.bearerHeader(sessionProvider.getUserSession().getAccessToken());
        Map<String, Object> body = buildVisitParams(estCode, reservationId);

        apiService.getVisitInfo(authHeader, body).enqueue(new Callback<ApiVisitInfo>() {
            @Override
            public void onResponse(Call<ApiVisitInfo> call, Response<ApiVisitInfo> response) {
                if(context == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.code() == 200 && response.body() != null) {
                        ApiVisitInfo body = response.body();
                        if (body.getCode() == 0) {
                            if(body.getResult() != null && body.getResult().getVisitId() != 0) {
                                if(appointmentsHolder != null){
                                    // The status is changed in the holder's list, and updateItem
                                    // then redraws just that row. If no holder has been loaded
                                    // yet, the whole list is fetched instead.
                                    appointmentsHolder.getAppointmentsArrayList().get(position).setStatus("fulfilled");
                                    if(appointmentsAdapter != null){
                                        appointmentsAdapter.updateItem(position);
                                    }
                                } else {
                                    fetchAppointments();
                                }
                            } else {
                                // Passes the current adapter along, so a decline can redraw the
                                // row or reload the list if the adapter is null.
                                showPaymentDialog(estCode, reservationId, position, body, appointmentsAdapter);
                            }
                        } else {
                            // A non-zero code reports an error and redraws the row with its
                            // current data.
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            if(appointmentsAdapter != null) {
                                appointmentsAdapter.updateItem(position);
                            } else {
                                fetchAppointments();
                            }
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403){
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                loadingIndicator.hide();
            }

            @Override
            public void onFailure(Call<ApiVisitInfo> call, Throwable t) {
                if(context == null || !isAdded()) return;
                BottomSheetDialogs.Companion.showStringDialog(context);
                loadingIndicator.hide();
            }
        });
    }

    /**
     * The message is the confirmation text, plus a charge line when the registration and visit
     * charges add up to more than 0. Only the two buttons can close the dialog, and they lead to
     * onPaymentConfirmed or onPaymentDeclined.
     */
    private void showPaymentDialog(String estCode, String reservationId, int position, ApiVisitInfo body, AppointmentsAdapter adapter) {
        // Build the dialog
        String totalAmount = context.getResources().getString(StringRes.confirm_visit_message);
        // With at least three fraction digits and the default maximum of three, a charge of 1.5
        // formats as "1.500" and 2 as "2.000", using the default locale's symbols.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(3);

        if(body != null && body.getResult() != null &&
                body.getResult().getRegCharge() + body.getResult().getVisitCharge() > 0.0F) {
            totalAmount += "\n" +
                    context.getResources().getString(StringRes.registration_charge) + " " +
                    df.format(body.getResult().getRegCharge()) + " " +
                    context.getResources().getString(StringRes.currency) + " " +
                    context.getResources().getString(StringRes.visit_charge) + " " +
                    df.format(body.getResult().getVisitCharge()) + " " +
                    context.getResources().getString(StringRes.currency) + ".";

        }

        AlertDialog.Builder alertDialogBuilder;
        // The device default dark or light theme is picked to match the app's dark-mode check.
        if(AppUtils.isDarkMode(context)){
            alertDialogBuilder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(context,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // set the message to display
        alertDialogBuilder.setTitle(context.getResources().getString(StringRes.confirm_visit_title));
        alertDialogBuilder.setMessage(totalAmount);

        alertDialogBuilder.setCancelable(false);

        // Set positive button
        alertDialogBuilder.setPositiveButton(getResources()
                        .getString(StringRes.confirm),
                (dialog, id) -> onPaymentConfirmed(body, estCode, reservationId, position, dialog, id));

        // Set Negative button
        alertDialogBuilder.setNegativeButton(getResources()
                        .getString(StringRes.cancel),
                (dialog, id) -> onPaymentDeclined(adapter, position, dialog, id));

        // Create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // getButton returns null until the dialog has been shown, so the buttons and the message
        // view are styled only after show.
        alertDialog.show();
        // set colors for buttons
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(
                ContextCompat.getColor(context, ColorRes.primary));
        positiveButton.setTextAppearance(context, StyleRes.DialogButtonText);
        // The negative button gets its text appearance before its color, so the color set
        // afterwards wins over the appearance's color.
        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextAppearance(context, StyleRes.DialogButtonText);
        negativeButton.setTextColor(
                ContextCompat.getColor(context, ColorRes.negative_button));
        TextView messageView = alertDialog.findViewById(android.R.id.message);
        messageView.setTextAppearance(context, StyleRes.DialogMessageText);
    }

    /**
     * Posts estCode and reservationId to create a visit. On code 0 the row is marked fulfilled, or
     * the list is reloaded if nothing has been loaded yet, then the calendar helper is refreshed
     * and a success dialog opens.
     */
    private void createVisit(String estCode, String reservationId, int position) {
        loadingIndicator.show();
        String authHeader = ApiUtils.bearerHeader(sessionProvider.getUserSession().getAccessToken());
        Map<String, Object> body = buildVisitParams(estCode, reservationId);

        apiService.createVisit(authHeader, body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(context == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                String json = response.body().string();
                                JSONObject jsonObject = new JSONObject(json);
                                if (jsonObject.getInt("code") == 0) {
                                    if(appointmentsHolder != null){
                                        appointmentsHolder.getAppointmentsArrayList().get(position).setStatus("fulfilled");
                                        if(appointmentsAdapter != null){
                                            appointmentsAdapter.updateItem(position);
                                        }
                                    } else {
                                        fetchAppointments();
                                    }

                                    calendarHelper = new CalendarHelper(context);
                                    // TIRAMISU is API 33, so the refresh runs only on Android 13
                                    // and later; older versions only construct the helper.
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                        calendarHelper.refresh();
                                    showInfoDialog();
                                } else {
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            } else {
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                            fetchAppointments();
                        }
                    }
                } else {
                    if (response.code() == 401 || response.code() == 403){
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                loadingIndicator.hide();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if(context == null || !isAdded()) return;
                BottomSheetDialogs.Companion.showStringDialog(context);
                loadingIndicator.hide();
            }
        });
    }

    /**
     * Same parsing rules as buildRescheduleParams, but without civilId; a non-numeric code throws
     * before any request is made.
     */
    private Map<String, Object> buildVisitParams(String estCode, String reservationId) {
        Map<String, Object> body = new HashMap<>();
        body.put("estCode", Long.parseLong(estCode));
        body.put("reservationId", Long.parseLong(reservationId));
        return body;
    }

    /**
     * Builds a new adapter each time, capturing the calendar permission and read-only state at
     * that moment. A new adapter starts without the old items, which is why the permission path
     * reloads after calling this.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        appointmentsAdapter = new AppointmentsAdapter(this,
                context,
                hasCalendarPermission(),
                (sessionProvider.getUserSession().getReadOnlyProfile() != null));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(context, AnimRes.list_layout_animation));

        recyclerView.setAdapter(appointmentsAdapter);
    }

    /**
     * Both read and write must be granted; one alone counts as no permission.
     */
    private boolean hasCalendarPermission() {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tests presence only, so any stored value, even false, counts as seen.
     */
    private boolean hasSeenAppointmentWhatsNew() {
        return context.getApplicationContext()
                .getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE)
                .contains("PARAM_WHATS_NEW_APPOINTMENT");
    }

    private boolean hasSeenVirtualWhatsNew() {
        return context.getApplicationContext()
                .getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE)
                .contains("PARAM_WHATS_NEW_VIRTUAL_APPOINTMENT");
    }


    /**
     * Shows the list and hides the empty view; showEmptyState does the reverse.
     */
    private void showList() {
        appointmentsRecyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Success message shown only after createVisit gets code 0; tapping its button, tapping
     * outside or pressing back closes it.
     */
    private void showInfoDialog() {
        final Dialog dialog = new Dialog(context, StyleRes.BottomDialogTheme);
        dialog.setContentView(LayoutRes.dialog_message);
        ConstraintLayout dialogButton = dialog.findViewById(AppResourceIds.dialog_button);
        ImageView layoutImage = dialog.findViewById(AppResourceIds.dialog_image);
        layoutImage.setImageResource(DrawableRes.ic_success);
        TextView layoutText = dialog.findViewById(AppResourceIds.dialog_text);
        layoutText.setText(context.getResources().getString(StringRes.visit_created));
        dialogButton.setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showEmptyState() {
        appointmentsRecyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same charge test as showPaymentDialog, so the button matches the message shown. For
     * example, charges of 0 and 0 create the visit directly, while 1.5 and 0 open the payment page
     * and create no visit here.
     */
    private void onPaymentConfirmed(ApiVisitInfo body, String estCode, String reservationId,
                                    int position, DialogInterface dialog, int id) {
        dialog.dismiss();
        if(body != null && body.getResult() != null &&
                body.getResult().getRegCharge() + body.getResult().getVisitCharge() > 0.0F) {
            String paymentUrl = "https://www.google.com/";
            sessionProvider.loadFragment(WebSideMenuFragment.newInstance(paymentUrl,
                    "Payment"), WebSideMenuFragment.class.getSimpleName());

        } else {
            createVisit(estCode, reservationId, position);
        }
    }

    /**
     * Redraws the row with its current data. When the adapter passed in was null, the whole list
     * is reloaded instead.
     */
    private void onPaymentDeclined(AppointmentsAdapter adapter, int position, DialogInterface dialog, int id) {
        dialog.dismiss();
        if(adapter != null){
            adapter.updateItem(position);
        } else {
            fetchAppointments();
        }
    }

    /**
     * Back only shows the bottom navigation and calls the host's refreshNavigation; this method
     * removes nothing itself.
     */
    private void onBackButtonClicked(View view) {
        returnToHome();
    }

    private void returnToHome() {
        hostActivity.setBottomNavVisibility(View.VISIBLE);
        hostActivity.refreshNavigation();
    }

    /**
     * For a read-only profile the button is disabled in bindViews, so this is not reached there.
     */
    private void onBookButtonClicked(View view) {
        showInstituteClinicsSheet();
    }

    /**
     * Dispatches on the payload type. An appointment with ACTION_CANCEL or ACTION_RESCHEDULE acts
     * only when online, and any other action is ignored. A String payload is read as the estCode,
     * with the action as the reservationId.
     */
    @Override
    public void onItemAction(Object data, String action, int position) {
        if (data instanceof ApiAppointmentsListHolder.Appointments) {
            ApiAppointmentsListHolder.Appointments appointment = (ApiAppointmentsListHolder.Appointments) data;
            switch (action) {
                case "ACTION_CANCEL":
                    if(sessionProvider.isOnline()){
                        showCancelDialog(appointment, position);
                    } else {
                        // Offline attempts show a short Snackbar instead of sending a request.
                        Snackbar
                                .make(appointmentsRecyclerView, context.getResources().getString(StringRes.offline_action_unavailable), Snackbar.LENGTH_SHORT)
                                .setBackgroundTint(getResources().getColor(ColorRes.primary))
                                .show();
                    }
                    break;
                case "ACTION_RESCHEDULE":
                    if(sessionProvider.isOnline()) {
                        fetchRescheduleSlots(appointment);
                    } else {
                        Snackbar
                                .make(appointmentsRecyclerView, context.getResources().getString(StringRes.offline_action_unavailable), Snackbar.LENGTH_SHORT)
                                .setBackgroundTint(getResources().getColor(ColorRes.primary))
                                .show();
                    }
                    break;
            }
        }
        // A separate check, not an else; a payload cannot match both types.
        if(data instanceof String) {
            fetchVisitInfo((String) data, action, position);
        }
    }

    private void bindViews(){
        loadingIndicator = rootView.findViewById(AppResourceIds.loading_indicator);
        // The indicator starts hidden and is shown only while a visit or reschedule request runs.
        loadingIndicator.smoothToHide();
        ImageButton backButton = rootView.findViewById(AppResourceIds.back_button);
        backButton.setOnClickListener(this::onBackButtonClicked);

        TextView navTitle = rootView.findViewById(AppResourceIds.nav_title);
        navTitle.setText(context.getResources().getString(StringRes.appointments_title));
        emptyView = rootView.findViewById(AppResourceIds.empty_view);
        appointmentsRecyclerView = rootView.findViewById(AppResourceIds.appointments_recycler_view);
        appointmentsRecyclerView.setNestedScrollingEnabled(false);
        refreshLayout = rootView.findViewById(AppResourceIds.swipe_refresh_layout);
        // The pull distance needed to start a refresh is set to the app's tile size in pixels.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        ExtendedFloatingActionButton bookButton = rootView.findViewById(AppResourceIds.book_appointment_button);
        // A read-only profile gets a disabled button. The click listener is still attached, but a
        // disabled view does not receive clicks.
        if (sessionProvider.getUserSession().getReadOnlyProfile() != null) {
            bookButton.setClickable(false);
            bookButton.setEnabled(false);
        }
        bookButton.setOnClickListener(this::onBookButtonClicked);
        refreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh only while the list is scrolled to its top
        appointmentsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // With no child rows the top counts as 0, so refresh stays enabled on an empty
                // list.
                int top = (rv.getChildCount() == 0) ? 0 : rv.getChildAt(0).getTop();
                refreshLayout.setEnabled(top >= 0);
            }
        });
    }

    /**
     * Hides the empty view before every load, so only the outcome of this load decides whether it
     * shows.
     */
    private void refreshOrLoadAppointments(){
        emptyView.setVisibility(View.GONE);
        if (sessionProvider.isOnline()) {
            fetchAppointments();
        } else {
            loadCachedAppointments();
            // Offline there is no request, so a spinner started by the swipe gesture is stopped
            // here; the offline sheet follows the cached list.
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(this.context,
                    this.context.getResources().getString(StringRes.offline_title),
                    this.context.getResources().getString(StringRes.offline_message),
                    this.context.getResources().getString(StringRes.offline_button),
                    DrawableRes.ic_offline);
        }
    }

    /**
     * Cancelable, unlike the what's-new and reschedule sheets.
     */
    private void showInstituteClinicsSheet(){
        DialogFragment bottomSheet = SelectInstituteClinicsAppointmentFragment.newInstance();
        bottomSheet.setCancelable(true);
        bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    private void showWhatsNewAppointment(){
        // The key is written before the sheet opens, so it counts as seen even if the user never
        // pages through it.
        markAppointmentWhatsNewSeen();
        DialogFragment bottomSheet = WhatsNewPagerFragment.newInstance(2, 1);
        bottomSheet.setCancelable(false);
        bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    private void showWhatsNewVirtual(){
        // Writes the virtual key before showing, which keeps showAppointmentList from opening it
        // again.
        markVirtualWhatsNewSeen();
        DialogFragment bottomSheet = WhatsNewPagerFragment.newInstance(2, 2);
        bottomSheet.setCancelable(false);
        bottomSheet.show(getChildFragmentManager(), "ModalBottomSheet");
    }

}
