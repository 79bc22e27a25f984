/*
 * Shows TB register patients fetched from ApiService with a bearer token, optionally narrowed by
 * filter values, and lets the user pick one to hand back to the screen below. When the view is
 * created it loads from the network if available, otherwise from a per-user cache. Each fetch that
 * returns code 0 rewrites that cache. A swipe refresh and an applied filter both re-run the same
 * fetch using the stored filterInput. Picking an item posts it as a fragment result under
 * "requestKey" and pops the back stack; the host must implement both FragmentNavigator and
 * NavigationHost.
 */
package om.gov.moh.phr.fragments.tbregister;

import app.adapters.TbPatientAdapter;
import app.binding.TbPatientListBinding;
import app.network.ApiUtils;
import app.resources.AnimRes;
import app.resources.DrawableRes;
import app.resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import app.interfaces.FilterListener;
import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiTBPatientsList;
import om.gov.moh.phr.apimodels.FilterInput;
import om.gov.moh.phr.dialogfragments.TBPatientFilterFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own swipe-refresh listener, as the adapter's item listener, and as the receiver of
 * filter results.
 */
public class TBPatientListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemActionListener, FilterListener {

    /**
     * Holds only the most recently enqueued request, because each fetch replaces it, so onPause
     * cancels that one alone.
     */
    Call call;
    /**
     * The last list shown, set either from the cache or from a non-empty network result.
     */
    ApiTBPatientsList patientsList;
    private Context context;
    private NavigationHost activityCallback;
    private FragmentNavigator sessionCallback;
    private String title;
    private ApiService apiService;
    private TbPatientListBinding binding;
    private SharedPreferences preferences;
    private TbPatientAdapter adapter;
    /**
     * Stays null until a filter is applied, and while null no query parameters are sent. Once set
     * it is reused by every later refresh.
     */
    private FilterInput filterInput;

    public TBPatientListFragment() {

    }

