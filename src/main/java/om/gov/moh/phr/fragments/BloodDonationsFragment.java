/*
 * Shows a signed-in person's blood donation record: donor status, donation count, blood type, days
 * until each next donation type, past donations and any booked appointment, with pull-to-refresh,
 * booking and cancelling. When the view is first created, the fragment wires its widgets and then
 * loads data. Online it makes two network calls; offline it reads a per-civil-ID cache that a
 * successful donations fetch writes as JSON. bindDonations is the one place that turns a
 * BloodDonationApiHolder into view state, and both the network path and the cache path use it. The
 * host activity supplies session, credentials and navigation in onAttach, which must run before
 * any view setup.
 */
package om.gov.moh.phr.fragments;

import resources.AnimIds;
import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.PluralIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BaseRecyclerAdapter;
import app.adapters.BloodDonationAdapter;
import app.adapters.BloodDonationAppointmentsAdapter;

import app.network.ApiUtils;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import om.gov.moh.phr.apimodels.BloodDonationApiHolder;
import om.gov.moh.phr.apimodels.BloodDonationApptApiHolder;
import om.gov.moh.phr.dialogfragments.CancelAppointmentDialogFragment;
import om.gov.moh.phr.dialogfragments.SelectInstituteClinicsAppointmentFragment;
import om.gov.moh.phr.dialogfragments.WhatsNewPagerFragment;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment passes itself as the refresh listener and as the appointment adapter's item
 * listener, so pull gestures arrive in onRefresh and row actions arrive in onItemAction.
 */
public class BloodDonationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemActionListener {
    private static final String ARG_TITLE = "param1";

    /**
     * Next-donation labels are keyed by donation type code: 1, 2, 3, and any other code. Each
     * label is filled only when a matching item has a positive day count.
     */
    private TextView nextDonationOne;
    private TextView nextDonationThree;
    private TextView nextDonationTwo;
    private TextView nextDonationOther;
    private TextView statusText;
    private TextView statusDescription;
    private TextView emptyText;
    private TextView secondaryEmptyText;
    private TextView infoText;
    private TextView donationCount;
    private TextView donationsLabel;
    private ImageView bloodTypeImage;
    private ImageView emptyImage;
    private RecyclerView nextList;
    private RecyclerView donationsList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Past-donations adapter, created again by setupRecycler on every loadDonations, so a refresh
     * starts from an empty list.
     */
    private BloodDonationAdapter adapter;
    /**
     * Kept across view recreation: onCreateView reuses it, so setup and the first load run once
     * per fragment instance.
     */
    private View rootView;
    /**
     * Set in onAttach. The network callbacks test it for null before touching views.
     */
    private Context context;

    private String title;

    private NavigationHost hostNavigator;
    private FragmentNavigator session;
    /**
     * Holds the most recent dialog from showCancelDialog, so the listener's onRetry can dismiss it
     * through getCancelDialog.
     */
    private CancelAppointmentDialogFragment cancelDialog;
    private ApiService apiService;
    /**
     * Replaced on each appointments response. The cancel-confirm click casts it to
     * BloodDonationAppointmentsAdapter to remove a row.
     */
    private BaseRecyclerAdapter helper;

