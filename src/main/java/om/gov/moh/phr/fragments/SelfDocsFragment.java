/*
 * Shows the user's uploaded documents in a searchable list that can be refreshed by pulling down.
 * The list loads when the view is created and on each pull, but only if the host reports a
 * connection. loadDocuments sends the civil id and any login id with a bearer token, and the
 * response's own "code" field decides between building a DocumentsAdapter for the list and showing
 * the empty layout. Search text goes to that adapter once one exists, and the floating button
 * opens a document selection sheet. Failed requests end in a bottom-sheet dialog, and a 401 or 403
 * also logs the user out.
 */
package om.gov.moh.phr.fragments;

import app.adapters.DocumentsAdapter;
import app.network.ApiUtils;
import resources.Anims;
import resources.ViewIds;
import resources.Dimens;
import resources.Drawables;
import resources.Layouts;
import resources.Strings;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import android.content.Context;
import android.content.SharedPreferences;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiUploadsDocsHolder;
import om.gov.moh.phr.dialogfragments.DocumentSelectionFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfDocsFragment extends Fragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach and checked in both callbacks, so a response that arrives after detaching
     * touches no views.
     */
    private Context context;
    /**
     * The host activity, cast in onAttach; it supplies user info, auth details and the
     * connectivity check.
     */
    private FragmentNavigator session;
    private ApiService apiService;
    /**
     * Stays null until the first successful load, which is why onQueryTextChange checks it before
     * filtering.
     */
    private DocumentsAdapter docsAdapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Called after a list is bound; the search box is visible only together with the list.
     */
    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Used when the server's code is non-zero, and it hides the search box so there is nothing to
     * filter.
     */
    private void hideRecyclerView() {
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private Map buildParams() {
        Map params = new HashMap();
        // The civil id must be all digits: "12345" becomes 12345L, while a non-numeric value
        // throws NumberFormatException before any request is sent.
        params.put("civilId", Long.parseLong(session.getUserInfo().getCivilId()));
        // The loginId key is added only when auth details hold one, so the server sees it absent
        // rather than null.
        if (session.getAuthDetails().getLoginId() != null)
            params.put("loginId", session.getAuthDetails().getLoginId());
        return params;
    }

    //load documents list
    private void loadDocuments() {
        // The spinner turns on for both the first load and a refresh; each attached onResponse
        // path turns it off at the end, and so does onFailure.
        refreshLayout.setRefreshing(true);
        String header = ApiUtils.bearerHeader(session.getAuthDetails().getAccessToken());
        apiService.getUploadedFiles(
                header,
                buildParams()
        ).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Among successful statuses only 200 is parsed; any other 2xx leaves the
                        // list as it was, though the spinner still stops.
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    // The body is read into a string once and that string feeds
                                    // both parsers, because an OkHttp body can be consumed only
                                    // once.
                                    String resp = ((ResponseBody) response.body()).string();
                                    JSONObject object = new JSONObject(resp);
                                    // The envelope's "code" field, not the HTTP status, decides
                                    // the outcome: 0 means the result list is present.
                                    if (object.getInt("code") == 0) {
                                        ApiUploadsDocsHolder docsHolder = new Gson().fromJson(resp, ApiUploadsDocsHolder.class);
                                        showDocuments(docsHolder.getmResult());
                                        showRecyclerView();
                                    } else
                                        hideRecyclerView();
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                // An unreadable body, or JSON without an integer "code", shows the
                                // generic layout dialog; the spinner still stops below.
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        // On 401 or 403 the user is logged out first, and the dialog is shown
                        // either way.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
                if (context != null && isAdded()) {
                    refreshLayout.setRefreshing(false);
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }
        });
    }

    //showing upload document dialog
    private void showUploadDialog(View view) {
        DialogFragment fragment = DocumentSelectionFragment.newInstance(101);
        fragment.setCancelable(true);
        // It is shown through the child fragment manager, so the sheet belongs to this fragment,
        // under the tag "ModalBottomSheet".
        fragment.show(getChildFragmentManager(), "ModalBottomSheet");
    }


    public static SelfDocsFragment newInstance() {
        SelfDocsFragment fragment = new SelfDocsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each load builds a new adapter, layout manager and animation and replaces the old ones.
     * After a refresh, filtering applies to the new adapter from the next change in the search
     * text.
     */
    private void showDocuments(ArrayList docs) {
        docsAdapter = new DocumentsAdapter(session, docs, context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context,
                Anims.layoutAnimation);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(docsAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Anything the superclass put into the bundle is discarded, so a recreated fragment gets
        // nothing saved from here.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement both FragmentNavigator and NavigationHost, or these casts throw
        // ClassCastException; the host's navigation stays hidden while this screen is attached.
        session = (FragmentNavigator) context;
        ((NavigationHost) context).setNavigationVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(Layouts.fragmentSelfDocs, container, false);
        // A new Retrofit service is built each time the view is created, using the attached
        // context.
        apiService = ApiUtils.retrofit("https://health-records.example/nehrapi/", context)
                .create(ApiService.class);
        recyclerView = v.findViewById(ViewIds.documentsRecyclerView);
        recyclerView.setNestedScrollingEnabled(false); // stop sticking on recycler
        TextView emptyText = v.findViewById(ViewIds.emptyText);
        emptyLayout = v.findViewById(ViewIds.emptyLayout);
        refreshLayout = v.findViewById(ViewIds.swipeRefreshLayout);
        // The pull distance needed to start a refresh is set to one tile size in pixels.
        refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        refreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolled to the very top, the first child's top is 0 or more; after scrolling
                // down it is negative, for example -40 px. An empty list counts as being at the
                // top.
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();
                // Pull to refresh is allowed only at the top, so a downward drag while scrolled
                // scrolls the list instead of refreshing.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        ExtendedFloatingActionButton uploadBtn = v.findViewById(ViewIds.uploadButton);
        uploadBtn.setOnClickListener(view -> showUploadDialog(view));
        searchView = v.findViewById(ViewIds.searchView);
        // The SearchView's inner text field is found by its platform id name so its text size can
        // be set; the pixel unit matches getDimensionPixelSize, which returns pixels.
        AutoCompleteTextView searchEditText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimens.searchTextSize));
        searchView.setOnQueryTextListener(this);

        SharedPreferences apiLoginDetails =
                context.getApplicationContext().getSharedPreferences("api_auth_token",
                        Context.MODE_PRIVATE); //get login id from preferences
        // A login id stored under "PARAM_LOGIN_ID" in the "api_auth_token" preferences switches
        // this screen into a mode without upload.
        String loginID = apiLoginDetails.getString("PARAM_LOGIN_ID", null);
        if (loginID != null) {
            // INVISIBLE rather than GONE hides the button but keeps its space in the layout.
            uploadBtn.setVisibility(View.INVISIBLE);
            emptyText.setText(context.getResources().getString(Strings.loginIdEmptyMessage));
        }

        // When offline, no request is made and the list keeps its initial layout until a refresh
        // succeeds.
        if (session.isConnected())
            loadDocuments();
        else
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(Strings.connectionDialogTitle),
                    context.getResources().getString(Strings.connectionMessage),
                    context.getResources().getString(Strings.connectionDialogButton),
                    Drawables.connectionDialogIcon);

        return v;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering happens on every text change, so submit does nothing extra; returning false
        // keeps the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text typed before the first successful load is ignored, because no adapter exists yet.
        if (docsAdapter != null)
            docsAdapter.filterDocuments(newText);
        return false;
    }

    @Override
    public void onRefresh() {
        if (session.isConnected())
            loadDocuments();
        else {
            // The swipe gesture has already started the spinner, and no request will run to stop
            // it, so it is stopped here.
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(Strings.connectionDialogTitle),
                    context.getResources().getString(Strings.connectionMessage),
                    context.getResources().getString(Strings.connectionDialogButton),
                    Drawables.connectionDialogIcon);
        }
    }
}
