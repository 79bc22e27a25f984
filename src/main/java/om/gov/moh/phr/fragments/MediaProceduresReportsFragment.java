/*
 * Shows the current user's media procedure reports in a searchable list with pull-to-refresh, and
 * keeps the last good server copy in a per-user file for offline use. The view is inflated once
 * and kept in rootView, so the Retrofit service is built and the first load starts only on the
 * first onCreateView; later calls return the same view. loadReports picks the network path,
 * fetchReports, or the cache path, loadCachedReports, from the host's network check, and either
 * can end in showReports, which puts a fresh adapter on the recycler. Server code 0 results are
 * shown and cached, code 4 shows the empty message, and other codes fall back to the cache plus a
 * dialog. The search callbacks do no filtering.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import app.resources.Dimen;
import resources.LayoutIds;
import resources.StringIds;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ProcedureAdapter2;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;
import app.util.DividerDecoration;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiMediaProcedureHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 */
public class MediaProceduresReportsFragment extends Fragment implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach; navigator and navigationHost are casts of that same host context.
     */
    private Context context;
    private FragmentNavigator navigator;
    private NavigationHost navigationHost;

    private SearchView searchView;
    private RecyclerView recycler;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced by a new adapter on each bindReports call.
     */
    private ProcedureAdapter2 procedureAdapter;

    private TextView messageText;
    private LinearLayout emptyLayout;

    /**
     * Built once, alongside rootView, in the first onCreateView.
     */
    private ApiService apiService;

    /**
     * Kept across view destruction, so the view fields and the adapter stay attached to the reused
     * view.
     */
    private View rootView;

    @NonNull
    public static MediaProceduresReportsFragment newInstance() {
        MediaProceduresReportsFragment fragment = new MediaProceduresReportsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    public MediaProceduresReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear(); // Clear this instance's bundle
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.navigator = (FragmentNavigator) context;
        this.navigationHost = (NavigationHost) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews must run before loadReports, because both load paths use swipeRefresh and the
        // views found there.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_media_procedures_reports, container, false);
            setupViews(rootView);
            String baseUrl = "https://records.example/api/";
            Retrofit retrofit = ApiUtils.retrofit(baseUrl, context);
            apiService = retrofit.create(ApiService.class);
            loadReports();
        } else {
            // Reuse the existing view after detaching it from its previous parent
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    private void loadReports() {
        // The host's network check alone decides between the server request and the cached copy.
        if (navigator.isNetworkAvailable()) {
            fetchReports();
        } else {

            // Offline, any cached copy is shown, then an info dialog. A spinner started by a pull
            // is stopped on this path.
            swipeRefresh.setRefreshing(false);
            loadCachedReports();

            BottomSheetDialogs.Companion.showInfoDialog(
                    context,
                    context.getResources().getString(StringIds.offline_title),
                    context.getResources().getString(StringIds.offline_message),
                    context.getResources().getString(StringIds.offline_button),
                    DrawableRes.offline_icon
            );
        }
    }

    /**
     * The civil id is parsed to a Long, for example "12345" becomes 12345L; a non-numeric id
     * throws NumberFormatException before any request is made.
     */
    private Map buildRequestBody() {
        Map<String, Object> apiBody = new HashMap<>();
        apiBody.put("civilId", Long.parseLong(navigator.currentUser().getCivilId()));
        apiBody.put("data", "");
        apiBody.put("source", "");
        return apiBody;
    }

    /**
     * Uses the same folder name and civil id as cacheReports, so it reads back the last successful
     * response; with no file, the screen is left unchanged.
     */
    private void loadCachedReports() {
        String folder = "DIR_MEDIA_PROCEDURE_REPORTS";
        if (PersonImageCache.exists(context, folder, navigator.currentUser().getCivilId())) {
            String json = PersonImageCache.read(
                    context, folder, navigator.currentUser().getCivilId()
            );
            Gson gsonApi = new Gson();
            ApiMediaProcedureHolder holder = gsonApi.fromJson(
                    json,
                    ApiMediaProcedureHolder.class
            );
            showReports(holder);
        }
    }

    private void fetchReports() {
        // The spinner starts here and is stopped in either callback, but only while the fragment
        // is still added.
        swipeRefresh.setRefreshing(true);
        String baseToken = ApiUtils.bearerHeader(navigator.getSession().getAccessToken());
        Call<ApiMediaProcedureHolder> call = apiService.mediaProcedureReports(
                baseToken,
                buildRequestBody()
        );
        call.enqueue(new Callback<ApiMediaProcedureHolder>() {
            @Override
            public void onResponse(Call<ApiMediaProcedureHolder> call, Response<ApiMediaProcedureHolder> response) {
                // Skips all UI work when the response arrives after the fragment is no longer
                // added.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Only status 200 with a non-null body is handled; any other successful
                        // status, or an empty body, just stops the spinner.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ApiMediaProcedureHolder holder = response.body();
                                // Example: code 0 shows and caches the list; code 4 hides search
                                // and shows the empty layout; any other code, such as 1, loads the
                                // cache and shows a dialog.
                                if (holder.getCode() == 0) {
                                    showReports(holder);
                                    // Serializes the same object as holder, producing the JSON
                                    // that loadCachedReports later parses.
                                    String json = new Gson().toJson(response.body());
                                    cacheReports(json);
                                } else {
                                    if (holder.getCode() == 4) {
                                        searchView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        loadCachedReports();
                                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                                    }
                                }
                            }
                        }
                    } else {
                        // 401 or 403 logs the user out and still shows the dialog; any other error
                        // status shows only the dialog.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    swipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<ApiMediaProcedureHolder> call, Throwable t) {
                if (context != null && isAdded()) {
                    // A transport failure shows a dialog without falling back to the cache.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void cacheReports(String json) {
        String folder = "DIR_MEDIA_PROCEDURE_REPORTS";
        PersonImageCache.write(
                context,
                json,
                folder,
                navigator.currentUser().getCivilId()
        );
    }

    /**
     * A null result leaves the previous list and visibility untouched.
     */
    private void showReports(@NonNull ApiMediaProcedureHolder holder) {
        if (holder.getResult() != null) {
            searchView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            bindReports(holder.getResult());
        }
    }

    private void bindReports(@NonNull ArrayList result) {
        procedureAdapter = new ProcedureAdapter2(result, context, true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
        );

        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getDrawable(
                context,
                DrawableRes.divider_reports
        ));
        // bindReports runs on every successful load, so old decorations are removed first to stop
        // dividers from stacking.
        while (recycler.getItemDecorationCount() > 0) {
            recycler.removeItemDecorationAt(0);
        }
        recycler.addItemDecoration(dividerDecoration);

        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(
                context,
                AnimRes.layout_animation
        );
        recycler.setLayoutAnimation(controller);

        recycler.setAdapter(procedureAdapter);
    }

    private void setupViews(@NonNull View view) {
        searchView = view.findViewById(AppResourceIds.search_view);
        // Finds the SearchView's inner text field by its framework id name so its text size can be
        // set in pixels.
        AutoCompleteTextView autoCompleteTextView = searchView.findViewById(searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        autoCompleteTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(Dimen.search_text_size)
        );

        searchView.setOnQueryTextListener(this);
        recycler = view.findViewById(AppResourceIds.recycler_view);
        recycler.setNestedScrollingEnabled(false);

        swipeRefresh = view.findViewById(AppResourceIds.swipe_refresh);

        // The pull distance needed to trigger a refresh is set to the pixel size from
        // AppUtils.getTileSizePx.
        swipeRefresh.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));

        swipeRefresh.setOnRefreshListener(this);

        messageText = view.findViewById(AppResourceIds.message_text);
        emptyLayout = view.findViewById(AppResourceIds.empty_layout);

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Pull-to-refresh is only enabled while the list is scrolled to the top
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: a first child top of -40 px (scrolled down) disables refresh; 0, or an
                // empty list, enables it.
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0
                                ? 0
                                : recyclerView.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the navigation state to View.VISIBLE, even though onAttach here never sets it.
        navigationHost.setNavigationState(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // A pull re-runs the full load choice; on the offline path the spinner is stopped there.
        loadReports();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves the query to the SearchView's default handling; the list is never
        // filtered.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
