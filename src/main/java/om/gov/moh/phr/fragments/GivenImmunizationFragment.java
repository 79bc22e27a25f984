/*
 * Shows the signed-in profile's given immunizations as a searchable list. The list comes from the
 * records API, or from a JSON copy cached per civil ID when the device is offline or the server
 * returns an unexpected code. onCreateView inflates the layout once, binds the views and calls
 * requestData, and pull-to-refresh calls requestData again. A successful fetch is drawn through
 * showHolder and showList and then written to the cache, which loadCachedImmunizations later
 * parses back with Gson. Search text goes to the adapter's filter, and an empty-state card
 * replaces both the list and the search box whenever there is nothing to show.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.Dimen;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.VaccinationAdapter;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import app.network.ApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiImmunizationHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The host activity must implement both NavigationHost and FragmentNavigator, because onAttach
 * casts the context to each. The fragment listens to its own search box, refresh layout and
 * adapter items.
 */
public class GivenImmunizationFragment extends Fragment implements SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, ItemActionListener {

    /**
     * Inflated once and reused when the view is recreated, so the views and the adapter survive
     * for as long as this fragment instance lives.
     */
    private View rootView;
    /**
     * Set in onAttach. The network callbacks check it for null before touching the UI.
     */
    private Context context;
    private TextView messageView;
    private SearchView searchView;
    private NavigationHost callbacks;
    private FragmentNavigator session;
    private ApiService apiService;
    private VaccinationAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Empty-state container that holds messageView and is shown in place of the list.
     */
    private LinearLayout cardView;

