/*
 * Shows the signed-in user's medication records grouped by encounter, either the recent set (when
 * opened with the "Active" filter) or all of them. On first view creation it fetches from the
 * network when the session is online and writes the JSON response to a per-user cache file, or
 * reads that file when offline. Both paths end in displayHolder, which stores the list in
 * medications and builds a fresh adapter. The search box then filters that stored list locally by
 * medicine name. Pull-to-refresh and a granted calendar permission request both repeat the load.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.Dimen;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.MedicationAdapter;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import app.network.ApiUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiMedicationHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the SearchView query listener and the swipe refresh listener in bindViews,
 * and as the ItemActionListener handed to each new MedicationAdapter.
 */
public class MedicationFragment extends Fragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, ItemActionListener {

    private Context context;
    private View rootView;
    private ApiService apiService;
    private RecyclerView recyclerView;
    private MedicationAdapter adapter;
    /**
     * True only when the filter argument is exactly "Active"; it picks both the "data" request
     * value and which cache directory is read and written.
     */
    private boolean    activeOnly = false;
    /**
     * Null when no argument was passed; a non-null value makes onPause switch the host to tab 0.
     */
    private String     filter     = null;
    private TextView   emptyView;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Unfiltered source list for searching; null until displayHolder first receives a non-null
     * result.
     */
    private ArrayList<ApiMedicationHolder.ApiMedicationInfo> medications;
    private LinearLayout messageLayout;
    private NavigationHost   listener;
    private FragmentNavigator session;