    /**
     * The title is stored under "PARAM2", the same key onCreate reads it back with.
     */
    public static TBPatientListFragment newInstance(String title) {
        TBPatientListFragment fragment = new TBPatientListFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM2", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Removes every key the superclass wrote, so the bundle handed back carries nothing from
        // this fragment.
        savedInstanceState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TbPatientListBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        preferences = context.getApplicationContext().getSharedPreferences("api_auth_token", Context.MODE_PRIVATE);
        preferences.getString("PARAM_LOGIN_ID", null);

        apiService = ApiUtils.defaultRetrofit(context).create(ApiService.class);

        binding.header.backButton.setOnClickListener(v -> onBackClicked(v));

        // title comes from the "PARAM2" argument read in onCreate, so it is null when no arguments were
        // given.
        binding.header.titleText.setText(title);
        binding.header.titleText.setOnClickListener(v -> onTitleClicked(v));

        binding.header.actionButton.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.filterIcon));
        binding.header.actionButton.setVisibility(View.VISIBLE);
        binding.header.actionButton.setOnClickListener(v -> onFilterClicked(v));

        // A pull must travel one tile's height in pixels before a refresh starts.
        binding.swipeRefresh.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        binding.swipeRefresh.setOnRefreshListener(this);

        // Runs after the listeners and header are set up, so a fetch can immediately show the
        // refresh indicator.
        checkConnectionAndLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        sessionCallback = (FragmentNavigator) context;
        activityCallback = (NavigationHost) context;
        // Both casts throw ClassCastException if the host lacks either interface.
        activityCallback.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = (String) getArguments().getSerializable("PARAM2");
        }

    }

    @Override
    public void onRefresh() {
        // Refreshes with whatever filterInput is currently stored.
        fetchPatients();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any request still in flight. The callbacks also return early when context is
        // null or isAdded() is false, so a late reply does not touch the views.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onFilterApplied(Object object) {
        // The object must be a FilterInput or the cast throws. It is stored so later refreshes
        // keep the same filter.
        filterInput = (FilterInput) object;

        filterInput.getCivilId();

        fetchPatients();
    }

    @Override
    public void onFilterDismissed(Object object, String message) {

    }

    @Override
    public void onItemAction(Object item, String action, int position) {
        // Items reported at RecyclerView.NO_POSITION are ignored. Any other item must be an
        // ApiTBPatientsList.Result.
        if (position != RecyclerView.NO_POSITION) {
            ApiTBPatientsList.Result patientDetails = (ApiTBPatientsList.Result) item;

            Bundle bundle = new Bundle();
            bundle.putSerializable("patientData", patientDetails);
            // Delivers the selected patient to whichever listener is registered for "requestKey"
            // on the parent manager, then pops this screen off the back stack.
            getParentFragmentManager().setFragmentResult("requestKey", bundle);
            getParentFragmentManager().popBackStack();
        }
    }

    private void checkConnectionAndLoad() {
        // When offline, the cached list is shown if one exists, followed by an information dialog;
        // no request is made.
        if (sessionCallback.isNetworkAvailable()) {
            fetchPatients();
        } else {
            loadCachedPatientsIfAvailable();
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.noConnectionTitle),
                    context.getResources().getString(StringRes.noConnectionMessage),
                    context.getResources().getString(StringRes.noConnectionButton),
                    DrawableRes.noConnectionIcon);
        }
    }

    private void fetchPatients() {
        binding.swipeRefresh.setRefreshing(true);
        String token = ApiUtils.bearerHeader(sessionCallback.getSession().getToken());

        // The call is kept so onPause can cancel it.
        call = apiService.getTBPatientList(token, buildFilterParams());

        // Retrofit on Android delivers these callbacks on the main thread, so they may touch views
        // directly once the guard passes.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (context == null || !isAdded()) {
                    return;
                }

                if (response.isSuccessful()) {
                    // Only HTTP 200 bodies are parsed. Other 2xx codes skip straight to stopping
                    // the refresh indicator.
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                // string() reads the whole body, which can be consumed only once.
                                // The same text therefore feeds both the JSONObject check and
                                // Gson.
                                String responseData = ((ResponseBody) response.body()).string();
                                JSONObject jsonObject = new JSONObject(responseData);

                                // A missing "code" throws JSONException. The catch only prints it,
                                // and the indicator is still stopped below the try.
                                int returnCode = jsonObject.getInt("code");
                                if (returnCode == 0) {
                                    Gson gson = new Gson();
                                    ApiTBPatientsList data = gson.fromJson(responseData, ApiTBPatientsList.class);
                                    // The cache stores the model serialized again, so it keeps
                                    // only the fields ApiTBPatientsList maps.
                                    String cachedData = gson.toJson(data);

                                    saveCache(cachedData);
                                    displayPatients(data);

                                    binding.emptyView.setVisibility(View.GONE);
                                    binding.contentLayout.setVisibility(View.VISIBLE);
                                } else if (jsonObject.getInt("code") == 4) {
                                    binding.emptyView.setVisibility(View.VISIBLE);
                                    binding.contentLayout.setVisibility(View.GONE);

                                } else {
                                    // Any other code shows the error dialog, then falls back to
                                    // the cached list if one exists.
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);

                                    loadCachedPatientsIfAvailable();
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An unauthorized or forbidden status logs the user out; every other failure
                    // status shows the error dialog.
                    if(response.code() == 401 || response.code() == 403){
                        AppUtils.logout(context);
                    }else {
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                }

                // Reached on every response path that passes the guard, so the indicator always
                // stops.
                binding.swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (context == null || !isAdded()) {
                    return;
                }

                // A request cancelled by onPause only stops the indicator, with no error dialog.
                if (call.isCanceled()) {
                    binding.swipeRefresh.setRefreshing(false);
                    return;
                }

                BottomSheetDialogs.Companion.showLayoutDialog(context);
                binding.swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Each field is added only when set. For example, noteDateFrom 5, notificationId 0, civilId
     * "123" and the other strings empty give {noteDateFrom=5, noteDateTo=<its value>,
     * civilId="123"}. noteDateTo is sent whenever noteDateFrom is positive, whatever its own
     * value. The string getters must not return null, since length() is called on them.
     */
    private Map buildFilterParams() {
        Map params = new HashMap<>();

        if (filterInput != null) {

            if (filterInput.getNoteDateFrom() > 0)
            {
                params.put("noteDateFrom", filterInput.getNoteDateFrom());
                params.put("noteDateTo", filterInput.getNoteDateTo());
            }
            if (filterInput.getNotificationId() > 0)
            {
                params.put("notificationId", filterInput.getNotificationId());
            }
            if (filterInput.getCivilId().length() > 0)
            {
                params.put("civilId", filterInput.getCivilId());
            }

            if (filterInput.getPatientId().length() > 0)
            {
                params.put("patientId", filterInput.getPatientId());
            }
            if (filterInput.getStatus().length() > 0)
            {
                params.put("status", filterInput.getStatus());
            }

        }

        return params;
    }

    private void loadCachedPatientsIfAvailable() {
        // The cache is keyed by the "DIR_TB_PATIENTS" directory and the current user's id. With no
        // entry, nothing changes on screen.
        if (PersonImageCache.contains(context, "DIR_TB_PATIENTS", sessionCallback.currentUser().getId())) {
            String cachedData = PersonImageCache.read(context, "DIR_TB_PATIENTS", sessionCallback.currentUser().getId());

            Gson gson = new Gson();
            patientsList = gson.fromJson(cachedData, ApiTBPatientsList.class);
            displayPatients(patientsList);
        }
    }

    private void saveCache(String data) {
        PersonImageCache.write(context, data, "DIR_TB_PATIENTS", sessionCallback.currentUser().getId());
    }

    private void onBackClicked(View view) {
        getParentFragmentManager().popBackStack();
    }

    private void onTitleClicked(View view) {
        activityCallback.onNavigationButtonClicked();
    }

    private void onFilterClicked(View view) {
        openFilter();
    }

    /**
     * A null or empty result shows the empty state and leaves patientsList unchanged. A non-empty
     * result replaces patientsList, builds a fresh adapter and shows the list.
     */
    private void displayPatients(ApiTBPatientsList patients) {
        if (patients.getResult() != null && patients.getResult().size() > 0) {
            this.patientsList = patients;

            setupAdapter(patients.getResult());

            if (patientsList.getResult().size() == 0)
                showEmptyState();
            else
                showList();
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        binding.recyclerView.setVisibility(View.GONE);
        binding.emptyView.setVisibility(View.VISIBLE);
    }

    private void showList() {
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.emptyView.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter and layout manager on every call, with this fragment as the item
     * listener. The layout animation plays as the rows are laid out.
     */
    private void setupAdapter(List patients) {
        adapter = new TbPatientAdapter(this, context, patients);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
        binding.recyclerView.setLayoutAnimation(controller);

        binding.recyclerView.setAdapter(adapter);

        ArrayList<Integer> nonReviewedAppointments = new ArrayList<>();
        for (ApiTBPatientsList.Result patientInfo : (List<ApiTBPatientsList.Result>) patients) {
            if (patientInfo.getStatus() == null) {
                nonReviewedAppointments.add(patients.indexOf(patientInfo));
            }
        }

    }

    private void openFilter() {
        // The filter dialog is created with two empty arguments and shown through the child
        // fragment manager, tagged with its class's simple name.
        TBPatientFilterFragment filterFragment = TBPatientFilterFragment.newInstance("", "");
        filterFragment.show(getChildFragmentManager(), TBPatientFilterFragment.class.getSimpleName());
    }

}
