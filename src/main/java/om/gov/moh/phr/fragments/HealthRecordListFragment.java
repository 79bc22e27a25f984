/*
 * Shows a person's health encounter records as a vertical list, with a horizontal year filter and
 * a free-text search over them. When the host reports a connection, the records are fetched over
 * the network; otherwise they are read from a cache keyed by civil id. A response with code 0 is
 * turned back into JSON and cached before it is shown. Both paths end in showEncounters, which
 * keeps the full list in encountersAll, fills the year chips and hands the list to the adapter.
 * Year and text filters build new lists from encountersAll and never change it. The inflated view
 * is kept in a field and reused by later onCreateView calls, and onAttach must run first because
 * it supplies context, host and navigationHost.
 */
package om.gov.moh.phr.fragments;

import app.adapters.EncounterAdapter;
import app.adapters.SingleChoiceAdapter;
import app.network.ApiUtils;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.Dimen;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DividerDecoration;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Passes itself to the year adapter as its item listener and registers itself as the
 * pull-to-refresh listener.
 */
public class HealthRecordListFragment extends Fragment implements ItemActionListener, SwipeRefreshLayout.OnRefreshListener {

    private String title;
    /**
     * Both are null until the first load and both are set in showEncounters. encountersAll holds
     * the response list itself and is read by search and year filtering, while allEncounters is a
     * copy that onItemClick indexes into.
     */
    private ArrayList encountersAll,allEncounters;
    private RecyclerView yearList,encounterList;
    private SingleChoiceAdapter yearAdapter;
    private SearchView searchView;
    private LinearLayout placeholderLayout;
    private CardView summaryCard;
    /**
     * Kept across onCreateView calls so the list, filters and loaded data survive the fragment's
     * view being rebuilt.
     */
    private View view;
    private EncounterAdapter adapter;
    private Context context;
    private TextView countText;
    private FragmentNavigator host;
    private View loadingView;
    private SwipeRefreshLayout refreshLayout;
    private NavigationHost navigationHost;
    private ApiService apiService;

    public HealthRecordListFragment() {
    }

    /**
     * The encounter list itself is not hidden here, so any list submitted earlier stays in the
     * adapter under the placeholder.
     */
    private void showEmptyState() {
        summaryCard.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        yearList.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        navigationHost.navigateBack();
    }

