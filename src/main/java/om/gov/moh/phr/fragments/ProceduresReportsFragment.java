/*
 * Loads the signed-in user's procedure reports grouped by encounter, shows them in a searchable
 * list, and caches the raw response under the user's civil id. loadReports chooses between
 * fetchReports (network) and loadCachedReports (offline), and both end in parseAndShowReports,
 * which stores the parsed list in reports and rebuilds the adapter through showReportList.
 * onQueryTextChange filters that stored list, and onRefresh runs loadReports again. onAttach must
 * run first, because context, navigator and host all come from the attaching activity.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.Dimen;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ProceduresReportsAdapter;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import app.network.ApiUtils;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiProceduresReportsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProceduresReportsFragment extends Fragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private LinearLayout emptyLayout;
    private Context context;
    private FragmentNavigator navigator;
    private NavigationHost host;
    private ApiService apiService;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * Starts as an empty adapter so the field is not null before data arrives; showReportList
     * replaces it with one bound to the parsed list.
     */
    private ProceduresReportsAdapter adapter = new ProceduresReportsAdapter();
    private SwipeRefreshLayout refreshLayout;
    private TextView messageText;
    /**
     * Full, unfiltered list from the last successful parse, and null until then. Every search
     * starts from this list, so clearing the query brings back every encounter.
     */
    private ArrayList<ApiProceduresReportsHolder.ProceduresByEncounter> reports;

    /**
     * Offline, the spinner is stopped because a pull gesture may have started it, any cached copy
     * is shown, and the offline dialog appears whether or not a cache entry existed.
     */
    private void loadReports() {
        if(navigator.isOnline())
            fetchReports();
        else{

            refreshLayout.setRefreshing(false);
            loadCachedReports();
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage),
                    context.getResources().getString(StringRes.offlineAction),
                    DrawableRes.offlineIcon);
        }
    }

    /**
     * Long.parseLong throws NumberFormatException for an empty or non-numeric civil id; for
     * "12345" the map holds the Long 12345L, not the string.
     */
    private Map<String, Object> buildCivilIdParams(String civilId) {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(civilId));
        return params;
    }


    /**
     * Reverses showReportList: the list and search box are hidden and only emptyLayout with the
     * message stays visible.
     */
    private void displayError(String errorMessage){
        emptyLayout.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        messageText.setText(errorMessage);
    }

    /**
     * When no cache entry exists for this civil id, nothing is changed and the current views stay
     * as they are.
     */
    private void loadCachedReports(){
        if(PersonImageCache.hasCachedData(context, "DIR_ALL_PROCEDURE_REPORTS", navigator.currentUser().getCivilId())){
            parseAndShowReports(
                    PersonImageCache.getCachedData(context, "DIR_ALL_PROCEDURE_REPORTS", navigator.currentUser().getCivilId())
            );

        }
    }

    /**
     * The spinner started here is stopped in onFailure, or at the end of onResponse after its
     * context check passes.
     */
    private void fetchReports(){

        refreshLayout.setRefreshing(true);
        // The header is built from the session on each request, so every fetch uses the token
        // current at that moment.
        String bearerToken = ApiUtils.bearerHeader(navigator.getSession().getToken());

        apiService.proceduresGroupByEncounters(
                bearerToken,
                buildCivilIdParams(navigator.currentUser().getCivilId())
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

                refreshLayout.setRefreshing(false);
                if(context!=null && isAdded())
                    BottomSheetDialogs.Companion.showStringDialog(context);

            }

            @Override
            public void onResponse(Call call, Response response) {

                // The reply can arrive after the fragment has left its activity, so the whole
                // reply is ignored unless it is still added, including stopping the spinner.
                if(context!= null && isAdded()) {

                    if(response.isSuccessful()){

                        if(response.code() == 200){

                            try {

                                if(response.body() != null) {
                                    // The body is read into a string once and that same string
                                    // serves the code check, Gson parsing and caching, because an
                                    // OkHttp ResponseBody can only be consumed once.
                                    String resBody = ((ResponseBody) response.body()).string();

                                    JSONObject object = new JSONObject(resBody);

                                    // getInt throws JSONException when "code" is absent, which
                                    // sends control to the catch and its cache fallback.
                                    int code = object.getInt("code");

                                    // Only code 0 counts as success; the text is cached after it
                                    // has been parsed and shown, and any other code shows the
                                    // empty-result message.
                                    if (code == 0) {
                                        parseAndShowReports(resBody);
                                        cacheReports(resBody);
                                    } else
                                        displayError(context.getResources().getString(StringRes.emptyResultMessage));

                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                // A read or JSON error falls back to the last cached copy of the
                                // reports.
                                loadCachedReports();
                            }
                        }

                    }else {

                        // 401 and 403 log the user out; the layout dialog is then shown for every
                        // unsuccessful status, those two included.
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }


                    // Reached for every outcome once the added check passes, so the spinner stops
                    // whether the reply held data, an error code or a parse failure.
                    refreshLayout.setRefreshing(false);

                }

            }
        });
    }

    public static ProceduresReportsFragment newInstance() {
        return new ProceduresReportsFragment();
    }

    /**
     * The key combines a fixed directory name with the civil id, so each user has a separate copy,
     * and loadCachedReports reads it back with the same pair.
     */
    private void cacheReports(String reportResults){
        PersonImageCache.saveCachedData(context,
                reportResults,
                "DIR_ALL_PROCEDURE_REPORTS",
                navigator.currentUser().getCivilId());
    }

    /**
     * Replaces reports with the holder's result list, so an earlier search filter is discarded and
     * the new list is shown in summary mode.
     */
    private void parseAndShowReports(String reportData){

        reports = new Gson()
                .fromJson(reportData, ApiProceduresReportsHolder.class)
                .getResult();

        showReportList(reports, true);


    }

    /**
     * A new adapter is built on each call. The layout animation is set before setAdapter so it
     * applies when the new rows are laid out.
     */
    private void showReportList(ArrayList<ApiProceduresReportsHolder.ProceduresByEncounter> reports, Boolean summaryMode){
        adapter = new ProceduresReportsAdapter(reports, context, false, summaryMode);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);

        recyclerView.setLayoutAnimation(animationController);
        recyclerView.setAdapter(adapter);
        emptyLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    private void bindViews(View view) {

        refreshLayout = view.findViewById(AppResourceIds.swipeRefreshLayout);
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);


        messageText = view.findViewById(AppResourceIds.messageText);
        recyclerView = view.findViewById(AppResourceIds.proceduresRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        searchView = view.findViewById(AppResourceIds.searchView);

        // Text field inside the SearchView, looked up by its framework id
        AutoCompleteTextView searchEditText = searchView.findViewById(searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null));

        // getDimensionPixelSize already returns pixels, so the size is applied in COMPLEX_UNIT_PX
        // to avoid a second scaling.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchView.setOnQueryTextListener(this);

        emptyLayout = view.findViewById(AppResourceIds.emptyLayout);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Pull-to-refresh is only enabled while the list is at its top
                int topRowVerticalPosition = 0;
                // The first child's top goes negative once the list scrolls past its start, e.g.
                // -40 disables refresh; with no children it stays 0 and refresh stays enabled.
                if (recyclerView.getChildCount() != 0)
                    topRowVerticalPosition = recyclerView.getChildAt(0).getTop();

                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

    }

    private void filterReports(ArrayList<ApiProceduresReportsHolder.ProceduresByEncounter> encountersByProcedure){
        // Filtering hands the list to the existing adapter instead of building a new one.
        adapter.setEncounters(encountersByProcedure);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Clears the bundle after super has filled it, so nothing saved here survives to a
        // restore.
        bundle.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException unless the activity implements FragmentNavigator and
        // NavigationHost.
        this.navigator = (FragmentNavigator) context;
        this.host = (NavigationHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentProceduresReports, container, false);

            apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);

            bindViews(rootView);

            // The first load runs only when the view is first inflated; a later onCreateView
            // reuses rootView and shows the earlier list without fetching again.
            loadReports();


        } else {
            // Reuse the inflated view, detaching it from its previous parent
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typing is ignored until a list has been parsed.
        if(reports == null)
            return false;

        if(newText.length()==0)
            filterReports(reports);
        else{
            String query = newText.toLowerCase();
            ArrayList<ApiProceduresReportsHolder.ProceduresByEncounter> filteredReports = new ArrayList<>();

            for(int i=0; i<reports.size(); i++){

                // An encounter is kept when any of its procedures has a first entry whose name
                // contains the query, ignoring case. For example "Scan" becomes "scan" and matches
                // "CT Scan". The break adds each encounter at most once.
                for(int j=0; j<reports.get(i).getProcedures().size(); j++){

                    if(reports.get(i)
                        .getProcedures().get(j)
                        .getProcedure().get(0)
                        .getName().toLowerCase().contains(query)){
                        filteredReports.add(reports.get(i));
                        break;
                    }
                }

            }

            filterReports(filteredReports);
        }

        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        host.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadReports();
    }
}