    /**
     * Registered in the field initializer so registration happens before the fragment is created,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    this::onPermissionResult
            );

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException if the host does not implement FragmentNavigator and
        // NavigationHost.
        this.session = (FragmentNavigator) context;
        listener = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("ARG_PARAM1") != null) {
            this.filter = getArguments().getString("ARG_PARAM1");
            // The comparison is case-sensitive, so "active" or "ACTIVE" leaves activeOnly false
            // and loads all records.
            this.activeOnly = filter.equals("Active");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreations, so inflating, binding and the first
        // load happen once; a reused view is detached from its old parent because a view with a
        // parent cannot be added to another container.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_medication, container, false);
            apiService = ApiUtils.retrofit("https://records.example/nehrapi/", context).create(ApiService.class);
            bindViews(rootView);
            initialLoad();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current rows on return; adapter stays null until data has been displayed at
        // least once.
        if (adapter != null) adapter.refresh();
    }

    @Override
    public void onRefresh() {
        if (session.isOnline()) {
            fetchFromNetwork();
        } else {
            // No network callback will run on this path, so the refresh spinner must be stopped
            // here by hand.
            loadFromCache();
            swipeRefreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage),
                    context.getResources().getString(StringRes.offlineAction),
                    DrawableRes.incident_info_icon);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything super just wrote, so nothing of this fragment's state is carried into
        // a recreated instance.
        outState.clear();
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // An empty query restores the full list.
        if (text.length() == 0) {

            updateAdapterList(medications);

        } else if (medications != null) {

            // Keeps each encounter with at least one medicine whose name contains the query
            // ignoring case, in original order; e.g. "para" keeps an encounter listing
            // "Paracetamol". When medications is still null nothing changes.
            ArrayList<ApiMedicationHolder.ApiMedicationInfo> updatedList = new ArrayList<>();
            String query = text.toLowerCase();
            for (int i = 0; i < medications.size(); i++) {
                for (int j = 0; j < medications.get(i).getMedication().size(); j++) {
                    if (medications.get(i).getMedication().get(j).getMedicineName().toLowerCase().contains(query)) {
                        updatedList.add(medications.get(i));
                        // One match is enough to list the encounter once
                        break;
                    }
                }
            }

            updateAdapterList(updatedList);


        }

        // Returning false lets the SearchView apply its default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment opened with a filter sends the host back to tab 0 whenever it is paused.
        if (this.filter != null) listener.selectTab(0);
    }

    @Override
    public void onItemAction(Object item, String actionType, int position) {
    }

    @Override
    public void requestCalendarPermissions(Object item, String actionType) {
        // The answer arrives in onPermissionResult through the launcher registered at
        // construction.
        permissionLauncher.launch(new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        });
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // Counts as granted only when both calendar permissions are true; an empty map, as
        // returned when the request is cancelled, counts as denied.
        boolean granted = result.size() > 0 &&
                Boolean.TRUE.equals(result.get(Manifest.permission.READ_CALENDAR)) &&
                Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_CALENDAR));

        if (granted) {
            // Reloading rebuilds the adapter, which reads hasCalendarPermissions again and so sees
            // the new grant.
            onRefresh();
        } else {
            Toast.makeText(context,
                    context.getResources().getString(StringRes.calendarPermissionDenied),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the filter under the key that onCreate reads.
     */
    public static MedicationFragment newInstance(String filter) {
        MedicationFragment fragment = new MedicationFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM1", filter);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean hasCalendarPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides and disables search together with the list so an empty result cannot be filtered.
     */
    private void showEmptyMessage(String message) {
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
        emptyView.setText(message);
    }

    /**
     * Unlike onRefresh, the offline branch does not touch the spinner, since nothing has started
     * it yet.
     */
    private void initialLoad() {
        if (session.isOnline()) {
            fetchFromNetwork();
        } else {
            loadFromCache();
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage),
                    context.getResources().getString(StringRes.offlineAction),
                    DrawableRes.incident_info_icon);
        }
    }

    /**
     * The cache file is named by the user's civil id; when none exists nothing is displayed and
     * the views stay as they are.
     */
    private void loadAllFromCache() {
        String directory = "DIR_ALL_PRESCRIPTIONS";
        String filename = session.currentUser().getCivilId();
        boolean fileExists = PersonImageCache.exists(context, directory, filename);

        if (fileExists) {
            String json = PersonImageCache.read(context, directory, filename);
            ApiMedicationHolder holder = new Gson().fromJson(json, ApiMedicationHolder.class);
            displayHolder(holder);
        }
    }

    private void loadFromCache() {
        if (activeOnly) {
            loadRecentFromCache();
        } else {
            loadAllFromCache();
        }
    }

    /**
     * Long.parseLong throws NumberFormatException when the civil id is not numeric.
     */
    private Map<String, Object> buildQueryParams(String civilId) {
        Map<String, Object> map = new HashMap<>();
        map.put("civilId", Long.parseLong(civilId));

        if (activeOnly) {
            map.put("data", "recent");
        } else {
            map.put("data", "all");
        }
        map.put("source", "");
        return map;
    }

    private void fetchFromNetwork() {
        // The spinner is stopped in both callbacks, but only while the fragment is still added.
        swipeRefreshLayout.setRefreshing(true);
        String token = session.getAuth().getToken();
        apiService.medicationReportsGroupByEncounters(ApiUtils.bearerHeader(token), buildQueryParams(session.currentUser().getCivilId())).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // The callback can arrive after the fragment is detached; isAdded skips all view
                // work then, because context itself is never cleared.
                if (context != null && MedicationFragment.this.isAdded()) {

                    if (response.isSuccessful()) {
                        // Only a 200 with a body is processed; any other success code or a null
                        // body leaves the list unchanged and only stops the spinner.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ApiMedicationHolder holder = (ApiMedicationHolder) response.body();
                                // Code 0 caches the serialized body and displays it, code 4 shows
                                // the matching empty message, and any other code falls back to the
                                // cache and shows an error dialog.
                                if (holder.getCode() == 0) {
                                    String json = new Gson().toJson(response.body());
                                    if (activeOnly) {
                                        cacheRecentPrescriptions(json);
                                    } else {
                                        cacheAllPrescriptions(json);
                                    }
                                    displayHolder(holder);
                                } else if (holder.getCode() == 4) {
                                    if (activeOnly) {
                                        showEmptyMessage(context.getResources().getString(StringRes.noRecentMedications));
                                    } else {
                                        showEmptyMessage(context.getResources().getString(StringRes.noMedications));
                                    }
                                } else {
                                    loadFromCache();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        }
                    } else {
                        // A 401 or 403 logs the user out; every unsuccessful status also shows the
                        // error dialog.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    // Reached for every response handled while added, whichever branch ran.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
                if (context != null && MedicationFragment.this.isAdded()) {
                    // Transport failures, such as no connection or a timeout, land here and never
                    // touch the cache.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    private void loadRecentFromCache() {
        String directory = "DIR_RECENT_PRESCRIPTIONS";
        String filename = session.currentUser().getCivilId();
        boolean fileExists = PersonImageCache.exists(context, directory, filename);

        if (fileExists) {
            String json = PersonImageCache.read(context, directory, filename);
            ApiMedicationHolder holder = new Gson().fromJson(json, ApiMedicationHolder.class);
            displayHolder(holder);
        }
    }

    /**
     * One file per civil id keeps each user's cached data separate.
     */
    private void cacheAllPrescriptions(@NonNull String json) {
        PersonImageCache.write(context, json, "DIR_ALL_PRESCRIPTIONS", session.currentUser().getCivilId());
    }

    private void cacheRecentPrescriptions(@NonNull String json) {
        PersonImageCache.write(context, json, "DIR_RECENT_PRESCRIPTIONS", session.currentUser().getCivilId());
    }

    /**
     * A null result leaves the current list and views untouched; otherwise a new adapter replaces
     * the old one rather than updating it.
     */
    private void displayHolder(ApiMedicationHolder holder) {
        if (holder.getmResult() != null) {
            medications = holder.getmResult();
            // The calendar option is always requested from this path.
            setupAdapter(medications, Boolean.TRUE);
            messageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchView.setEnabled(true);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter(ArrayList<ApiMedicationHolder.ApiMedicationInfo> data, Boolean showCalendar) {
        // Calendar permission is read once at construction, so a later grant only takes effect
        // with a new adapter.
        adapter = new MedicationAdapter(data, context, showCalendar, hasCalendarPermissions(), this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.list_animation);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(@NonNull View v) {
        emptyView = v.findViewById(AppResourceIds.empty_message);
        recyclerView = v.findViewById(AppResourceIds.recyclerviewList);
        recyclerView.setNestedScrollingEnabled(false);

        searchView = v.findViewById(AppResourceIds.medicationSearch);

        // Looks up the platform's own id for the SearchView's text field so its size can be set in
        // pixels from a dimension resource.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView editText = searchView.findViewById(searchTextId);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchView.setOnQueryTextListener(this);

        swipeRefreshLayout = v.findViewById(AppResourceIds.pullanddelete);
        // The pull distance needed to trigger a refresh is one tile size.
        swipeRefreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        swipeRefreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh only while the list is scrolled to the top
                final int top = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                // For example, a first child at top -40 after scrolling disables refresh, while an
                // empty list gives 0 and keeps it enabled.
                swipeRefreshLayout.setEnabled(top >= 0);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        messageLayout = v.findViewById(AppResourceIds.message_empty_layout);

    }

    /**
     * Skips the update when no adapter exists yet or the data is null, e.g. clearing the search
     * before the first load.
     */
    private void updateAdapterList(ArrayList<ApiMedicationHolder.ApiMedicationInfo> data) {
        if (adapter != null && data != null)
            adapter.setItems(data);
    }
}