    /**
     * When offline and nothing is cached, loadFromCache does nothing, so only the no-connection
     * dialog appears and the screen stays as it was.
     */
    private void loadRecords() {
        if (host.isConnected()) {
            fetchFromNetwork();
        } else {
            loadFromCache();
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.noConnectionTitle), context.getResources().getString(StringRes.noConnectionMessage),
                    context.getResources().getString(StringRes.noConnectionButton), DrawableRes.noConnectionIcon);
        }
    }

    /**
     * Returning false leaves SearchView's own close handling in place after the query is cleared
     * and the full list is restored.
     */
    private boolean onSearchClose() {
        searchView.setQuery("", false);
        if (encountersAll != null)
            submitList(encountersAll);
        return false;
    }

    /**
     * Does nothing before the first load. The "all years" label is compared case-insensitively,
     * and other years are matched by substring rather than equality. For example, if 3 of 10
     * records contain "2021", the count text becomes "3 " plus the recordsInYear text plus
     * "2021!".
     */
    private void filterByYear(String year){
        if(encountersAll!= null) {
            if(!year.equalsIgnoreCase(context.getResources().getString(StringRes.allYears))) {
                ArrayList<ApiEncountersHolder.Encounter> temp = new ArrayList<>();
                for (ApiEncountersHolder.Encounter data : (ArrayList<ApiEncountersHolder.Encounter>) encountersAll)
                    if (data.getEncounterYear().contains(year))
                        temp.add(data);
                countText.setText(temp.size() + " " + context.getResources().getString(StringRes.recordsInYear) + year + "!");
                // Clear first so the adapter redraws the filtered list
                submitList(null);
                submitList(temp);
            }else{
                countText.setText(encountersAll.size() + " " + context.getResources().getString(StringRes.recordsFound));
                submitList(encountersAll);
            }
        }
    }

    /**
     * The title travels in the arguments bundle, so it is restored by the framework if the
     * fragment is recreated.
     */
    public static HealthRecordListFragment newInstance(String title) {
        HealthRecordListFragment fragment = new HealthRecordListFragment();
        Bundle args = new Bundle();
        // The "PARAM1" key must match the one read back in onCreate.
        args.putString("PARAM1", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void onTitleClick(View view) { navigationHost.navigateBack(); }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException if the attaching activity does not implement
        // FragmentNavigator and NavigationHost.
        host = (FragmentNavigator)context;
        navigationHost = (NavigationHost) context;
        // The bottom navigation is hidden here and in onResume, and set back to View.VISIBLE in
        // onPause.
        navigationHost.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("PARAM1");
        }
    }

    /**
     * The "ENCOUNTER" key combined with the profile's civil id gives each profile its own cached
     * response.
     */
    private void saveToCache(String data){
        PersonImageCache.saveItem(context, data,"ENCOUNTER",host.getProfile().getCivilId());
    }

    /**
     * Reads back the JSON written by saveToCache into the same ApiEncountersHolder type, so cached
     * and live data go through the same showEncounters path.
     */
    private void loadFromCache(){
        if (PersonImageCache.hasItem(context, "ENCOUNTER", (host.getProfile().getCivilId()))) {
            String data = PersonImageCache.getItem(context, "ENCOUNTER", (host.getProfile().getCivilId()));
            Gson gson = new Gson();
            ApiEncountersHolder responseObj = gson.fromJson(data, ApiEncountersHolder.class);
            showEncounters(responseObj);
        }
    }


    private void setupEncounterList() {
        // The encounter adapter receives the navigator host, not this fragment.
        adapter = new EncounterAdapter(context, host);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerDecoration dividerItemDecoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider));
        encounterList.addItemDecoration(dividerItemDecoration);
        // The layout animation plays when the list's children are laid out, giving the rows their
        // entry animation.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
        encounterList.setLayoutAnimation(controller);
        encounterList.setLayoutManager(layoutManager);
        encounterList.setItemAnimator(new DefaultItemAnimator());
        encounterList.setAdapter(adapter);
    }

    /**
     * Creates a new adapter on every call, so calling it from onRefresh drops the old year items
     * and selection until updateYearList fills it again.
     */
    private void setupYearList() {
        yearAdapter = new SingleChoiceAdapter(this, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        yearList.setLayoutManager(layoutManager);
        yearList.setItemAnimator(new DefaultItemAnimator());
        yearList.setAdapter(yearAdapter);
    }

    /**
     * A null list empties the adapter; the callers submit null and then the new list so the
     * filtered result is redrawn.
     */
    private void submitList(ArrayList list) {
        adapter.submitList(list);
    }

    /**
     * Must run before setupEncounterList and setupYearList, because those read the encounterList
     * and yearList fields assigned here.
     */
    private void bindViews(View view) {
        ImageButton btn = view.findViewById(AppResourceIds.backButton);
        btn.setOnClickListener(v -> onBackClick(v));
        TextView titleView = view.findViewById(AppResourceIds.titleText);
        titleView.setText(title);
        titleView.setOnClickListener(v -> onTitleClick(v));
        searchView = view.findViewById(AppResourceIds.searchView);
        // The platform's internal text field is looked up by resource name. The size unit is
        // TypedValue.COMPLEX_UNIT_PX, so the dimension is applied as raw pixels with no further
        // scaling.
        AutoCompleteTextView searchEditText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query restores the full list without copying it.
                if (encountersAll != null) {
                    if (s.length() == 0)
                    {
                        submitList(encountersAll);
                    }
                    else{
                        ArrayList<ApiEncountersHolder.Encounter> temp = new ArrayList<>();
                        // The query is lowercased, as the fields are. Only the first department of
                        // each encounter is searched.
                        s = s.toLowerCase();
                        for (ApiEncountersHolder.Encounter data : (ArrayList<ApiEncountersHolder.Encounter>)encountersAll)
                            if (data.getDepartmentArrayList().get(0).getValue().toLowerCase().contains(s) || data.getEstShortName().toLowerCase().contains(s) || data.getEstFullname().toLowerCase().contains(s)
                            || data.getPatientClass().toLowerCase().contains(s) || data.getEstFullnameNls().toLowerCase().contains(s)) {
                                temp.add(data);
                            }
                        submitList(null);
                        submitList(temp);
                    }
                }
                return false;
            }
        });
        searchView.setOnCloseListener(() -> onSearchClose());
        summaryCard = view.findViewById(AppResourceIds.summaryCard);
        encounterList = view.findViewById(AppResourceIds.encounterList);
        encounterList.setNestedScrollingEnabled(false);
        placeholderLayout = view.findViewById(AppResourceIds.emptyLayout);
        yearList = view.findViewById(AppResourceIds.yearList);
        yearList.setNestedScrollingEnabled(false);
        loadingView = view.findViewById(AppResourceIds.loadingView);
        countText = view.findViewById(AppResourceIds.countText);
        loadingView.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        // refreshLayout is assigned in onCreateView after bindViews returns. Scroll callbacks only
        // arrive once the list has content, so the field is set by then.
        encounterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is only allowed while the list is at its top
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ?
                        0 : recyclerView.getChildAt(0).getTop();
                // For example, a first row whose top is at -12 px disables refresh, while a top of
                // 0, or an empty list, enables it.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    private void showEncounters(ApiEncountersHolder response){
        // The content layout is shown first, and the code switches to the empty state if the
        // response or its result is null.
        showContent();
        if(response != null && response.getResult()!=null) {
            encountersAll = response.getResult();
            countText.setText(response.getResult().size()+" "+
                    context.getResources().getString(StringRes.recordsFound));
            // The year list and the displayed list are built from this copy, while filtering reads
            // encountersAll.
            allEncounters = new ArrayList<>();
            allEncounters.addAll(response.getResult());
            updateYearList(allEncounters);
            submitList(allEncounters);
        }else{
            showEmptyState();
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric civil id. For example, "12345"
     * yields {civilId=12345L, source="PHR"}.
     */
    private Map buildQueryParams(String phrID) {
        Map<String, Object> body = new HashMap<>();
        body.put("civilId", Long.parseLong(phrID));
        body.put("source","PHR");
        return body;
    }

    private void fetchFromNetwork() {
        // The spinner is switched on before the asynchronous call and switched off in whichever
        // callback runs while the fragment is still attached.
        refreshLayout.setRefreshing(true);
        String auth = ApiUtils.bearerHeader(host.getSession().getAccessToken());
        Map<String, Object> data = buildQueryParams(host.getProfile().getCivilId());
        apiService.getEncounterResp(auth,data)
            .enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    // Late callbacks are ignored once context is null or isAdded() is false, so no
                    // views are touched.
                    if(context !=null && isAdded()){
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        refreshLayout.setRefreshing(false);
                    }
                }
                @Override
                public void onResponse(Call call, Response response) {
                    if (context != null && isAdded()) {
                        if (response.isSuccessful() && response.code() == 200) {
                            if (response.body() != null){
                                ApiEncountersHolder apiRes = (ApiEncountersHolder) response.body();
                                // Result code 0 means data: the body is cached as JSON and shown.
                                // Code 4 shows the empty state. Any other code falls back to
                                // cached data and shows a dialog.
                                if (apiRes.getCode() == 0) {
                                    Gson gson = new Gson();
                                    String responseString = gson.toJson(response.body());
                                    saveToCache(responseString);
                                    showEncounters(apiRes);
                                } else if (apiRes.getCode() == 4){
                                    showEmptyState();
                                } else {
                                    loadFromCache();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        }else{
                            // On 401 or 403 the user is logged out, and the dialog is still shown.
                            // A 200 response with a null body only stops the spinner.
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
    }

    /**
     * Resets every section to its content state. The count text stays hidden here even though its
     * text is set afterwards.
     */
    private void showContent(){
        summaryCard.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        yearList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        placeholderLayout.setVisibility(View.GONE);
    }


    /**
     * The "all years" label always comes first, followed by each distinct year in order of first
     * appearance. For example, encounter years [2021, 2020, 2021] give [All, 2021, 2020].
     */
    private void updateYearList(ArrayList<ApiEncountersHolder.Encounter> encounters) {
        ArrayList<String> yearListCollection = new ArrayList<>();
        yearListCollection.add(getString(StringRes.allYears));
        for (ApiEncountersHolder.Encounter data : encounters) {
            String year = data.getEncounterYear();
            if (!yearListCollection.contains(year)) {
                yearListCollection.add(year);
            }
        }
        yearAdapter.setItems(yearListCollection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(LayoutRes.fragmentHealthRecordList, container, false);
            // The Retrofit instance is built once per inflated view, and the service it creates is
            // reused by every later fetch.
            Retrofit retrofit = ApiUtils.retrofit("https://health-records.example/nehrapi/", context);
            apiService = retrofit.create(ApiService.class);
            bindViews(view);
            setupEncounterList();
            setupYearList();
            // refreshLayout has to be assigned before loadRecords, which calls setRefreshing on
            // it.
            refreshLayout = view.findViewById(AppResourceIds.refreshLayout);
            // The pull distance needed to trigger a refresh comes from the app's tile size in
            // pixels.
            refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
            refreshLayout.setOnRefreshListener(this);
            loadRecords();

        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before being returned for reattachment.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        navigationHost.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationHost.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle discards everything saved, including what the superclass just wrote,
        // so nothing is restored from it.
        outState.clear();
    }

    @Override
    public void onItemClick(Object item, String action, int position) {
        // position is used as an index into allEncounters, the unfiltered copy. The tag names the
        // fragment transaction.
        Fragment fragment = HealthRecordDetailsFragment.newInstance((ApiEncountersHolder.Encounter) allEncounters.get(position));
        host.openFragment(fragment, "HeathRecordsDetails");
    }

    @Override
    public void onRefresh() {
        // Resets the filter to all years, recreates the year adapter and reloads, which refills
        // the years through showEncounters.
        filterByYear(context.getResources().getString(StringRes.allYears));
        setupYearList();
        loadRecords();
    }

    @Override
    public void onItemSelected(Object item, String action) {
        // Items from the year adapter are year labels, so they are cast straight to String.
        String year = (String)item;
        filterByYear(year);
    }

}
