/*
 * Shows the medication records of one visit. The fragment gets either an encounter id or a
 * serialized encounter as its argument. The first time its view is built, it asks the host whether
 * the network is up and, if so, requests every medication report grouped by encounter for the
 * signed-in user's civil id. The asynchronous callback keeps only entries whose trimmed encounter
 * id equals the requested id and hands them to a MedicationAdapter, or shows a message card
 * instead. The host activity must implement both FragmentNavigator and NavigationHost, and a
 * granted calendar permission reloads the list so the adapter is rebuilt with the new permission
 * state.
 */
package om.gov.moh.phr.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.MedicationAdapter;
import app.network.ApiUtils;
import app.resources.AppResourceIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.ApiMedicationHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the ItemActionListener given to MedicationAdapter; of its two callbacks only
 * requestCalendarPermissions does any work.
 */
public class VisitDetailsMedicationFragment extends Fragment implements ItemActionListener {
    /**
     * Bundle keys for the two factory methods; onCreate reads both, so the fragment ends with
     * whichever of encounterId or encounter the factory supplied.
     */
    private static final String ARG_ENCOUNTER_ID = "param1";
    private static final String ARG_ENCOUNTER = "ARG_PARAM2";

    private String encounterId;

    private FragmentNavigator hostCallback;

    private NavigationHost listener;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView messageView;
    private CardView cardView;
    private Context context;

    private ApiService apiService;

    private ApiEncountersHolder.Encounter encounter;
    /**
     * Unfiltered result list from the last successful response; it is a raw ArrayList, so the loop
     * in loadMedications casts it to the model type.
     */
    private ArrayList medications;

