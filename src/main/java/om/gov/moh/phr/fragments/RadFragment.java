/*
 * Shows the radiology report list for one encounter, fetched from the API and bound to a
 * RecyclerView. A caller builds it with newInstanceForId or newInstanceForEncounter. onAttach
 * keeps the context and casts it to FragmentNavigator, and onCreate reads the encounter or its id
 * from the arguments. onCreateView inflates the layout once, creates apiService and calls
 * fetchRadReport when the network is up. The asynchronous callback then fills the list through
 * populateList or shows a message or dialog, and it does nothing once the fragment has left its
 * host.
 */
package om.gov.moh.phr.fragments;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RadiologyAdapter;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;

import app.util.BottomSheetDialogs;
import app.util.DividerDecoration;
import app.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.ApiRadiologyHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import app.network.ApiUtils;

public class RadFragment extends Fragment {

    /**
     * Argument keys: each factory sets only one of them, and onCreate reads whichever is present.
     */
    private static final String ARG_ENCOUNTER = "ARG_PARAM1";
    private static final String ARG_ENCOUNTER_ID = "ARG_PARAM4";
    private ApiService apiService;
    /**
     * Set from the arguments in onCreate; when encounter is present, its id is used in
     * onCreateView in place of encounterId.
     */
    private ApiEncountersHolder.Encounter encounter;
    /**
     * Inflated once and reused on later onCreateView calls, so the list and any fetched data stay
     * when the view is recreated.
     */
    private View rootView;
    private String encounterId;
    private TextView messageView;
    private RecyclerView recyclerView;
    /**
     * Holds the last parsed result list; it starts null and is replaced on each response whose
     * code is 0.
     */
    private ArrayList results;
    /**
     * The hosting activity, cast in onAttach, supplies the civil id, the access token and the
     * network check. The host must implement FragmentNavigator, or the cast throws
     * ClassCastException.
     */
    private FragmentNavigator sessionHost;
    private Context context;

    public RadFragment() {
        // Required empty public constructor
    }

    /**
     * Swaps the list for the message view; used when the response carries a non-zero code.
     */
    private void showMessage(String msg) {
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(msg);
    }

    /**
     * Builds the parameters for getRadReport. civilId is parsed to a long, so "12345" is sent as
     * the number 12345. A non-numeric id makes Long.parseLong throw NumberFormatException before
     * any request is made.
     */
    private Map buildRequestParams(String encId) {
        Map params = new HashMap<>();
        params.put("civilId", Long.parseLong(sessionHost.getUserInfo().getCivilId()));
        params.put("encounterId", encId);
        return params;
    }

    private void fetchRadReport(String encId) {
        // The bearer header is built from the session's current token, read once here for this
        // call.
        String authHeader = ApiUtils.bearerHeader(sessionHost.getAccessTokenInfo().getAccessToken());

        Call<ResponseBody> call = apiService.getRadReport(authHeader,buildRequestParams(encId));

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, which is why views are changed directly in them.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context == null || !isAdded()) {
                    return; // fragment detached — safe to ignore
                }
                if (response.isSuccessful()) {
                    // isSuccessful covers every 2xx code, but only 200 is handled; a 204, for
                    // example, passes the outer check and leaves the view unchanged.
                    if (response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                // The body stream can be read only once, so it is kept in json and
                                // parsed twice: by JSONObject to check "code", then by Gson into
                                // the holder.
                                String json = response.body().string();
                                JSONObject jsonObject = new JSONObject(json);
                                int code = jsonObject.getInt("code");
                                // code is the API's own status inside the body: 0 leads to parsing
                                // and showing the list, and any other value shows the no-data
                                // message.
                                if (code == 0) {
                                    // throws if the result array is missing
                                    jsonObject.getJSONArray("result");
                                    results = new ArrayList();
                                    Gson gson = new Gson();
                                    ApiRadiologyHolder output = gson.fromJson(json, ApiRadiologyHolder.class);
                                    results = output.getResult();
                                    populateList(results);
                                } else {
                                    showMessage(context.getResources().getString(Strings.no_data));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            // Read or parse errors are logged and shown with the generic
                            // dialog.
                            e.printStackTrace();
                            BottomSheetDialogs.Companion.showStringDialog(context);
                        }
                    }
                } else {
                    // 401 and 403 log the user out first; every non-2xx code, these included, then
                    // shows the layout dialog.
                    if (response.code() == 401 || response.code() == 403) {
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context == null || !isAdded()) {
                    return; // fragment detached — safe to ignore
                }
                // Network or conversion failures show the generic dialog without retrying.
                BottomSheetDialogs.Companion.showStringDialog(context);
            }
        });
    }

    /**
     * Creates the fragment from an encounter id string only.
     */
    public static RadFragment newInstanceForId(String encId) {
        RadFragment fragment = new RadFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENCOUNTER_ID, encId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the fragment from a whole encounter, which travels as a Serializable in the
     * arguments.
     */
    public static RadFragment newInstanceForEncounter(ApiEncountersHolder.Encounter encounter) {
        RadFragment fragment = new RadFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ENCOUNTER, encounter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the items to a new RadiologyAdapter in a vertical list with dividers. It needs
     * context, so it runs only from the callback after the attached check.
     */
    private void populateList(ArrayList items) {
        RadiologyAdapter adapter = new RadiologyAdapter(context, items);
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getDrawable(context, Drawables.divider1));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(llm);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // clear all saved instance values of fragment
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the resources and dialogs used later in the network callbacks.
        this.context = context;
        sessionHost = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both reads expect the arguments set by a factory; each null check leaves its field
        // untouched when that key was not set.
        if (getArguments().getSerializable(ARG_ENCOUNTER) != null) {
            encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable(ARG_ENCOUNTER);
        }

        if (getArguments().getString(ARG_ENCOUNTER_ID) != null) {
            encounterId = getArguments().getString(ARG_ENCOUNTER_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(Layouts.fragment_rad, container, false);

            Retrofit retrofit = ApiUtils.retrofit("https://health-records.example/api/", context);
            apiService = retrofit.create(ApiService.class);

            messageView = rootView.findViewById(Ids.message_view);
            recyclerView = rootView.findViewById(Ids.list);
            recyclerView.setNestedScrollingEnabled(false);

            if (sessionHost.isNetworkAvailable()) {
                // The fetch happens only on first inflation; returning the cached rootView does
                // not reload.
                String id = (encounter != null) ? encounter.getEncounterId() : encounterId;
                fetchRadReport(id);
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(context,
                        context.getResources().getString(Strings.personal_info_title),
                        context.getResources().getString(Strings.personal_info_message),
                        context.getResources().getString(Strings.personal_info_action),
                        Drawables.ic_alert_red);
            }
        } else {
            // A View can have only one parent, so the cached rootView is removed from its old one
            // before it is returned and added again.
            if ((rootView.getParent()) != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }
}