    /**
     * The title travels in the arguments bundle, so it is still there when the fragment is
     * recreated. onCreate reads it back.
     */
    public static BloodDonationsFragment newInstance(String title) {
        BloodDonationsFragment fragment = new BloodDonationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This needs context from onAttach and rootView from inflation, so it must run after both.
     */
    private void setupViews() {
        // The API service is built here, so loadDonations, which calls it, must run after
        // setupViews.
        apiService = ApiUtils.retrofit("https://api.example/nehrapi/", context).create(ApiService.class);

        rootView.findViewById(ViewIds.backButton).setOnClickListener(this::onBackClicked);
        ((TextView) rootView.findViewById(ViewIds.titleText)).setText(title);
        ExtendedFloatingActionButton addButton = rootView.findViewById(ViewIds.addButton);
        addButton.setOnClickListener(this::onAddClicked);

        emptyText = rootView.findViewById(ViewIds.emptyText);
        donationsList = rootView.findViewById(ViewIds.donationsRecycler);
        donationsList.setNestedScrollingEnabled(false);

        secondaryEmptyText = rootView.findViewById(ViewIds.secondaryEmptyText);
        nextList = rootView.findViewById(ViewIds.nextRecycler);
        nextList.setNestedScrollingEnabled(false);

        infoText = rootView.findViewById(ViewIds.infoText);
        emptyImage = rootView.findViewById(ViewIds.emptyImage);

        // The first two strings are bold and coloured, separated by a line break. A blank line
        // follows, then the two plain strings joined by a line break.
        infoText.setText(Html.fromHtml("<strong><font color='#50afe4'>" + context.getResources().getString(StringIds.group_blood_donation) + "<br>" + context.getResources().getString(StringIds.group_blood_donation_header) + "</strong></font><br><br>" + context.getResources().getString(StringIds.group_not_for_blood_donor) + "<br>" + context.getResources().getString(StringIds.group_blood_donation_details)));

        refreshLayout = rootView.findViewById(ViewIds.refreshLayout);
        // The pull distance needed to start a refresh is set to one tile size as computed by
        // AppUtils.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);

        donationCount = rootView.findViewById(ViewIds.donationCount);
        donationsLabel = rootView.findViewById(ViewIds.donationsLabel);
        statusText = rootView.findViewById(ViewIds.statusText);
        statusDescription = rootView.findViewById(ViewIds.statusDescription);
        bloodTypeImage = rootView.findViewById(ViewIds.bloodTypeImage);

        nextDonationOne = rootView.findViewById(ViewIds.nextDonationOne);
        nextDonationThree = rootView.findViewById(ViewIds.nextDonationThree);
        nextDonationTwo = rootView.findViewById(ViewIds.nextDonationTwo);
        nextDonationOther = rootView.findViewById(ViewIds.nextDonationOther);
    }

    private void setupRecycler() {
        adapter = new BloodDonationAdapter(context);

        RecyclerView.LayoutManager rvManager = new LinearLayoutManager(context);
        donationsList.setLayoutManager(rvManager);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimIds.biometric_sensor_anim);
        donationsList.setLayoutAnimation(controller);

        donationsList.setAdapter(adapter);
    }