    /**
     * Stores only the id; onCreateView then loads with it directly and never reads encounter.
     */
    public static VisitDetailsMedicationFragment newInstanceById(String encounterId) {
        VisitDetailsMedicationFragment fragment = new VisitDetailsMedicationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENCOUNTER_ID, encounterId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The encounter travels as a Serializable, and its getEncounterId() becomes the filter key
     * when no id argument exists.
     */
    public static VisitDetailsMedicationFragment newInstanceForEncounter(ApiEncountersHolder.Encounter encounter) {
        VisitDetailsMedicationFragment fragment = new VisitDetailsMedicationFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ENCOUNTER, encounter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clearing after super drops everything the base class saved, so nothing is restored from
        // outState; the fragment's arguments still carry the id or encounter.
        outState.clear();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement FragmentNavigator or
        // NavigationHost.
        hostCallback = (FragmentNavigator) context;
        listener = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().getString(ARG_ENCOUNTER_ID) != null) {
                encounterId = getArguments().getString(ARG_ENCOUNTER_ID);
            }

            if (getArguments().getSerializable(ARG_ENCOUNTER) != null) {
                encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable(ARG_ENCOUNTER);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the request runs only on the first call;
        // later calls detach the cached view from its old parent before returning it, since a view
        // can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentVisitDetailsMedication, container, false);
            String baseUrl = "https://health-records.example/api/";
            apiService = ApiUtils.retrofit(baseUrl, context).create(ApiService.class);
            messageView = rootView.findViewById(AppResourceIds.tvMessage);
            recyclerView = rootView.findViewById(AppResourceIds.medicationRecyclerView);
            cardView = rootView.findViewById(AppResourceIds.messageCard);
            cardView.setVisibility(View.GONE);
            // When offline no request is made; the message card shows the offline text and an info
            // bottom sheet is raised as well.
            if (hostCallback.isNetworkAvailable()) {
                if (encounterId != null) {
                    loadMedications(encounterId);
                } else {
                    // Reached only when no id argument was given, so encounter must have come from
                    // newInstanceForEncounter.
                    loadMedications(encounter.getEncounterId());
                }
            } else {
                showMessage(context.getResources().getString(StringIds.offlineMessage));
                BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringIds.offlineTitle), context.getResources().getString(StringIds.offlineMessage), context.getResources().getString(StringIds.offlineButton), DrawableIds.offlineIcon);
            }
        } else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        return rootView;
    }

    @Override
    public void requestCalendarPermissions(Object item, String type) {
        // Requests both calendar permissions in one dialog; the item and type arguments are not
        // used.
        permissionLauncher.launch(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
    }

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> handlePermissionResult(result)
    );

    private void loadMedications(String encID) {
        Call<ApiMedicationHolder> call;

        // The token and civil id both come from the host; buildParams parses the civil id with
        // Long.parseLong, so a non-numeric id throws before any request is sent.
        String token = ApiUtils.bearerHeader(hostCallback.getSession().getAccessToken());
        Map params = buildParams(hostCallback.currentUser().getCivilId());
        // Fetches all of the user's medication reports grouped by encounter; narrowing to one
        // visit happens on the client below.
        call = apiService.medicationReportsGroupByEncounters(token, params);
        call.enqueue(new Callback<ApiMedicationHolder>() {
            @Override
            public void onResponse(Call<ApiMedicationHolder> call, Response<ApiMedicationHolder> response) {
                // The response can arrive after the fragment is detached; the isAdded check keeps
                // the callback from touching resources or views then.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ApiMedicationHolder data = response.body();
                                // Application code 0 means success; any other code shows the
                                // no-records message, while code 0 with a null result list leaves
                                // the view unchanged.
                                if (data.getCode() == 0) {
                                    if (data.getmResult() != null) {
                                        medications = data.getmResult();
                                        ArrayList items = new ArrayList();
                                        for (ApiMedicationHolder.ApiMedicationInfo med : (ArrayList<ApiMedicationHolder.ApiMedicationInfo>) medications) {
                                            // Only the server value is trimmed: a server id " 123
                                            // " matches a requested "123", but a requested "123 "
                                            // matches nothing.
                                            if (med.getEncounterId().trim().equals(encID)) {
                                                items.add(med);
                                            }
                                        }
                                        if (items.size() > 0) {
                                            setupList(items, false);
                                        } else {
                                            showMessage(context.getResources().getString(StringIds.noMedicationRecords));
                                        }
                                    }
                                } else {
                                    showMessage(context.getResources().getString(StringIds.noMedicationRecords));
                                }
                            }
                        }
                    } else {
                        // Any non-2xx response shows the generic layout dialog; 401 and 403 also
                        // log the user out first.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiMedicationHolder> call, Throwable t) {
                if (context != null && isAdded()) {
                    // Network or conversion failures show the generic string dialog, again only
                    // while attached.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }
        });
    }

    private void handlePermissionResult(Map<String, Boolean> result) {
        // An empty result map, which the contract returns when the request is cancelled, is
        // treated the same as a denial.
        if (result != null && result.size() > 0) {
            if (Boolean.TRUE.equals(result.get(Manifest.permission.READ_CALENDAR)) &&
                    Boolean.TRUE.equals(result.get(Manifest.permission.WRITE_CALENDAR))) {
                // Both permissions granted and online: reloading calls setupList again, which
                // builds a new adapter that sees the granted permission; when offline nothing
                // happens.
                if (hostCallback.isNetworkAvailable()) {
                    if (encounterId != null) {
                        loadMedications(encounterId);
                    } else {
                        loadMedications(encounter.getEncounterId());
                    }
                }
            } else {
                Toast.makeText(context, context.getResources().getString(StringIds.permissionDeniedMessage), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getResources().getString(StringIds.permissionDeniedMessage), Toast.LENGTH_SHORT).show();
        }
    }

    private void setupList(final ArrayList items, Boolean current) {
        // The adapter gets this fragment as its listener, so its calendar requests arrive in
        // requestCalendarPermissions; the shown caller always passes current as false.
        RecyclerView.Adapter adapter = new MedicationAdapter(items, context, current, hasCalendarPermission(), this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    // Decide whether calendar permission has already been granted
    private boolean hasCalendarPermission() {
        // True when either permission alone is granted; for example, read granted and write denied
        // gives true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission
                .READ_CALENDAR) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission
                        .WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hides the list and shows the card; nothing in this class makes the list visible again
     * afterwards.
     */
    private void showMessage(String message) {
        recyclerView.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Request body with civilId as a long (for example "12345678" becomes 12345678L) and data and
     * source sent as empty strings.
     */
    private Map buildParams(String id) {
        Map map = new HashMap();
        map.put("civilId", Long.parseLong(id));
        map.put("data", "");
        map.put("source", "");
        return map;
    }

    /**
     * Required by ItemActionListener; item actions from the adapter are ignored here.
     */
    @Override
    public void onItemAction(Object item, String action, int position) {
    }
}
