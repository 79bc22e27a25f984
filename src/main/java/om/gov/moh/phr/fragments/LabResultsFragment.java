/*
 * Lists the user's lab orders grouped by encounter, in recent or all mode depending on the filter
 * argument, with a search box that narrows the orders by procedure name. loadOrders is the entry
 * point from onCreateView and pull-to-refresh. When online, fetchOrders applies the reply and
 * writes its JSON to a cache file keyed by mode and civil id. When offline or after a failed
 * request, the same file is read back through loadFromCache. applyOrders is where the shown list
 * and labOrders are replaced. onQueryTextChange always filters from labOrders, so a search works
 * on the last applied data. The host activity must implement both FragmentNavigator and
 * NavigationHost.
 */
package om.gov.moh.phr.fragments;

import app.adapters.LabOrdersListAdapter;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;
import app.network.ApiUtils;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.Dimen;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import android.content.Context;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiLabOrdersListHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LabResultsFragment extends Fragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when created without an argument; onPause acts only when it is set.
     */
    private String filterType;
    private SearchView searchView;
    private ApiService apiService;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessageView;
    /**
     * This first instance is never attached to recyclerView; bindAdapter replaces it, so filtering
     * before any data is applied changes nothing on screen.
     */
    private LabOrdersListAdapter adapter = new LabOrdersListAdapter();
    /**
     * Picks the query value "recent" or "all" and the matching cache directory; it defaults to
     * all.
     */
    private boolean showRecent = false;
    /**
     * Holds ApiOredresList groups, which onQueryTextChange casts each element to; it is replaced
     * only by applyOrders.
     */
    private ArrayList labOrders = new ArrayList<>();
    private View rootView;
    private Context context;
    private FragmentNavigator host;
    private NavigationHost navigator;

    public LabResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Hides the search box together with the list, so there is nothing to filter; applyOrders
     * reverses every change made here.
     */
    private void showEmptyState(String text) {
        //hide results view & show empty view
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyMessageView.setText(text);
    }

    /**
     * When offline, this stops the spinner, shows cached orders for the current mode if a file
     * exists, and then shows the no-internet dialog.
     */
    private void loadOrders() {
        if(host.isNetworkAvailable()) {
            fetchOrders();
        } else {
            swipeRefresh.setRefreshing(false);
            loadFromCache();
            BottomSheetDialogs.Companion.showInfoDialog(
                    context,
                    context.getResources().getString(StringRes.noInternetTitle),
                    context.getResources().getString(StringRes.noInternetMessage),
                    context.getResources().getString(StringRes.okLabel),
                    DrawableRes.noInternetIcon
            );
        }
    }

    /**
     * If no cache file exists for this civil id, the screen keeps whatever it showed before.
     */
    private void loadAllFromCache() {
        if(PersonImageCache.exists(context, "DIR_ALL_LAB_INVESTIGATIONS", host.currentUser().getCivilId())) {
            String savedFile = PersonImageCache.read(context, "DIR_ALL_LAB_INVESTIGATIONS", host.currentUser().getCivilId());
            ApiLabOrdersListHolder cachedOrders = new Gson().fromJson(savedFile, ApiLabOrdersListHolder.class);
            applyOrders(cachedOrders);
        }
    }

    private void loadFromCache() {
        if(showRecent) {
            loadRecentFromCache();
        }else {
            loadAllFromCache();
        }
    }

    /**
     * Builds the request parameters. The civil id is sent as a Long, so a non-numeric id throws
     * NumberFormatException before any request. For example, "12345" in all mode gives
     * civilId=12345, data="all" and source="".
     */
    private Map buildQuery(String civilId) {
        Map<String, Object> map = new HashMap<>();
        map.put("civilId", Long.parseLong(civilId));
        if(showRecent) {
            map.put("data","recent");
        } else {
            map.put("data", "all");
        }
        map.put("source", "");
        return map;
    }

    private void fetchOrders() {
        // Shows the spinner; every response path that passes the attachment checks turns it off.
        swipeRefresh.setRefreshing(true);
        String headerWithBearer = ApiUtils.bearerHeader(host.getAccessToken().getToken());

        apiService.labOrderGroupByEncounters(headerWithBearer, buildQuery(host.currentUser().getCivilId())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Failure handling runs only while the fragment is attached: stop the spinner,
                // fall back to the cache, then show an error dialog.
                if(context != null) {
                    if (isAdded()) {
                        swipeRefresh.setRefreshing(false);
                        loadFromCache();
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {
                            // Another 2xx status or a null body applies nothing; only the spinner
                            // is stopped.
                            if(response.code() == 200) {
                                if(response.body() != null) {
                                    ApiLabOrdersListHolder result = (ApiLabOrdersListHolder) response.body();
                                    // Code 0 applies and caches the orders, code 4 shows the empty
                                    // message for the current mode, and any other code falls back
                                    // to the cache with an error dialog.
                                    if(result.getCode() == 0) {
                                        applyOrders(result);
                                        // Serializes the same body object that was applied, so
                                        // loadFromCache can parse it back as an
                                        // ApiLabOrdersListHolder.
                                        String ordersToSave = new Gson().toJson(response.body());
                                        if(showRecent) {
                                            saveRecentOrders(ordersToSave);
                                        } else {
                                            saveAllOrders(ordersToSave);
                                        }
                                    } else if (result.getCode() == 4) {
                                        if(showRecent) {
                                            showEmptyState(context.getResources().getString(StringRes.noRecentLabResults));
                                        } else {
                                            showEmptyState(context.getResources().getString(StringRes.noLabResults));
                                        }
                                    } else {
                                        loadFromCache();
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            }
                        }else {
                            // A 401 or 403 logs the user out; the error dialog is shown either
                            // way, and the cache is not consulted.
                            if(response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }

                        // Reached for every response that passes the context and isAdded checks,
                        // including non-2xx ones.
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void loadRecentFromCache() {
        if(PersonImageCache.exists(context, "DIR_RECENT_LAB_INVESTIGATIONS", host.currentUser().getCivilId())) {
            String savedFile = PersonImageCache.read(context, "DIR_RECENT_LAB_INVESTIGATIONS", host.currentUser().getCivilId());
            ApiLabOrdersListHolder cachedOrders = new Gson().fromJson(savedFile, ApiLabOrdersListHolder.class);
            applyOrders(cachedOrders);
        }
    }

    /**
     * "Recent" selects recent mode, and any other value selects all. A non-null value also makes
     * onPause select navigation item 0.
     */
    public static LabResultsFragment newInstance(String filterType) {
        LabResultsFragment fragment = new LabResultsFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM1", filterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overwrites the all-mode cache file for the current user's civil id.
     */
    private void saveAllOrders(String orders) {
        PersonImageCache.write(context, orders, "DIR_ALL_LAB_INVESTIGATIONS", host.currentUser().getCivilId());
    }

    /**
     * Overwrites the recent-mode cache file for the current user's civil id.
     */
    private void saveRecentOrders(String orders) {
        PersonImageCache.write(context, orders, "DIR_RECENT_LAB_INVESTIGATIONS", host.currentUser().getCivilId());
    }

    /**
     * A null result list changes nothing, so an empty state or an earlier list stays visible.
     */
    private void applyOrders(ApiLabOrdersListHolder orders) {
        if (orders.getmResult() != null) {
            labOrders = orders.getmResult();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchView.setEnabled(true);
            searchView.setVisibility(View.VISIBLE);
            bindAdapter(labOrders);
        }
    }

    /**
     * Creates a new adapter, layout manager and layout animation on each bind, so the list
     * animates in every time data is applied.
     */
    private void bindAdapter(ArrayList orders) {
        adapter = new LabOrdersListAdapter(orders, host, context, Boolean.TRUE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(adapter);
    }

    private void initViews(View view) {
        emptyMessageView = view.findViewById(AppResourceIds.emptyMessageText);
        recyclerView = view.findViewById(AppResourceIds.labResultsList);
        recyclerView.setNestedScrollingEnabled(false);
        searchView = view.findViewById(AppResourceIds.searchView);
        // Looks up the platform's inner text field of the SearchView by resource name and sets its
        // size in pixels from a dimension resource.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchView.setOnQueryTextListener(this);
        emptyView = view.findViewById(AppResourceIds.emptyLayout);
        swipeRefresh = view.findViewById(AppResourceIds.swipeRefresh);
        swipeRefresh.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pull-to-refresh only when the list is scrolled to the top
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when the first visible row's top is at or below
                // zero offset; for example, a top of -40 after scrolling disables it. An empty
                // list counts as being at the top.
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Swaps the data in the bound adapter without rebuilding the list or its animation.
     */
    private void filterAdapter(ArrayList orders){
        adapter.setLabOrders(orders);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        host = (FragmentNavigator) context;
        // Both casts throw ClassCastException if the activity lacks either interface.
        navigator = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("ARG_PARAM1") != null) {
            filterType = getArguments().getString("ARG_PARAM1");
            // The comparison is case-sensitive, so "recent" in lower case selects all mode.
            showRecent = filterType.equals("Recent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentLabResults, container, false);

            final String BASE_URL = "https://api.example/ehr/";

            apiService = ApiUtils.retrofit(BASE_URL, context).create(ApiService.class);

            initViews(rootView);
            loadOrders();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list from labOrders.
        if(newText.length() == 0){
            filterAdapter(labOrders);
        }else {
            ArrayList ordersList = new ArrayList();
            // Counts matches in the current group; it is reset after a matching group is added, so
            // each group is judged on its own.
            int found = 0;
            for(int i = 0; i < labOrders.size(); i++) {
                ArrayList<ApiLabOrdersListHolder.LabOrder> orderList = new ArrayList<>();
                for (int j = 0; j < ((ApiLabOrdersListHolder.ApiOredresList) labOrders.get(i)).getLabOrders().size(); j++) {
                    // Case-insensitive substring match on the procedure name; for example, "GLU"
                    // matches "Glucose fasting". Groups with no match are left out entirely.
                    if (((ApiLabOrdersListHolder.ApiOredresList) labOrders.get(i)).getLabOrders().get(j).getProcName().toLowerCase().contains(newText.toLowerCase())) {
                        orderList.add(((ApiLabOrdersListHolder.ApiOredresList) labOrders.get(i)).getLabOrders().get(j));
                        found++;
                    }
                }
                if(found > 0) {
                    // A copy of the group shows the matches; the loaded group stays whole.
                    ApiLabOrdersListHolder.ApiOredresList shown = new Gson().fromJson(new Gson().toJson(labOrders.get(i)), ApiLabOrdersListHolder.ApiOredresList.class);
                    // The JSON round trip gives a separate copy, so replacing its orders leaves
                    // labOrders whole for the next query.
                    shown.setLabOrders(orderList);
                    ordersList.add(shown);
                    found = 0;
                }
            }
            filterAdapter(ordersList);
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(filterType != null) {
            // When started with a filter, leaving the screen selects the first navigation item.
            navigator.setSelectedNavItem(0);
        }
    }

    @Override
    public void onRefresh() {
        // Runs the same path as the first load, including the cache fallback when offline.
        loadOrders();
    }
}
