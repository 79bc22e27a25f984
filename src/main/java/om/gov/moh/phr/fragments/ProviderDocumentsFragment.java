/*
 * Lists the user's provider documents, filters them through the adapter as the user types, and
 * opens a detail screen for the one tapped. fetchDocuments sends the civil id with empty data and
 * source fields, binds a successful result with bindDocuments and switches between the content and
 * empty views. Bottom navigation is hidden in onAttach and onResume and shown again in onPause.
 * Offline, only a dialog is shown, because nothing here keeps a cached copy.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.DocumentsAdapter;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DividerDecoration;

import app.network.ApiUtils;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOtherDocsHolder;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProviderDocumentsFragment extends Fragment implements SearchView.OnQueryTextListener, ItemActionListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private LinearLayout emptyLayout;
    private Context context;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private DocumentsAdapter adapter;
    private FragmentNavigator navigator;
    private NavigationHost host;
    private ApiService apiService;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Used when the server answers with a nonzero code; unlike a message screen, the empty
     * layout's text is left unchanged.
     */
    private void showEmptyViews(){
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showContentViews(){
        recyclerView.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Long.parseLong throws NumberFormatException on a non-numeric civil id; data and source go
     * into the map exactly as passed.
     */
    private Map<String, Object> buildParams(String civilId, String data, String source){
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(civilId));
        params.put("data", data);
        params.put("source", source);
        return params;
    }

    private void fetchDocuments(){

        // The spinner is stopped in onFailure or at the end of onResponse, in both cases only
        // while the fragment is still added.
        refreshLayout.setRefreshing(true);
        String bearerToken = ApiUtils.bearerHeader(navigator.getSession().getToken());

        apiService.getProviderDocsList(
                bearerToken,
                buildParams(navigator.currentUser().getCivilId(), "", "")
        ).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                if(context!=null && isAdded()) {
                    refreshLayout.setRefreshing(false);
                    BottomSheetDialogs.Companion.showStringDialog(context);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                if(context!= null && isAdded()) {

                    if(response.isSuccessful()){

                        if(response.code() == 200){

                            try {

                                if(response.body() != null) {
                                    // Read once into a string, because the response body can be
                                    // consumed only once; the same text is used for the code check
                                    // and for Gson.
                                    String resBody = ((ResponseBody) response.body()).string();

                                    JSONObject object = new JSONObject(resBody);

                                    // A missing "code" throws JSONException, which goes to the
                                    // catch below.
                                    int code = object.getInt("code");

                                    if (code == 0) {
                                        // Only code 0 is a success; the documents are bound before
                                        // showContentViews makes the list visible.
                                        ApiOtherDocsHolder docsHolder = new Gson().fromJson(resBody, ApiOtherDocsHolder.class);
                                        bindDocuments(docsHolder.getmResult());
                                        showContentViews();
                                    } else
                                        showEmptyViews();

                                }

                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                                // On a read or JSON error a dialog is shown and the current list
                                // stays as it was.
                                BottomSheetDialogs.Companion.showStringDialog(context);
                            }
                        }

                    }else {

                        // 401 and 403 log the user out; the layout dialog follows for every
                        // unsuccessful status.
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }


                    // Stops the spinner for every outcome that passed the added check.
                    refreshLayout.setRefreshing(false);

                }

            }
        });
    }


    public static ProviderDocumentsFragment newInstance() {
        ProviderDocumentsFragment fragment = new ProviderDocumentsFragment();
        // The arguments bundle is empty; the fragment gets its data from the navigator, not from
        // arguments.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindDocuments(ArrayList<ApiOtherDocsHolder.ApiDocInfo> documents) {

        // The old adapter is detached before a new one is created for the fresh list.
        recyclerView.setAdapter(null);
        adapter = new DocumentsAdapter(documents, context, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        DividerDecoration itemDecor = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.listDivider));
        // Repeated fetches would otherwise stack dividers, so the decoration is added only when
        // none is present; later calls create one and drop it.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(itemDecor);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LayoutAnimationController animationController =
                AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);

        recyclerView.setLayoutAnimation(animationController);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        super.onSaveInstanceState(bundle);
        // Clears what super saved, so no state is restored from this bundle.
        bundle.clear();
    }

    @Override
    public void onItemAction(Object item, String action, int position) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException unless the activity implements FragmentNavigator and
        // NavigationHost.
        this.navigator = (FragmentNavigator) context;
        this.host = (NavigationHost) context;
        // The bottom navigation is hidden while this screen is attached; onPause sets it visible again.
        host.setBottomNavVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views, listeners and the first fetch are set up only on the first inflation; later calls
        // return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentProviderDocuments, container, false);

            apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);

            emptyLayout = rootView.findViewById(AppResourceIds.emptyLayout);
            recyclerView = rootView.findViewById(AppResourceIds.documentsRecyclerView);
            recyclerView.setNestedScrollingEnabled(false);

            searchView = rootView.findViewById(AppResourceIds.searchView);
            refreshLayout = rootView.findViewById(AppResourceIds.swipeRefreshLayout);
            refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
            refreshLayout.setOnRefreshListener(this);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                 }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Pull-to-refresh is only enabled while the list is at its top
                    int topRowVerticalPosition = 0;
                    if (recyclerView.getChildCount() != 0)
                        topRowVerticalPosition = recyclerView.getChildAt(0).getTop();

                    // A first-row top below 0 means the list has scrolled past its start, so
                    // pull-to-refresh is disabled; an empty list keeps it enabled.
                    refreshLayout.setEnabled(topRowVerticalPosition >= 0);
                }
            });


            // Text field inside the SearchView, looked up by its framework id
            AutoCompleteTextView searchEditText = searchView.findViewById(searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null));

            // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX avoids scaling the
            // size twice.
            searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.searchTextSize));

            searchView.setOnQueryTextListener(this);

            // Offline, only the dialog appears and no fetch is attempted until the user pulls to
            // refresh.
            if (navigator.isOnline()) {
                fetchDocuments();
            } else {

                BottomSheetDialogs.Companion.showInfoDialog(context,
                        context.getResources().getString(StringRes.offlineTitle),
                        context.getResources().getString(StringRes.offlineMessage),
                        context.getResources().getString(StringRes.offlineAction),
                        DrawableRes.offlineIcon);
            }



         } else {
            // Reuse the inflated view, detaching it from its previous parent
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public boolean onQueryTextSubmit(String text) {

        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // adapter stays null until the first successful response, so typing before then does
        // nothing; matching itself is done inside the adapter.
        if(adapter != null)
            adapter.filterDocuments(text);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bar again after onPause showed it, for example when coming back from a detail
        // screen.
        host.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        host.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(Object item, String action) {

        // Only ApiDocInfo items are handled; any other item type is ignored.
        if(item instanceof ApiOtherDocsHolder.ApiDocInfo){
            ApiOtherDocsHolder.ApiDocInfo documentInfo = (ApiOtherDocsHolder.ApiDocInfo) item;
            // Titles equal to "Sick leave", ignoring case, open ShifaViewerFragment with the
            // document reference id; all other documents open OtherDocsDetailsFragment with the
            // whole record. The establishment name is passed as navigateTo's second argument in
            // both cases.
            if(documentInfo.getTitle().equalsIgnoreCase("Sick leave"))
                navigator.navigateTo(ShifaViewerFragment.newInstanceForPath(documentInfo.getDocumentRefId()), documentInfo.getEstFullname());
            else
                navigator.navigateTo(OtherDocsDetailsFragment.newInstance(documentInfo), documentInfo.getEstFullname());
        }



    }

   @Override
    public void onRefresh() {
        // The same online check as the first load; offline, the spinner the pull started is
        // stopped before the dialog appears.
        if(navigator.isOnline()){
            fetchDocuments();
        }else{
            refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage),
                    context.getResources().getString(StringRes.offlineAction),
                    DrawableRes.offlineIcon);
        }
    }
}
