/*
 * Lists the lab orders that belong to a single visit. The visit is passed either as an encounter
 * id string or as a serialized Encounter, through two newInstance overloads with different
 * argument keys; onCreate reads whichever is present. loadLabOrders fetches lab orders for the
 * whole civil id with data "all" and source "PHR", keeps only those whose encounter id matches,
 * and binds them with actions turned off. No match, a non-zero server code, being offline or an
 * HTTP failure each lead to a message card or a dialog. The root view is cached, so the layout and
 * the request run only on the first view creation.
 */
package om.gov.moh.phr.fragments;

import app.adapters.LabOrdersListAdapter;
import app.network.ApiUtils;
import resources.Anims;
import resources.ViewIds;
import resources.Drawables;
import resources.Layouts;
import resources.Strings;
import interfaces.FragmentNavigator;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.ApiLabOrdersListHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VisitDetailsLabResultsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VisitDetailsLabResultsFragment extends Fragment {
    /**
     * Set in onAttach and checked in the callbacks before any view is touched.
     */
    private Context context;
    private FragmentNavigator session;
    private ApiService apiService;
    private RecyclerView recyclerView;
    /**
     * The cached layout; while it is non-null, onCreateView reuses it instead of inflating again.
     */
    private View rootView;
    private CardView cardView;
    private TextView messageView;
    /**
     * Holds the full, unfiltered list from the last successful response, covering all encounters.
     */
    private ArrayList labOrders;
    private String encounterId;
    private ApiEncountersHolder.Encounter encounter;

    public VisitDetailsLabResultsFragment() {
        // Required empty public constructor
    }

    /**
     * Swaps the list for the message card and its text.
     */
    private void showMessageState(String message) {
        recyclerView.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    private Map buildParams(String civilId, String data, String source) {
        Map params = new HashMap();
        // The civil id must be numeric; a value such as "987" becomes 987L, and anything else
        // throws NumberFormatException.
        params.put("civilId", Long.parseLong(civilId));
        params.put("data", data);
        params.put("source", source);
        return params;
    }

    //load lab orders for encounter
    private void loadLabOrders(String encounterId) {
        String header = ApiUtils.bearerHeader(session.getAuthDetails().getAccessToken());
        // The request carries no encounter id, so matching against encounterId happens on the
        // device after the response.
        apiService.labOrderGroupByEncounters(header, buildParams(session.getUserInfo().getCivilId(),
                "all", "PHR")).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ApiLabOrdersListHolder labOrdersListHolder =
                                        (ApiLabOrdersListHolder) response.body();
                                // Retrofit's converter has already turned the body into
                                // ApiLabOrdersListHolder; the server's own code 0 means success.
                                if (labOrdersListHolder.getCode() == 0) {
                                    // A null result list leaves the view unchanged.
                                    if (labOrdersListHolder.getmResult() != null) {
                                        labOrders = labOrdersListHolder.getmResult();
                                        //loop of orders and add specific encounter orders only, because the returned list for
                                        //all encounters
                                        ArrayList tempList = new ArrayList<>();
                                        // For example, with orders whose encounter ids are "E1",
                                        // "E2" and "E1" and an encounterId of "E1", the first and
                                        // third are kept.
                                        for (ApiLabOrdersListHolder.ApiOredresList order : (ArrayList<ApiLabOrdersListHolder.ApiOredresList>) labOrders)
                                            if (order.getEncounterId().equals(encounterId))
                                                tempList.add(order);
                                        // If no order matches this visit, the no-results message
                                        // is shown in place of an empty list.
                                        if (tempList.size() > 0)
                                            setupRecycler(tempList, false);
                                        else
                                            showMessageState(context.getResources().getString(Strings.noLabResults));
                                    }
                                } else
                                    showMessageState(context.getResources().getString(Strings.labResultsError));
                            }
                        }
                    } else {
                        // A 401 or 403 logs the user out, and the dialog is shown for any failed
                        // status.
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null && isAdded()) {
                    // A network or conversion failure shows a dialog only; the view keeps whatever
                    // state it had.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }
        });
    }

    public static VisitDetailsLabResultsFragment newInstance(String encounterId) {
        VisitDetailsLabResultsFragment fragment = new VisitDetailsLabResultsFragment();
        Bundle args = new Bundle();
        args.putString("param1", encounterId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The serialized encounter goes under "ARG_PARAM2", separate from the id key, so onCreate can
     * tell the two forms apart.
     */
    public static VisitDetailsLabResultsFragment newInstance(ApiEncountersHolder.Encounter encounter) {
        VisitDetailsLabResultsFragment fragment = new VisitDetailsLabResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM2", encounter);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecycler(ArrayList labOrdersList,
                               Boolean showActions) {
        // showActions goes straight to the adapter, and this fragment always passes false.
        LabOrdersListAdapter ordersListAdapter = new LabOrdersListAdapter(labOrdersList, session,
                context, showActions);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, RecyclerView.VERTICAL,
                        false);
        recyclerView.setLayoutManager(layoutManager);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context,
                Anims.layoutAnimation);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(ordersListAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The superclass's saved entries are dropped, so nothing from this fragment survives
        // recreation through the bundle.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        session = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each key is read independently; if both are set, onCreateView prefers the id string.
            if (getArguments().getString("param1") != null)
                encounterId = getArguments().getString("param1");
            if (getArguments().getSerializable("ARG_PARAM2") != null)
                encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable("ARG_PARAM2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first creation builds the views, the service and the request; later calls reuse all
        // of them.
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(Layouts.fragmentVisitDetailsLabResults, container, false);
            apiService = ApiUtils.retrofit("https://health-records.example/nehrapi/", context)
                    .create(ApiService.class);
            messageView = rootView.findViewById(ViewIds.messageText);
            recyclerView = rootView.findViewById(ViewIds.labResultsRecyclerView);
            cardView = rootView.findViewById(ViewIds.messageCard);
            // When offline, the message card explains why and a dialog is shown; reusing the
            // cached view does not retry the request.
            if (session.isConnected()) {
                if (encounterId != null)
                    loadLabOrders(encounterId);
                else
                    loadLabOrders(encounter.getEncounterId());
            } else {
                showMessageState(context.getResources().getString(Strings.connectionMessage));
                BottomSheetDialogs.Companion.showInfoDialog(context,
                        context.getResources().getString(Strings.connectionDialogTitle),
                        context.getResources().getString(Strings.connectionMessage),
                        context.getResources().getString(Strings.connectionDialogButton),
                        Drawables.connectionDialogIcon);
            }
        } else {
            // Do not inflate the layout again.
            //If the rootView is already inflated, its parent view exists.
            //So we need to remove rootView from the parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
}