    private boolean hasSeenWhatsNew() {
        // Only the presence of the key is tested, not its value. markWhatsNewSeen writes the key,
        // so the pager shows once per install of the preferences.
        return context.getApplicationContext().getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE).contains("PARAM_WHATS_NEW_VIRTUAL_BLOOD_DONATIONS");
    }

    /**
     * Matches the lower-cased status against four known values and returns English text when the
     * selected language is "en", otherwise an Arabic label. Active, inactive and unknown statuses
     * call updateExpiryDate, which can hide the info views as a side effect; deferred statuses
     * call formatLastDonationDate. For example, "INACTIVE" in English returns "Inactive". The
     * no-record text produced by valueOrDash falls through to the default and is shown as
     * inactive. status must not be null.
     */
    private String localizeStatus(String status, long lastDonationDt) {
        switch (status.toLowerCase()) {
            case "active":
                updateExpiryDate(lastDonationDt);
                return AppUtils.getSelectedLanguage(context).equals("en") ? status : "نشط";
            case "inactive":
                updateExpiryDate(lastDonationDt);
                return AppUtils.getSelectedLanguage(context).equals("en") ? "Inactive" : "غير نشط";
            case "deferred temporarily":
                formatLastDonationDate(lastDonationDt);
                return AppUtils.getSelectedLanguage(context).equals("en") ? status : "لا يمكنك التبرع حاليًا";
            case "deferred permanent":
                formatLastDonationDate(lastDonationDt);
                return AppUtils.getSelectedLanguage(context).equals("en") ? status : "لا يمكنك التبرع";
        }
        updateExpiryDate(lastDonationDt);
        return AppUtils.getSelectedLanguage(context).equals("en") ? "Inactive" : "غير نشط";
    }

    private String valueOrDash(String value) {
        // The "-" placeholder becomes the no-record string, and every other value passes through
        // unchanged. value must be non-null.
        if (value.equals("-")) {
            return context.getResources().getString(StringIds.group_no_record);
        } else {
            return value;
        }
    }

    private String localizeStatusDescription(String status) {
        // Callers pass an already lower-cased status. Any value outside the four cases, including
        // the no-record text, gets the default empty text.
        switch (status.toLowerCase()) {
            case "active":
                return context.getString(StringIds.group_patient_active);
            case "inactive":
                return context.getString(StringIds.group_patient_not_inactive);
            case "deferred temporarily":
                return context.getString(StringIds.group_patient_not_deferred_temp);
            case "deferred permanent":
                return context.getString(StringIds.group_patient_not_deferred_perm);
        }
        return context.getString(StringIds.group_empty_default_text);
    }

    /**
     * With a null holder or null result nothing changes. The switch picks the wording from
     * getDonationsCount, but the number shown comes from getNoOfDonations. For example, a count of
     * 5 shows that number followed by the 3-to-10 wording, while 11 or a negative count takes the
     * "more" wording.
     */
    private void bindDonations(BloodDonationApiHolder donationsHolder) {
        if (donationsHolder != null && donationsHolder.getResult() != null) {
            switch (donationsHolder.getResult().getDonationsCount()) {
                case 0: {
                    donationCount.setText(context.getResources().getString(StringIds.group_zero));
                    break;
                }
                case 1: {
                    donationCount.setText(context.getResources().getString(StringIds.group_donation_once));
                    break;
                }
                case 2: {
                    donationCount.setText(context.getResources().getString(StringIds.group_donation_twice));
                    break;
                }
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10: {
                    donationCount.setText(String.format("%1s %2s", donationsHolder.getResult().getNoOfDonations(), context.getString(StringIds.group_donations_3_to_10)));
                    break;
                }
                default:
                    donationCount.setText(String.format("%1s %2s", donationsHolder.getResult().getNoOfDonations(), context.getString(StringIds.group_donations_more)));
                    break;
            }

            donationsLabel.setText(context.getResources().getString(StringIds.group_patient_donation_made));
            // Only the exact, case-sensitive "Active" gets the future background; any other status
            // gets the past background. Text, colour and description are set the same way in both
            // branches.
            if ("Active".equals(valueOrDash(donationsHolder.getResult().getDonorStatusName()))) {
                statusText.setText(localizeStatus(valueOrDash(donationsHolder.getResult().getDonorStatusName()), donationsHolder.getResult().getLastDonationDt()));
                statusText.setTextColor(getResources().getColor(donationsHolder.getResult().getStatusColor()));
                statusText.setBackgroundResource(DrawableIds.shape_future_dynamic);
                statusDescription.setText(localizeStatusDescription(valueOrDash(donationsHolder.getResult().getDonorStatusName()).toLowerCase()));
            } else {
                statusText.setText(localizeStatus(valueOrDash(donationsHolder.getResult().getDonorStatusName()), donationsHolder.getResult().getLastDonationDt()));
                statusText.setTextColor(getResources().getColor(donationsHolder.getResult().getStatusColor()));
                statusText.setBackgroundResource(DrawableIds.shape_past_dynamic);
                statusDescription.setText(localizeStatusDescription(valueOrDash(donationsHolder.getResult().getDonorStatusName()).toLowerCase()));
            }
            bloodTypeImage.setImageResource(donationsHolder.getResult().getBloodTypeImage());
            // Next donations are rendered only when the list is non-empty. Labels set earlier are
            // not hidden here, and onRefresh blanks their text before reloading.
            if (donationsHolder.getResult().getNextDonations() != null && donationsHolder.getResult().getNextDonations().size() > 0 ) {
                showNextDonations(donationsHolder.getResult().getNextDonations());
            }
            // With donations, the list is shown and filled. Without them, the empty text and list
            // are hidden and the info views are shown. That re-shows any info that
            // updateExpiryDate hid while the status text was set above. So with no donations the
            // info is always visible, and with donations it stays as updateExpiryDate left it.
            if (donationsHolder.getResult().getDonations() != null && donationsHolder.getResult().getDonations().size() > 0) {
                showDonationsList();
                setDonationsList(donationsHolder.getResult().getDonations());
            } else {
                hideEmptyViews();
                showInfo();
            }
        }
    }

    private void showNextDonations(ArrayList<BloodDonationApiHolder.NextDonation> nextDonations) {
        // Items whose daysAfter is zero or negative are skipped. A later item with the same type
        // code overwrites the earlier text. For example, code 2 with 30 days puts the plural "30
        // days" text, the days-for text and the localized type into nextDonationTwo.
        for (BloodDonationApiHolder.NextDonation item : nextDonations) {
            if (item.getDaysAfter() > 0) {
                String donation = formatDaysCount(item.getDaysAfter()) + " " + getResources().getString(StringIds.group_days_for) + " " + localizeDonationType(item.getDonTypeDesc());
                if (item.getDonTypeCode() == 1) {
                    nextDonationOne.setText(donation);
                    nextDonationOne.setVisibility(View.VISIBLE);
                } else if (item.getDonTypeCode() == 2) {
                    nextDonationTwo.setText(donation);
                    nextDonationTwo.setVisibility(View.VISIBLE);
                } else if (item.getDonTypeCode() == 3) {
                    nextDonationThree.setText(donation);
                    nextDonationThree.setVisibility(View.VISIBLE);
                } else {
                    nextDonationOther.setText(donation);
                    nextDonationOther.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides both the empty-state text and the donations list.
     */
    private void hideEmptyViews() {
        emptyText.setVisibility(View.GONE);
        donationsList.setVisibility(View.GONE);
    }

    private void hideInfo() {
        infoText.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
    }

    private void showDonationsList() {
        donationsList.setVisibility(View.VISIBLE);
    }

    private void showInfo() {
        infoText.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.VISIBLE);
    }

    public int getDay(long time) {
        // Formats the epoch milliseconds in the default time zone and parses the digits. For
        // example, the seventh day of a month formats as "07" and returns 7. getMonth and getYear
        // work the same way with "MM" and "yyyy".
        String cal = (String) android.text.format.DateFormat.format("dd", time);
        return Integer.parseInt(cal);
    }

    public int getMonth(long time) {
        String cal = (String) android.text.format.DateFormat.format("MM", time);
        return Integer.parseInt(cal);
    }

    public int getYear(long time) {
        String cal = (String) android.text.format.DateFormat.format("yyyy", time);
        return Integer.parseInt(cal);
    }

    private void formatLastDonationDate(long lastDonationDt) {
        // A zero timestamp is treated as "no last donation".
        if (lastDonationDt != 0) {
            Date lastDonationDate = new Date(lastDonationDt);
            String s = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(lastDonationDate);
        }
    }

    private void updateExpiryDate(long lastDonationDt) {
        // A zero timestamp leaves everything as it is, including the info views. Otherwise the
        // info is hidden and the expiry is the local calendar date of the last donation plus six
        // months. plusMonths clamps the day: day 31 becomes day 30 when the target month has 30
        // days.
        if (lastDonationDt != 0) {
            hideInfo();
            LocalDate expiry = LocalDate.of(getYear(lastDonationDt), getMonth(lastDonationDt), getDay(lastDonationDt)).plusMonths(6);
            LocalDate now = LocalDate.now();
            // The date text is produced only while the expiry is still in the future.
            if (expiry.isAfter(now)) {
                String strDate = expiry.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
                DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                try {
                    Date date = formatter.parse(strDate);
                    if (date != null) {
                        String s = formatter.format(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The civil ID is parsed as a long, so a non-numeric ID throws NumberFormatException. The same
     * parameters go to both the donations call and the appointments call.
     */
    private Map buildRequestParams() {
        Map<String, Long> params = new HashMap<>();
        params.put("civilId", Long.parseLong(session.currentUser().getCivilId()));
        return params;
    }

    /**
     * The cache is keyed by the directory name and the civil ID. loadCachedDonations reads with
     * exactly these keys.
     */
    private static void cacheDonations(BloodDonationsFragment fragment, String response) {
        PersonImageCache.save(fragment.context, response, "DIR_BLOOD_DONATIONS", fragment.session.currentUser().getCivilId());
    }

    private static void reloadFromCache(BloodDonationsFragment fragment) {
        fragment.loadCachedDonations();
    }

    private void fetchDonations() {
        // The spinner starts here, and every guarded response or failure path stops it.
        refreshLayout.setRefreshing(true);
        String token = ApiUtils.bearerHeader(session.getCredentials().getToken());
        apiService.getDonationsHistory(token, buildRequestParams()).enqueue(new Callback<BloodDonationApiHolder>() {
            @Override
            public void onResponse(Call<BloodDonationApiHolder> call, Response<BloodDonationApiHolder> response) {
                // Callbacks can arrive after the fragment has left its host, so views are touched
                // only while context is set and the fragment is added.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // isSuccessful accepts any 2xx code, but only a 200 with a body goes on. A
                        // 204, for example, just stops the spinner.
                        if (response.code() == 200 && response.body() != null) {
                            BloodDonationApiHolder donationsHolder = response.body();
                            if (donationsHolder.getCode() == 0) {
                                // The cache stores the Gson serialization of the parsed body, not
                                // the raw response, so loadCachedDonations can parse it back with
                                // the same class.
                                String json = new Gson().toJson(response.body());
                                bindDonations(donationsHolder);
                                cacheDonations(BloodDonationsFragment.this, json);
                            } else if (donationsHolder.getCode() == 4) {
                                reloadFromCache(BloodDonationsFragment.this);
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            } else {
                                reloadFromCache(BloodDonationsFragment.this);
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        // An HTTP 401 or 403 logs the user out. The string dialog is still shown
                        // after that.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<BloodDonationApiHolder> call, Throwable t) {
                // A transport failure shows the dialog and stops the spinner without falling back
                // to the cache.
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The donor's upcoming appointments go into the next list through the helper adapter, whose
     * rows offer Cancel; with none (code 4) the list is empty.
     */
    private void fetchAppointments() {
        // The result is a single appointment, so the list holds at most one row. The layout
        // manager and adapter are replaced on each response, and a failure leaves the previous
        // list as it was.
        String token = ApiUtils.bearerHeader(session.getCredentials().getToken());
        apiService.getDonerAppointments(token, buildRequestParams()).enqueue(new Callback<BloodDonationApptApiHolder>() {
            @Override
            public void onResponse(Call<BloodDonationApptApiHolder> call, Response<BloodDonationApptApiHolder> response) {
                if (context != null && isAdded() && response.body() != null) {
                    ArrayList appointments = new ArrayList();
                    if (response.body().getCode() == 0 && response.body().getResult() != null) {
                        appointments.add(response.body().getResult());
                    }
                    helper = new BloodDonationAppointmentsAdapter(appointments, BloodDonationsFragment.this, context);
                    nextList.setLayoutManager(new LinearLayoutManager(context));
                    nextList.setAdapter(helper);
                }
            }

            @Override
            public void onFailure(Call<BloodDonationApptApiHolder> call, Throwable t) {
            }
        });
    }

    private void loadDonations() {
        // The adapter is rebuilt before loading, so stale rows vanish even when the new data has
        // no donations.
        setupRecycler();
        // Online, the two calls run concurrently and each binds its own list. Offline, only the
        // donations come from cache; the appointments list keeps whatever it held.
        if (session.isNetworkAvailable()) {
            fetchDonations();
            fetchAppointments();
        } else {
            loadCachedDonations();
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringIds.group_padlock), context.getResources().getString(StringIds.group_no_internet), context.getResources().getString(StringIds.group_no_internet_action), DrawableIds.ic_no_internet);
        }
    }

    private void loadCachedDonations() {
        // Without a cache entry nothing is bound. If Gson returns null for the stored text,
        // bindDonations returns without changes.
        if (PersonImageCache.exists(context, "DIR_BLOOD_DONATIONS", session.currentUser().getCivilId())) {
            String response = PersonImageCache.load(context, "DIR_BLOOD_DONATIONS", session.currentUser().getCivilId());
            Gson gson = new Gson();
            BloodDonationApiHolder donationsHolder = gson.fromJson(response, BloodDonationApiHolder.class);
            bindDonations(donationsHolder);
        }
    }

    private void markWhatsNewSeen() {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("PREFS_WHATS_NEW", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("PARAM_WHATS_NEW_VIRTUAL_BLOOD_DONATIONS", true);
        // apply writes in the background. A later hasSeenWhatsNew call on the same preferences
        // sees the key at once.
        editor.apply();
    }

    private void setDonationsList(ArrayList items) {
        adapter.setDonations(items);
    }

    private void onBackClicked(View view) {
        hostNavigator.navigateBack();
    }

    private void onAddClicked(View view) {
        showSelectAppointment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle is cleared after the super call, so none of the instance state gathered so
        // far is saved. The title survives because it lives in the arguments bundle.
        outState.clear();
    }

    @Override
    public void onItemAction(Object item, String action, int position) {
        Log.d("test", "clicked - " + item.toString());
        if (item instanceof BloodDonationApptApiHolder.BloodDonationAppt) {
            BloodDonationApptApiHolder.BloodDonationAppt appointment = (BloodDonationApptApiHolder.BloodDonationAppt) item;
            switch (action) {
                case "ACTION_CANCEL":
                    if (session.isNetworkAvailable()) {
                        showCancelDialog(appointment, position);
                    } else {
                        Snackbar.make(nextList, context.getResources().getString(StringIds.group_snack_cancel_app), Snackbar.LENGTH_SHORT).setBackgroundTint(getResources().getColor(ColorIds.snackbar_color)).show();
                    }
                    break;
            }
        }
    }

    /**
     * These static accessors let the anonymous dialog listener in showCancelDialog reach the
     * fragment's fields.
     */
    private static CancelAppointmentDialogFragment getCancelDialog(BloodDonationsFragment fragment) {
        return fragment.cancelDialog;
    }

    private static Context contextOf(BloodDonationsFragment fragment) {
        return fragment.context;
    }

    private static BaseRecyclerAdapter getHelper(BloodDonationsFragment fragment) {
        return fragment.helper;
    }

    /**
     * A new dialog is created on every call and replaces the cancelDialog field.
     */
    private void showCancelDialog(BloodDonationApptApiHolder.BloodDonationAppt appointment, int position) {
        cancelDialog = CancelAppointmentDialogFragment.newBloodDonationInstance(appointment, position, true);
        cancelDialog.setListener(new DialogFragmentInterface() {
            @Override
            public void onCancel() {
                //no need to implement this
            }

            // The position given by the dialog shadows the outer position. onRetry first dismisses
            // the cancel dialog, and then a message dialog opens whose root is the confirm target.
            @Override
            public void onOptionSelected(int position) {
                onRetry();
                Dialog dialog = new Dialog(contextOf(BloodDonationsFragment.this), StyleIds.pop_dialog);
                dialog.setContentView(LayoutIds.alt_dialog_internet);

                ConstraintLayout layout = dialog.findViewById(ViewIds.dialogRoot);
                TextView message = dialog.findViewById(ViewIds.dialogMessage);
                message.setText(contextOf(BloodDonationsFragment.this).getResources().getString(StringIds.group_internet_escape));

                layout.setOnClickListener(view -> onConfirmClicked(dialog, position, view));

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            // Tapping the root closes the message dialog and removes the row at that position from
            // the appointments adapter. The removal here is only in the local list.
            private void onConfirmClicked(Dialog dialog, int position, View view) {
                dialog.dismiss();
                ((BloodDonationAppointmentsAdapter) getHelper(BloodDonationsFragment.this)).removeItem(position);
            }

            @Override
            public void onRetry() {
                getCancelDialog(BloodDonationsFragment.this).dismiss();
            }

            @Override
            public void onResult(String result) {
                //no need to implement this
            }
        });
        cancelDialog.show(getChildFragmentManager(), CancelAppointmentDialogFragment.class.getSimpleName());
    }

    public String formatDaysCount(long days) {
        // The long is turned into an int through its string form, so a value outside the int range
        // throws NumberFormatException. The number picks the plural form and is also the format
        // argument: 1 gives the singular text and 30 the plural.
        int number = Integer.parseInt(String.valueOf(days));
        return getResources().getQuantityString(PluralIds.days, number, number);
    }

    private void showSelectAppointment() {
        Bundle bundle = new Bundle();
        bundle.putInt("donationTag", 1);
        // setArguments replaces any arguments bundle already set on the new fragment, so the
        // select fragment ends up with only the donationTag entry.
        SelectInstituteClinicsAppointmentFragment instituteClinicsFragment = SelectInstituteClinicsAppointmentFragment.newInstance();
        instituteClinicsFragment.setArguments(bundle);
        instituteClinicsFragment.setCancelable(true);
        instituteClinicsFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    private void showWhatsNew() {
        // The flag is written before showing, and the pager cannot be cancelled, so it appears
        // only on the first visit.
        markWhatsNewSeen();
        DialogFragment pagerFragment = WhatsNewPagerFragment.newInstance(3, 10);
        pagerFragment.setCancelable(false);
        pagerFragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }

    public String localizeDonationType(String donationType) {
        // Matching is exact and case-sensitive, and the two labels with a double space must arrive
        // with that double space. Null, empty or unknown types return the no-record text.
        if (donationType != null && !donationType.isEmpty()) {
            switch (donationType) {
                case "Whole Blood":
                    return context.getResources().getString(StringIds.group_whole_blood);
                case "Apheresis Platelets":
                    return context.getResources().getString(StringIds.group_apheresis_platelets);
                case "Apheresis  Red Cells":
                    return context.getResources().getString(StringIds.group_apheresis_red_cells);
                case "Apheresis  Fresh Frozen Plasma":
                    return context.getResources().getString(StringIds.group_apheresis_plasma);
            }
        }
        return context.getResources().getString(StringIds.group_no_record);
    }

    /**
     * The host must implement both FragmentNavigator and NavigationHost, or these casts throw
     * ClassCastException. The bottom navigation hidden here is made visible again in onPause.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.session = (FragmentNavigator) context;
        this.hostNavigator = (NavigationHost) context;
        hostNavigator.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view, wires it, starts loading and may show the what's-new
        // pager. Later calls reuse the view, detaching it from its old parent so it can be
        // attached again, and do not reload.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_blood_donations, container, false);
            setupViews();
            loadDonations();
            if (!hasSeenWhatsNew()) {
                showWhatsNew();
            }
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bottom navigation is hidden each time the fragment resumes, because onPause makes it
        // visible again.
        hostNavigator.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        hostNavigator.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(Object item, String action) {
        //no need to implement this
    }

    @Override
    public void onRefresh() {
        // Only the summary views are blanked. The next-donation labels keep their visibility with
        // empty text, and the info and empty views keep their state until bindDonations sets them.
        bloodTypeImage.setImageDrawable(null);
        donationCount.setText("");
        donationsLabel.setText("");
        statusText.setText("");
        statusDescription.setText("");
        statusText.setBackgroundResource(0);
        nextDonationOne.setText("");
        nextDonationThree.setText("");
        nextDonationTwo.setText("");
        nextDonationOther.setText("");

        loadDonations();
    }
}