    /**
     * True when either calendar permission is granted; both are not needed. The adapter receives
     * this flag only when a list is built, so a permission change takes effect on the next
     * showList.
     */
    private boolean hasCalendarPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides and disables the search box together with the list, so filtering is impossible while
     * the message card is visible. showList reverses each of these steps.
     */
    private void showEmptyMessage(String msg) {
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    /**
     * When offline, the cached list is shown first and then the offline dialog. The spinner is
     * stopped here because no network callback will stop it.
     */
    private void requestData() {
        if (session.isConnected()) {
            fetchFromServer();
        } else {
            refreshLayout.setRefreshing(false);
            loadCachedImmunizations();
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage), context.getResources().getString(StringRes.offlineButton),
                    DrawableRes.offlineIcon);
        }
    }

    private void loadCachedImmunizations() {
        // Entries are keyed by the fixed directory name plus the profile's civil ID, so each
        // profile reads its own entry. When there is no entry, the screen is left unchanged.
        if (PersonImageCache.contains(context, "DIR_GIVEN_IMMUNIZATION", session.getProfile().getCivilId())) {
            String json = PersonImageCache.get(context, "DIR_GIVEN_IMMUNIZATION", session.getProfile().getCivilId());
            ApiImmunizationHolder holder = new Gson().fromJson(json, ApiImmunizationHolder.class);
            showHolder(holder);
        }
    }

    private void fetchFromServer() {
        refreshLayout.setRefreshing(true);
        String authorizationHeader = ApiUtils.bearerHeader(session.currentUser().getToken());
        Map<String, String> params = buildRequestParams();
        Call<ApiImmunizationHolder> call = apiService.givenImmunization(authorizationHeader, params);
        // These callbacks run after the request completes, which can be after the fragment has
        // been detached.
        call.enqueue(new Callback<ApiImmunizationHolder>() {
            @Override
            public void onResponse(Call<ApiImmunizationHolder> call, Response<ApiImmunizationHolder> response) {
                // Once the fragment is detached, all UI work is skipped, including stopping the
                // spinner.
                if (context == null || !isAdded()) return;
                if (response.isSuccessful()) {
                    if (response.code() == 200) {
                        // A 200 response with no body shows nothing new; only the spinner is
                        // stopped below.
                        if (response.body() != null) {
                            ApiImmunizationHolder holder = response.body();
                            // Code 0 carries data and code 4 shows the no-records card. Any other
                            // code falls back to the cache and shows a dialog. The cache is
                            // written only on code 0, after the list is drawn.
                            if (holder.getCode() == 0) {
                                showHolder(holder);
                                String json = new Gson().toJson(response.body());
                                cacheResponse(json);
                            } else if (holder.getCode() == 4) {
                                showEmptyMessage(context.getResources().getString(StringRes.noRecordsMessage));
                            } else {
                                loadCachedImmunizations();
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    }
                } else {
                    // A 401 or 403 logs the user out. Every unsuccessful response, these two
                    // included, also shows the error dialog.
                    if (response.code() == 401 || response.code() == 403) {
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                // Reached on every attached response path, so the spinner stops whatever the
                // outcome.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ApiImmunizationHolder> call, Throwable t) {
                if (context == null || !isAdded()) return;
                // Transport failures show a different dialog and do not fall back to the cache.
                BottomSheetDialogs.Companion.showStringDialog(context);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A new map is built for each request, holding two fixed keys plus the profile's civil ID.
     */
    private Map<String, String> buildRequestParams() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("data", "");
        requestMap.put("source", "");
        requestMap.put("civilId", session.getProfile().getCivilId());
        return requestMap;
    }

    public static GivenImmunizationFragment newInstance() {
        return new GivenImmunizationFragment();
    }

    private void cacheResponse(String response) {
        // Overwrites the entry that loadCachedImmunizations reads. In this call the JSON comes
        // before the directory name and the civil ID.
        PersonImageCache.put(context, response, "DIR_GIVEN_IMMUNIZATION", session.getProfile().getCivilId());
    }

    private void showHolder(ApiImmunizationHolder holder) {
        // A null result list leaves the current screen as it is rather than showing the empty
        // message.
        if (holder.getmResult() != null) {
            showList(holder.getmResult());
        }
    }

    private void showList(final ArrayList<ApiImmunizationHolder.Result> list) {
        if (list.size() > 0) {
            // A new adapter is built for every list, which drops any filter already applied to the
            // old one. This branch is the only place the search box is re-enabled.
            adapter = new VaccinationAdapter(list, context, false, hasCalendarPermission(), this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.setAdapter(adapter);
            cardView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchView.setEnabled(true);
            searchView.setVisibility(View.VISIBLE);
        } else {
            // An empty list gets the same no-records card as server code 4.
            showEmptyMessage(context.getResources().getString(StringRes.noRecordsMessage));
        }
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    private void bindViews(View view) {
        messageView = view.findViewById(AppResourceIds.messageText);
        recyclerView = view.findViewById(AppResourceIds.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        searchView = view.findViewById(AppResourceIds.searchView);
        // The platform SearchView's inner text field is only reachable by its framework id
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView searchTextView = searchView.findViewById(id);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchView.setOnQueryTextListener(this);
        refreshLayout = view.findViewById(AppResourceIds.swipeRefresh);
        // The pull distance needed to trigger a refresh is one tile size in pixels, as returned by
        // AppUtils.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);
        cardView = view.findViewById(AppResourceIds.emptyLayout);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Pull-to-refresh is only enabled while the list is scrolled to the top
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children the position counts as 0, so refresh stays enabled on an empty
                // list. A first child whose top is at -40 px means the list is scrolled, so
                // refresh is disabled.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the existing adapter redraw when the user returns; otherwise the list is rebuilt
        // only by a fetch or a cache load.
        if (adapter != null) adapter.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is kept in the saved state, so a recreated instance starts with empty fields and
        // fetches again.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException if the host does not implement the interface.
        callbacks = (NavigationHost) context;
        session = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the API client, binds the views and requests data. Later
        // calls reuse the same view tree and the data already shown.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentGivenImmunization, container, false);
            Retrofit retrofit = ApiUtils.retrofit("https://records.example/nehrapi/", context);
            apiService = retrofit.create(ApiService.class);
            bindViews(rootView);
            requestData();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned to be added again.
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since filtering already happens on
        // each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            // The adapter filters on every text change. Before a list exists, typing has no
            // effect.
            adapter.filter(newText);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the host's selected tab to 0 each time this page pauses.
        callbacks.setSelectedTab(0);
    }

    /**
     * Item callbacks from the adapter are received here but have no effect.
     */
    @Override
    public void onItemAction(Object item, String action, int position) {
    }

    @Override
    public void onItemSelect(Object item, String action) {
    }
}
