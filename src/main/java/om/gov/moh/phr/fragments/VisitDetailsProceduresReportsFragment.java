/*
 * Shows the procedure reports of one visit. An encounter id or a serialized encounter arrives as
 * the argument, and the first view creation checks the host's network state and, if online,
 * requests all procedures grouped by encounter for the user's civil id. The raw response body is
 * read as text, its application code is checked with org.json, and only a code of 0 is then mapped
 * by Gson onto ApiProceduresReportsHolder. Groups whose encounter id equals the requested id fill
 * a ProceduresReportsAdapter; otherwise a message card replaces the list. The host activity must
 * implement FragmentNavigator.
 */
package om.gov.moh.phr.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ProceduresReportsAdapter;
import app.network.ApiUtils;
import app.resources.AppResourceIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.ApiProceduresReportsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unlike the medication fragment, this one takes no item callbacks and requests no permissions.
 */
public class VisitDetailsProceduresReportsFragment extends Fragment {
    private static final String ARG_ENCOUNTER_ID = "param1";
    /**
     * onCreate looks this key up through the literal "param2", so the constant and that literal
     * must keep the same value.
     */
    private static final String ARG_ENCOUNTER = "param2";

    private String encounterId;

    private FragmentNavigator hostCallback;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView messageView;
    private CardView cardView;
    private Context context;

    private ApiService apiService;

    private ApiEncountersHolder.Encounter encounter;
    /**
     * Full grouped result from the last successful response, before filtering to one encounter.
     */
    private ArrayList procedures;

    /**
     * The value is stored as encounterId and compared against each group's encounter id.
     */
    public static VisitDetailsProceduresReportsFragment newInstanceById(String encounterId) {
        VisitDetailsProceduresReportsFragment fragment = new VisitDetailsProceduresReportsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENCOUNTER_ID, encounterId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The encounter must be Serializable; its getEncounterId() is the filter key whenever no id
     * argument is present.
     */
    public static VisitDetailsProceduresReportsFragment newInstanceForEncounter(ApiEncountersHolder.Encounter encounter) {
        VisitDetailsProceduresReportsFragment fragment = new VisitDetailsProceduresReportsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ENCOUNTER, encounter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Clearing after super discards the saved state, so only the arguments survive recreation.
        outState.clear();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host activity does not implement FragmentNavigator.
        hostCallback = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().getString(ARG_ENCOUNTER_ID) != null) {
                encounterId = getArguments().getString(ARG_ENCOUNTER_ID);
            }

            // The id argument wins when both are present, because onCreateView checks encounterId
            // first.
            if (getArguments().getSerializable("param2") != null) {
                encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable("param2");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached rootView means procedures load once per fragment instance; reuse only
        // detaches the view from its previous parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentVisitDetailsProceduresReports, container, false);
            String baseUrl = "https://health-records.example/api/";
            apiService = ApiUtils.retrofit(baseUrl, context).create(ApiService.class);
            messageView = rootView.findViewById(AppResourceIds.tvMessage);
            recyclerView = rootView.findViewById(AppResourceIds.proceduresRecyclerView);
            cardView = rootView.findViewById(AppResourceIds.messageCard);
            cardView.setVisibility(View.GONE);
            if (hostCallback.isNetworkAvailable()) {
                if (encounterId != null) {
                    loadProcedures(encounterId);
                } else {
                    // Reached only without an id argument, so encounter must have been supplied.
                    loadProcedures(encounter.getEncounterId());
                }
            } else {
                // Offline: no request, the offline message is shown on the card, and an info
                // bottom sheet is raised.
                showMessage(context.getResources().getString(StringIds.offlineMessage));
                BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringIds.offlineTitle), context.getResources().getString(StringIds.offlineMessage), context.getResources().getString(StringIds.offlineButton), DrawableIds.offlineIcon);
            }
        } else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        return rootView;
    }

    private void loadProcedures(String encID) {
        String token = ApiUtils.bearerHeader(hostCallback.getSession().getAccessToken());
        // Long.parseLong in buildParams throws on a non-numeric civil id before the call is made.
        Map params = buildParams(hostCallback.currentUser().getCivilId());
        // A raw ResponseBody lets the application code be checked before Gson maps the body.
        Call<ResponseBody> call = apiService.proceduresGroupByEncounters(token, params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Skips all UI work if the fragment is no longer attached when the response
                // arrives.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    // string() consumes the body, which can be read only once, so
                                    // the text is kept in res for both the JSON check and Gson.
                                    String res = response.body().string();
                                    JSONObject jsonResult = new JSONObject(res);
                                    // getInt throws JSONException when "code" is missing or not
                                    // numeric, which reaches the catch below; code 0 maps the
                                    // body, code 1 shows the no-records message.
                                    int code = jsonResult.getInt("code");
                                    if (code == 0) {
                                        Gson gson = new Gson();
                                        ApiProceduresReportsHolder proceduresDetailsHolder = gson.fromJson(res, ApiProceduresReportsHolder.class);
                                        procedures = proceduresDetailsHolder.getResult();
                                        ArrayList items = new ArrayList();
                                        for (ApiProceduresReportsHolder.ProceduresByEncounter proc : (ArrayList<ApiProceduresReportsHolder.ProceduresByEncounter>) procedures) {
                                            // Exact comparison with no trimming, so a group id "
                                            // 123" does not match a requested "123".
                                            if (proc.getEncounterId().equals(encID)) {
                                                items.add(proc);
                                            }
                                        }
                                        if (items.size() > 0) {
                                            setupList(items, false);
                                        } else {
                                            showMessage(context.getResources().getString(StringIds.noProcedureRecords));
                                        }
                                    } else showMessage(context.getResources().getString(StringIds.noProcedureRecords));
                                }
                            } catch (IOException | JSONException e) {
                                // Read or parse errors are logged and shown with the generic
                                // dialog.
                                e.printStackTrace();
                                BottomSheetDialogs.Companion.showStringDialog(context);
                            }
                        }
                    } else {
                        // Non-2xx responses show the generic layout dialog, and 401 or 403 log the
                        // user out first.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures show the generic string dialog while the fragment is
                // attached.
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }
        });
    }

    private void setupList(final ArrayList items, Boolean current) {
        // The adapter's third argument is fixed to false, and the shown caller also passes current
        // as false.
        RecyclerView.Adapter adapter = new ProceduresReportsAdapter(items, context, false, current);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the list with the message card; the list is not made visible again anywhere in this
     * class.
     */
    private void showMessage(String message) {
        cardView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Only civilId is sent, as a long; for example "98765432" becomes 98765432L.
     */
    private Map buildParams(String id) {
        Map map = new HashMap();
        map.put("civilId", Long.parseLong(id));
        return map;
    }
}
