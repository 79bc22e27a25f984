/*
 * Shows the impression notes of one encounter on a pull-to-refresh screen. The encounter arrives
 * either as a serialized Encounter, which also fills the name and visit-type headers, or as a bare
 * id string. onCreate reads whichever argument is present. onCreateView builds the views and
 * starts the first load once, and onRefresh repeats the load with the same id. loadImpressions
 * sends one authenticated request, writes the first result's note date and time into two text
 * views and lists each note's title and text. onAttach must run first, because context and host
 * feed every load and dialog.
 */
package om.gov.moh.phr.fragments;

import app.adapters.ImpressionAdapter;
import app.network.ApiUtils;
import interfaces.FragmentNavigator;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.apimodels.Immpression;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnRefreshListener so the swipe gesture calls onRefresh once onCreateView has
 * registered this fragment.
 */
public class ImpressionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ApiService apiService;
    private Context context;
    /**
     * Used only when no Encounter argument was given; the Encounter's own id takes precedence.
     */
    private String encounterId;
    /**
     * Kept across onCreateView calls so the layout is inflated and the first load started only
     * once per fragment instance.
     */
    private View rootView;

    private TextView dateView;
    private TextView timeView;
    private SwipeRefreshLayout swipeRefresh;
    private ApiEncountersHolder.Encounter encounter;
    /**
     * The attaching activity cast in onAttach; it supplies the access token and the network check.
     */
    private FragmentNavigator host;

    public ImpressionFragment() {
        // Required empty public constructor
    }

    /**
     * Turns the spinner on, then sends the request with a bearer header; both callback paths turn
     * it off again, so every call ends with the spinner hidden.
     */
    private void loadImpressions(String encounterId) {
        swipeRefresh.setRefreshing(true);
        String headerWithBearer = ApiUtils.bearerHeader(host.getAccessToken().getToken());
        apiService.getImpressionNotes(headerWithBearer, encounterId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // The reply can arrive after the fragment is detached, so the dialog is shown only
                // while context is set and the fragment is added.
                if(context != null) {
                    if (isAdded()) {
                        BottomSheetDialogs.Companion.showStringDialog(context);
                    }
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(context != null) {
                    if (isAdded()) {
                        if (response.isSuccessful()) {// response has 2xx status code if result is a success.
                            // Only status 200 is parsed; another 2xx code leaves the screen
                            // unchanged apart from stopping the spinner.
                            if (response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String body = ((ResponseBody) response.body()).string();
                                        JSONObject rootObject = new JSONObject(body);
                                        int code = rootObject.getInt("code");
                                        // A code of 0 in the JSON envelope means success; any
                                        // other value leaves the date, time and list as they were,
                                        // with no message.
                                        if (code == 0) {
                                            // Only the first element of result is used; an empty
                                            // array throws JSONException, which the catch below
                                            // only logs.
                                            JSONObject firstResult = rootObject.getJSONArray("result").getJSONObject(0);
                                            // noteDate is read as epoch milliseconds and shown in
                                            // the default time zone; the time uses a 12-hour
                                            // clock, so 14:05:09 appears as 02:05:09 with the PM
                                            // marker.
                                            long noteDate = firstResult.getLong("noteDate");
                                            Date date = new Date(noteDate);

                                            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                                            String dateString = formatter.format(date);
                                            dateView.setText(dateString);

                                            SimpleDateFormat formatterTime = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
                                            String timeString = formatterTime.format(date);
                                            timeView.setText(timeString);


                                            // Each dto element becomes one Immpression; a missing
                                            // noteTitle or notes key throws and drops the whole
                                            // list, although date and time are already set.
                                            ArrayList<Immpression> indexList = new ArrayList<>();
                                            JSONArray dtoArray = firstResult.getJSONArray("dto");
                                            for (int i = 0; i < dtoArray.length(); i++) {
                                                Immpression data = new Immpression();
                                                data.setNoteTitle(dtoArray.getJSONObject(i).getString("noteTitle"));
                                                data.setNoteText(dtoArray.getJSONObject(i).getString("notes"));
                                                indexList.add(data);
                                            }

                                            setupRecyclerView(indexList);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    // Parse and read errors are only logged; the spinner is still
                                    // stopped after this block.
                                    e.printStackTrace();
                                }
                            }
                        }else {
                            // A 401 or 403 logs the user out, and the error dialog is still shown
                            // afterwards.
                            if(response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                    }
                }

                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * The id is stored under ARG_PARAM4 and read back in onCreate into encounterId.
     */
    public static ImpressionFragment newInstance(String encounterId){
        ImpressionFragment fragment = new ImpressionFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM4", encounterId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stored under ARG_PARAM1 as a Serializable; onCreate reads it back, and it takes precedence
     * over any id argument.
     */
    public static ImpressionFragment newInstance(ApiEncountersHolder.Encounter encounter) {
        ImpressionFragment fragment = new ImpressionFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM1", encounter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new adapter and layout manager on every load; a divider is added only when none
     * exists, so repeated refreshes do not stack dividers.
     */
    private void setupRecyclerView(ArrayList<Immpression> list){
        ImpressionAdapter adapter = new ImpressionAdapter(list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after super has filled it, so a recreated fragment gets nothing back
        // from it.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the activity does not implement FragmentNavigator.
        host = (FragmentNavigator) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each argument is read on its own, so either or both may be absent.
            if(getArguments().getSerializable("ARG_PARAM1") != null) {
                encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable("ARG_PARAM1");
            }
            if(getArguments().getString("ARG_PARAM4") != null) {
                encounterId = getArguments().getString("ARG_PARAM4");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreate(savedInstanceState);
        // On the first call this inflates the layout, creates apiService and binds the views;
        // later calls only detach and return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentImpression, container, false);

            final String BASE_URL = "https://api.example/ehr/";

            // apiService exists only from here on, so loadImpressions must not run before the
            // first onCreateView.
            apiService = ApiUtils.retrofit(BASE_URL, context).create(ApiService.class);

            TextView personNameView = rootView.findViewById(AppResourceIds.estNameText);
            TextView visitTypeView = rootView.findViewById(AppResourceIds.patientClassText);
            dateView = rootView.findViewById(AppResourceIds.noteDateText);
            timeView = rootView.findViewById(AppResourceIds.noteTimeText);
            swipeRefresh = rootView.findViewById(AppResourceIds.swipeRefresh);
            swipeRefresh.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
            recyclerView = rootView.findViewById(AppResourceIds.impressionsList);
            recyclerView.setNestedScrollingEnabled(false);

            if(encounter != null) {
                // For the "en" language the raw name and class are shown; for any other language
                // the NLS name and a localized visit type are shown.
                boolean isEnglish = AppUtils.getSelectedLanguage(context).equals("en");
                if (isEnglish) {
                    personNameView.setText(encounter.getEstFullname());
                    visitTypeView.setText(encounter.getPatientClass());
                } else {
                    personNameView.setText(encounter.getEstFullnameNls());
                    visitTypeView.setText(AppUtils.localizeVisitType(encounter.getPatientClass()));
                }
                // When offline, no request is sent and only an info dialog appears, so the spinner
                // never starts.
                if(host.isNetworkAvailable()) {
                    loadImpressions(encounter.getEncounterId());
                } else {
                    BottomSheetDialogs.Companion.showInfoDialog(
                            context,
                            getResources().getString(StringRes.noInternetTitle),
                            getResources().getString(StringRes.noInternetMessage),
                            getResources().getString(StringRes.okLabel),
                            DrawableRes.noInternetIcon
                    );
                }
            } else {
                if(host.isNetworkAvailable()) {
                    loadImpressions(encounterId);
                } else {
                    BottomSheetDialogs.Companion.showInfoDialog(
                            context,
                            getResources().getString(StringRes.noInternetTitle),
                            getResources().getString(StringRes.noInternetMessage),
                            getResources().getString(StringRes.okLabel),
                            DrawableRes.noInternetIcon
                    );
                }
            }

            // Registered after the first load, so swiping reloads through onRefresh.
            swipeRefresh.setOnRefreshListener(this);
        } else {
            // A cached view still attached to its old container must be removed before it is
            // returned; otherwise adding it again fails because the child already has a parent.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Chooses the id the same way as onCreateView: the Encounter's id first, otherwise the
        // bare id.
        if(encounter != null) {
            loadImpressions(encounter.getEncounterId());
        } else {
            loadImpressions(encounterId);
        }
    }
}
