/*
 * Lists the user's scheduled immunizations, with text filtering, pull-to-refresh, an offline copy
 * and a calendar permission request. onCreateView inflates once, wires the views in initViews,
 * creates apiService and calls requestData. With a network this runs fetchImmunizations, whose
 * code-0 response is shown and saved as raw JSON per civil id; without one, the saved JSON is
 * shown instead. displayImmunizations parses the JSON with Gson, and showList either builds a new
 * VaccinationAdapter or shows the empty state. Clicking an item asks for both calendar
 * permissions, granting both reloads through onRefresh, and the host context must implement both
 * NavigationHost and FragmentNavigator.
 */
package om.gov.moh.phr.fragments;

import resources.Anims;
import resources.Dimens;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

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

import app.adapters.VaccinationAdapter;

import com.google.gson.Gson;

import interfaces.ItemActionListener;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiImmunizationHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiUtils;

public class ScheduledImmunizationFragment extends Fragment implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener, ItemActionListener {

    private ApiService apiService;
    /**
     * Host cast in onAttach; used only in onPause to select navigation item 0.
     */
    private NavigationHost listener;
    /**
     * Host cast in onAttach; it supplies the civil id, the access token and the network check.
     */
    private FragmentNavigator sessionHost;
    private TextView messageView;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Rebuilt on every non-empty load and null until the first one, which is why onResume and
     * onQueryTextChange check it.
     */
    private VaccinationAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private SearchView searchView;
    private Context context;

    public ScheduledImmunizationFragment() {
        // Required empty public constructor
    }

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. The results arrive in onPermissionResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            this::onPermissionResult);

    /**
     * True when either READ_CALENDAR or WRITE_CALENDAR is granted, whereas onPermissionResult
     * proceeds only when both are granted.
     */
    private boolean hasCalendarPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides and disables the search box along with the list, so filtering is unavailable until
     * showList gets a non-empty list.
     */
    private void showEmptyState(String msg) {
        searchView.clearFocus();
        searchView.setEnabled(false);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    /**
     * Entry point for the first load, swipe refresh and a granted permission request. Offline, the
     * saved copy is shown if one exists, and otherwise the current view stays as it is. The
     * spinner is stopped here because no callback will do it.
     */
    private void requestData() {
        if (sessionHost.isNetworkAvailable()) {
            fetchImmunizations();
        } else {
            loadCachedImmunizations();
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(Strings.personal_info_title),
                    context.getResources().getString(Strings.personal_info_message),
                    context.getResources().getString(Strings.personal_info_action),
                    Drawables.ic_alert_red);
        }
    }

    /**
     * civilId is sent as the string from user info, without parsing.
     */
    private Map buildRequestParams() {
        Map params = new HashMap<>();
        params.put("data", "");
        params.put("source", "");
        params.put("civilId", sessionHost.getUserInfo().getCivilId());
        return params;
    }

    /**
     * Reads the JSON last saved by saveCache for this civil id; when none exists, nothing is shown
     * or changed.
     */
    private void loadCachedImmunizations() {
        if (PersonImageCache.image_exist(context, "DIR_SCHEDULED_IMMUNIZATION", sessionHost.getUserInfo().getCivilId())) {
            displayImmunizations(PersonImageCache.getSavedImage(context, "DIR_SCHEDULED_IMMUNIZATION", sessionHost.getUserInfo().getCivilId()));
        }
    }

    private void fetchImmunizations() {
        // The spinner turns on here and off on every attached outcome of the callback: at the end
        // of onResponse and at the start of onFailure.
        refreshLayout.setRefreshing(true);
        String authHeader = ApiUtils.bearerHeader(sessionHost.getAccessTokenInfo().getAccessToken());

        Call<ResponseBody> call = apiService.scheduledImmunization(authHeader, buildRequestParams());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context == null || !isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Only 200 is handled within the 2xx range; other success codes just stop the
                    // spinner.
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                String json = response.body().string();
                                JSONObject jsonObject = new JSONObject(json);
                                int code = jsonObject.getInt("code");
                                if (code == 0) {
                                    // The response is saved only for code 0, so a non-zero code
                                    // never replaces the last saved copy.
                                    displayImmunizations(json);
                                    saveCache(json);
                                } else {
                                    showEmptyState(context.getResources().getString(Strings.not_available));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            // On a read or JSON error, the saved copy is shown instead if there is
                            // one.
                            loadCachedImmunizations();
                        }
                    }
                } else {
                    // 401 and 403 log the user out first; every non-2xx code then shows the layout
                    // dialog and falls through to stop the spinner.
                    if (response.code() == 401 || response.code() == 403) {
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context == null || !isAdded()) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                BottomSheetDialogs.Companion.showStringDialog(context);
            }
        });
    }

    private void onPermissionResult(Map<String, Boolean> result) {
        // An empty map counts as refusal, and the reload runs only when both permissions are
        // granted, so granting just one shows the toast.
        if (result.size() > 0 && Boolean.TRUE.equals(result.get(Manifest.permission.READ_CALENDAR)) && Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_CALENDAR))) {
            onRefresh();
        } else {
            Toast.makeText(context, context.getResources().getString(Strings.vaccine_permission_required), Toast.LENGTH_SHORT).show();
        }
    }

    public static ScheduledImmunizationFragment newInstance() {
        return new ScheduledImmunizationFragment();
    }

    /**
     * Stores the raw response under the same key and civil id that loadCachedImmunizations reads.
     */
    private void saveCache(String response) {
        PersonImageCache.saveImage(context, response, "DIR_SCHEDULED_IMMUNIZATION", sessionHost.getUserInfo().getCivilId());
    }

    /**
     * Gson maps the whole body to ApiImmunizationHolder, and only its result list is used.
     */
    private void displayImmunizations(String response) {
        Gson gson = new Gson();
        ApiImmunizationHolder holder = gson.fromJson(response, ApiImmunizationHolder.class);
        showList(holder.getmResult());
    }

    private void showList(ArrayList scheduledImmunizations) {
        // An empty list shows the empty state, which also hides and disables the search box. A
        // non-empty list shows the search box again.
        if (scheduledImmunizations.size() > 0) {
            searchView.setEnabled(true);
            searchView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is made for each load, given the current calendar permission state and
            // this fragment as its ItemActionListener.
            adapter = new VaccinationAdapter(scheduledImmunizations, context, true, hasCalendarPermissions(), this);
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            // The layout animation plays when the new adapter first lays out its rows.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, Anims.layout_anim1);
            recyclerView.setLayoutAnimation(controller);
            recyclerView.setAdapter(adapter);
        } else {
            showEmptyState(context.getResources().getString(Strings.not_available));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (NavigationHost) context;
        sessionHost = (FragmentNavigator) context;
    }

    private void initViews(View view) {
        messageView = view.findViewById(Ids.message_view);
        recyclerView = view.findViewById(Ids.immunization_list);
        recyclerView.setNestedScrollingEnabled(false);
        searchView = view.findViewById(Ids.search_view);
        // The text field inside SearchView has only a platform id, so it is looked up by name at
        // runtime, and its size is then set in pixels from Dimens._12sdp.
        AutoCompleteTextView searchText = searchView
                .findViewById(searchView.getContext()
                        .getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimens._12sdp));

        searchView.setOnQueryTextListener(this);

        refreshLayout = view.findViewById(Ids.pullToRefresh);
        // The pull distance needed to trigger a refresh comes from AppUtils.getTileSizePx.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);
        emptyView = view.findViewById(Ids.empty_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh stays on only while the top edge of the first laid-out row is at
                // or below the list's top. A row scrolled 30 px up gives -30 and turns it off; an
                // empty list gives 0 and keeps it on.
                int topRowVerticalPosition = recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Runs only after a non-empty list has created an adapter.
            adapter.refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // clear all saved instance values of fragment
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once; later calls return the same view, so data loads only on first
            // creation or through refresh.
            rootView = inflater.inflate(Layouts.fragment_scheduled_vaccination, container, false);
            initViews(rootView);
            // apiService must exist before requestData, which may call fetchImmunizations.
            apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService.class);
            requestData();
        } else {
            // A View can have only one parent, so the reused rootView is removed from its old one
            // first.
            if ((rootView.getParent()) != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            adapter.filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, since filtering already happened as the text changed.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause asks the host to select navigation item 0.
        listener.selectNavigationItem(0);
    }

    @Override
    public void onItemAction(Object item, String action, int position) {

    }

    @Override
    public void onItemClicked(Object item, String action) {
        // Any item click, whatever the item or action, starts the request for both calendar
        // permissions, and the outcome goes to onPermissionResult.
        permissionLauncher.launch(new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR
        });
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and after both permissions are granted.
        requestData();
    }
}
