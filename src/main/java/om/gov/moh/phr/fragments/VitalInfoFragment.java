/*
 * Shows a person's vital information in four collapsible sections (allergies, history, problems
 * and referrals), loaded from a server call or, when offline or when a reply cannot be read, from
 * a cache keyed by civil id. onAttach keeps the host context as NavigationHost and
 * FragmentNavigator. onCreateView inflates the layout once, wires the views in bindViews and calls
 * loadData, which either enqueues fetchFromServer or reads loadFromCache. Data from either source
 * goes through parseAndShow, which deserializes it with Gson and gives each result list to its
 * show method to fill a RecyclerView or reveal an empty view. A reply whose JSON code is 0 is
 * written to the cache before it is shown.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.NoteAdapter;
import app.adapters.ReferralAdapter;

import app.network.ApiUtils;

import com.google.gson.Gson;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DividerDecoration;
import app.util.NoteItem;
import app.util.PersonImageCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiHomeHolder;
import om.gov.moh.phr.apimodels.ApiVitalInfo;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own click listener for the section headers, refresh listener for the swipe layout
 * and item listener for the referral adapter, so all three kinds of callbacks arrive on this
 * instance.
 */
public class VitalInfoFragment extends Fragment  implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        ItemActionListener{

    /**
     * Kept across onCreateView calls so the inflated tree, its bound fields and its filled lists
     * are reused when the view is shown again.
     */
    private View rootView;
    private String title;
    private ApiService apiService;
    private TextView messageView;
    /**
     * Supplies the online check, the signed-in person whose civil id keys both the request and the
     * cache, and the session access token.
     */
    private FragmentNavigator userSession;
    private ConstraintLayout rootLayout;

    private RecyclerView allergyList;
    private RecyclerView historyList;
    private RecyclerView problemsList;
    private RecyclerView referralsList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Each toggle's current drawable holds its section's open or closed state; toggleSection reads
     * it back instead of keeping a separate flag.
     */
    private ImageButton allergyToggle;
    private ImageButton historyToggle;
    private ImageButton referralsToggle;
    private ImageButton problemsToggle;
    private CardView allergyCard;
    private CardView historyCard;
    private CardView referralsCard;
    private CardView problemsCard;
    /**
     * Set in onAttach; the network callbacks check it for null before touching any view.
     */
    private Context context;
    private NavigationHost hostCallback;
    private LinearLayout historyContainer;
    private LinearLayout problemsContainer;
    private LinearLayout referralsContainer;
    private TextView allergyEmptyView;
    private TextView problemsEmptyView;
    private TextView historyEmptyView;
    private TextView referralsEmptyView;
    private LinearLayout allergyContainer;

    /**
     * Hides the allergy, history and problems lists and shows the text in messageView; called when
     * the server answers 200 with a nonzero JSON code.
     */
    private void showErrorState(String text){
        allergyList.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        problemsList.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(text);
    }

    /**
     * Chooses the data source: a network request when online, otherwise the cached copy followed
     * by an info dialog telling the user the data may be offline.
     */
    private void loadData(){
        if(userSession.isOnline()){
            fetchFromServer();
        }else{
            loadFromCache();
            // The offline path never reaches the network callback that normally stops the spinner,
            // so a pull-to-refresh gesture would leave it spinning without this call.
            swipeRefresh.setRefreshing(false);
            BottomSheetDialogs.Companion.
                    showInfoDialog(context,
                            context.getResources().getString(StringRes.infoDialogTitle),
                            context.getResources().getString(StringRes.infoDialogMessage),
                            context.getResources().getString(StringRes.infoDialogButton),
                            DrawableRes.infoDialogIcon);
        }
    }

    /**
     * Null and empty lists are treated alike: the empty view is shown and the list hidden, and the
     * adapter is left as it was.
     */
    private void showAllergies(ArrayList<ApiVitalInfo.ApiAllergy> allergies){
        // The section animation is set on every call, including the empty case, so the header
        // animates even when nothing is listed.
        allergyContainer.setAnimation(BottomSheetDialogs.Companion.
                loadAnimation2(context, AnimRes.sectionEnter));
        if(allergies == null || allergies.size() == 0){
            allergyEmptyView.setVisibility(View.VISIBLE);
            allergyList.setVisibility(View.GONE);
        }else{
            allergyEmptyView.setVisibility(View.GONE);
            allergyList.setVisibility(View.VISIBLE);
            allergyCard.setAnimation(BottomSheetDialogs.Companion.
                    loadAnimation2(context, AnimRes.cardEnter));
            ArrayList<NoteItem> items = new ArrayList<>();

            // Each allergy becomes one row whose main text is its note and whose detail text is
            // empty.
            for(int i = 0 ; i < allergies.size() ; i++){
                String note = allergies.get(i).getNote();
                items.add(new NoteItem(note, ""));
            }

            if(items.size() == 0){
                items.add(new NoteItem(context.getResources().getString(StringRes.noAllergies),""));
            }

            NoteAdapter adapter = new NoteAdapter(items, "allergy");
            DividerDecoration decoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.listDivider));
            // A refresh calls this again; the count check keeps the list to one divider
            // decoration, where adding one per call would stack duplicate dividers.
            if(allergyList.getItemDecorationCount() == 0) allergyList.addItemDecoration(decoration);
            // A new layout manager and a new adapter are attached on each call, so a refresh
            // replaces the rows instead of appending to them.
            allergyList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            allergyList.setAdapter(adapter);
        }
    }

    /**
     * Same flow as showAllergies, but each row also carries a two-line detail text.
     */
    private void showHistory(ArrayList<ApiVitalInfo.ApiHistory> history){
        historyContainer.setAnimation(BottomSheetDialogs.Companion.
                loadAnimation2(context, AnimRes.sectionEnter));
        if(history == null || history.size() == 0){
            historyEmptyView.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        }else{
            historyEmptyView.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            historyCard.setAnimation(BottomSheetDialogs.Companion.
                    loadAnimation2(context, AnimRes.cardEnter));
            ArrayList<NoteItem> items = new ArrayList<>();

            for(int i = 0 ; i < history.size() ; i++){
                String note = history.get(i).getNote();
                // Details join the getEstFullname value and the created date with a newline; for
                // "Clinic A" the detail reads "Clinic A", then the date on the next line.
                String details = history.get(i).getEstFullname() +
                        "\n" + history.get(i).getCreatedDate();
                items.add(new NoteItem(note, details));
            }

            if(items.size() == 0){
                items.add(new NoteItem(context.getResources().getString(StringRes.noHistory),""));
            }

            NoteAdapter adapter = new NoteAdapter(items, "history");
            DividerDecoration decoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.listDivider));
            if(historyList.getItemDecorationCount() == 0) historyList.addItemDecoration(decoration);
            historyList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            historyList.setAdapter(adapter);
        }
    }

    /**
     * The civil id string is sent as a Long under "civilId"; "12345678" becomes 12345678L, and a
     * null or non-numeric id makes parseLong throw NumberFormatException before any request is
     * built.
     */
    private Map buildRequestParams(){
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(userSession.getPerson().getCivilId()));
        return params;
    }

    /**
     * Same flow as showAllergies, with the disease as the row text and the recorded date as its
     * detail.
     */
    private void showProblems(ArrayList<ApiVitalInfo.ApiProblem> problems){
        problemsContainer.setAnimation(BottomSheetDialogs.Companion.
                loadAnimation2(context, AnimRes.sectionEnter));
        if(problems == null || problems.size() == 0){
            problemsEmptyView.setVisibility(View.VISIBLE);
            problemsList.setVisibility(View.GONE);
        }else{
            problemsEmptyView.setVisibility(View.GONE);
            problemsList.setVisibility(View.VISIBLE);
            problemsCard.setAnimation(BottomSheetDialogs.Companion.
                    loadAnimation2(context, AnimRes.cardEnter));
            ArrayList<NoteItem> items = new ArrayList<>();

            for(int i = 0 ; i < problems.size() ; i++){
                String problem = problems.get(i).getDisease();
                String date = problems.get(i).getDateRecorded();
                items.add(new NoteItem(problem, date));
            }

            if(items.size() == 0){
                items.add(new NoteItem(context.getResources().getString(StringRes.noProblems),""));
            }

            NoteAdapter adapter = new NoteAdapter(items, "final");
            DividerDecoration decoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.listDivider));
            if(problemsList.getItemDecorationCount() == 0) problemsList.addItemDecoration(decoration);
            problemsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            problemsList.setAdapter(adapter);
        }
    }

    /**
     * The spinner is turned on here so a first load, which is not started by a swipe, also shows
     * progress; every path of the callback below that passes its guard turns it off.
     */
    private void fetchFromServer(){
        swipeRefresh.setRefreshing(true);

        // The access token is wrapped by ApiUtils into the bearer Authorization value passed with
        // the request.
        String auth = ApiUtils.bearerHeader(userSession.getSession().getAccessToken());

        Call<ResponseBody> call = apiService.getVitalInfo(auth, buildRequestParams());

        // Retrofit runs the request in the background and delivers these callbacks on the Android
        // main thread, so they may update views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Nothing is touched once context is null or isAdded() is false, so a late reply does
                // not reach released views.
                if(context == null || !isAdded()){
                    return;
                }
                if(response.isSuccessful()){
                    // Only code 200 is handled; another 2xx code, such as 204, skips every branch
                    // and merely stops the spinner, leaving the sections unchanged.
                    if(response.code() == 200){
                        try{
                            if(response.body() != null){
                                // A response body can be read only once, so it is kept as a String
                                // and that same text is both cached and parsed.
                                String body = response.body().string();
                                JSONObject jsonObject = new JSONObject(body);

                                // The JSON "code" field, not the HTTP status, marks success; a
                                // missing field makes getInt throw JSONException, which falls
                                // through to the cache below.
                                if(jsonObject.getInt("code") == 0){
                                    // Only replies with code 0 are cached, so the offline path
                                    // never replays an error reply.
                                    saveToCache(body);
                                    parseAndShow(body);
                                }else{
                                    showErrorState(context.getResources().getString(StringRes.loadFailed));
                                }
                            }
                        }catch (IOException | JSONException e){
                            e.printStackTrace();
                            // A body that cannot be read or parsed falls back to the last cached
                            // reply, if any, so the sections keep showing earlier data.
                            loadFromCache();
                        }
                    }
                }else{
                    // 401 and 403 log the user out through AppUtils; the dialog below is shown for
                    // these codes too, and for every other non-2xx code.
                    if(response.code() == 401 || response.code() == 403){
                        AppUtils.logout(context);
                    }
                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                }
                // Reached after every branch of onResponse that passes the guard, so the spinner
                // stops whether the reply was shown, rejected or unreadable.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The same guard as onResponse, for a failure that arrives after the fragment has
                // left its activity.
                if(context == null || !isAdded()){
                    return;
                }
                swipeRefresh.setRefreshing(false);
                // A transport failure shows a dialog only; unlike a parse failure it does not fall
                // back to the cache.
                BottomSheetDialogs.Companion.showStringDialog(context);
            }
        });
    }

    private void loadFromCache(){
        // The cache is looked up by the "DIR_VITAL_INFO" directory and the person's civil id;
        // without an entry nothing changes and the sections keep what they showed before.
        if(PersonImageCache.isCached(context, "DIR_VITAL_INFO", userSession.getPerson().getCivilId())){
            String response = PersonImageCache.readCache(context, "DIR_VITAL_INFO", userSession.getPerson().getCivilId());
            parseAndShow(response);
        }
    }

    /**
     * Both the title and the info button ask the host to refresh its home screen.
     */
    private void onTitleClick(View v){
        hostCallback.refreshHome();
    }

    private void onInfoButtonClick(View v){
        hostCallback.refreshHome();
    }

    private static void dismissDialog(AlertDialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * The title travels as a Serializable under ARG_TITLE and is read back where ARG_TITLE is
     * looked up.
     */
    public static VitalInfoFragment newInstance(String title) {
        VitalInfoFragment fragment = new VitalInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    private void saveToCache(String response){
        // Stores the raw reply text under the same directory and civil id that loadFromCache
        // reads, so the next offline load gets this reply.
        PersonImageCache.writeCache(context, response, "DIR_VITAL_INFO", userSession.getPerson().getCivilId());
    }

    /**
     * A null result from Gson, or a reply without a result object, leaves all four sections
     * untouched.
     */
    private void parseAndShow(String response){
        Gson gson = new Gson();
        ApiVitalInfo apiVitalInfo = gson.fromJson(response, ApiVitalInfo.class);

        if(apiVitalInfo != null && apiVitalInfo.getmResult() != null){
            // The sections are filled in screen order; each show method handles its own null or
            // empty list.
            showAllergies(apiVitalInfo.getmResult().getmAllergyResult());
            showHistory(apiVitalInfo.getmResult().getmHistoryResult());
            showReferrals(apiVitalInfo.getmResult().getReferrals());
            showProblems(apiVitalInfo.getmResult().getmProblemsResult());
        }
    }

    /**
     * The parameter shadows the referralsList field, so the RecyclerView is reached through this.
     * and the bare name means the data list.
     */
    private void showReferrals(ArrayList<ApiHomeHolder.Referrals> referralsList) {
        referralsContainer.setAnimation(BottomSheetDialogs.Companion.
                loadAnimation2(context, AnimRes.sectionEnter));
        if(referralsList == null || referralsList.size() == 0){
            referralsEmptyView.setVisibility(View.VISIBLE);
            this.referralsList.setVisibility(View.GONE);
        }else{
            referralsEmptyView.setVisibility(View.GONE);
            this.referralsList.setVisibility(View.VISIBLE);
            // Passing this as the listener routes row clicks to openFragment, which opens
            // showReferralDialog.
            ReferralAdapter adapter = new ReferralAdapter(this, context);
            LinearLayoutManager manager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL,
                    false);
            // The layout animation plays when the list next lays out its children, that is after
            // setAdapter and setItems below.
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context,
                    AnimRes.listLayoutAnimation);
            this.referralsList.setLayoutAnimation(controller);
            DividerDecoration decoration = new DividerDecoration(
                    ContextCompat.getDrawable(context, DrawableRes.listDivider));
            if(this.referralsList.getItemDecorationCount() == 0) this.referralsList.addItemDecoration(decoration);
            this.referralsList.setLayoutManager(manager);
            this.referralsList.setItemAnimator(new DefaultItemAnimator());
            this.referralsList.setAdapter(adapter);
            // Items are handed over after the adapter is attached, so the adapter fills an already
            // bound list.
            adapter.setItems(referralsList);
        }
    }

    /**
     * Must run after onAttach and onCreate, because it uses context and title; it also builds the
     * API service used by fetchFromServer.
     */
    private void bindViews(View view){
        TextView topTxt = view.findViewById(AppResourceIds.titleText);
        ImageButton buttonInfo = view.findViewById(AppResourceIds.infoButton);
        // If no title argument was given, title is null and the header shows no text.
        topTxt.setText(title);
        topTxt.setOnClickListener(v -> onTitleClick(v));
        buttonInfo.setOnClickListener(v -> onInfoButtonClick(v));

        apiService = ApiUtils.retrofit("https://health-records.example/api/", context).create(ApiService.class);

        messageView = view.findViewById(AppResourceIds.messageText);
        rootLayout = view.findViewById(AppResourceIds.rootLayout);
        allergyList = view.findViewById(AppResourceIds.allergyList);
        // Disabling nested scrolling keeps the list from taking part in nested scrolling with its
        // parent views.
        allergyList.setNestedScrollingEnabled(false);

        // Pull-to-refresh is only enabled while a list is scrolled to its top.
        allergyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The top edge of the first laid-out child tells whether the list is at its start:
                // a top of 0 or more enables refresh, while -12 (first row partly scrolled off)
                // disables it. An empty list counts as at the top.
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        historyList = view.findViewById(AppResourceIds.historyList);
        historyList.setNestedScrollingEnabled(false);

        // The same top-edge check as for the allergy list, so a swipe down refreshes only when
        // this list is at its start.
        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        problemsList = view.findViewById(AppResourceIds.problemsList);
        problemsList.setNestedScrollingEnabled(false);

        problemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        referralsList = view.findViewById(AppResourceIds.referralsList);
        referralsList.setNestedScrollingEnabled(false);

        referralsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int topRowVerticalPosition =
                        recyclerView.getChildCount() == 0 ? 0 : recyclerView.getChildAt(0).getTop();

                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // The scroll listeners above read swipeRefresh only when scrolling happens, which is after
        // this assignment, so registering them first does not reach a null field.
        swipeRefresh = view.findViewById(AppResourceIds.swipeRefresh);
        // The pull distance that starts a refresh is set to the tile size in pixels from AppUtils.
        swipeRefresh.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        swipeRefresh.setOnRefreshListener(this);

        allergyCard = view.findViewById(AppResourceIds.allergyCard);
        allergyToggle = view.findViewById(AppResourceIds.allergyToggle);
        historyCard = view.findViewById(AppResourceIds.historyCard);
        historyToggle = view.findViewById(AppResourceIds.historyToggle);
        allergyContainer = view.findViewById(AppResourceIds.allergyContainer);
        historyContainer = view.findViewById(AppResourceIds.historyContainer);

        problemsContainer = view.findViewById(AppResourceIds.problemsContainer);
        referralsContainer = view.findViewById(AppResourceIds.referralsContainer);
        problemsToggle = view.findViewById(AppResourceIds.problemsToggle);
        problemsCard = view.findViewById(AppResourceIds.problemsCard);
        referralsToggle = view.findViewById(AppResourceIds.referralsToggle);
        referralsCard = view.findViewById(AppResourceIds.referralsCard);

        allergyEmptyView = view.findViewById(AppResourceIds.allergyEmpty);
        problemsEmptyView = view.findViewById(AppResourceIds.problemsEmpty);
        historyEmptyView = view.findViewById(AppResourceIds.historyEmpty);
        referralsEmptyView = view.findViewById(AppResourceIds.referralsEmpty);

    }

    /**
     * Builds a cancelable detail dialog for one referral; each text field shows its value after
     * the label already in the layout, or is hidden when the value is null.
     */
    private void showReferralDialog(ApiHomeHolder.Referrals referrals){
        AlertDialog.Builder builder;
        // The device-default dark or light dialog theme follows the app's dark mode setting.
        if(AppUtils.isDarkMode(context)){
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        }else{
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Inflated with no parent because AlertDialog places the view itself through setView.
        View viewReferral = getLayoutInflater().inflate(LayoutRes.dialogReferral, null);
        builder.setView(viewReferral);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        TextView byView = viewReferral.findViewById(AppResourceIds.referralBy);
        TextView reasonView = viewReferral.findViewById(AppResourceIds.referralReason);
        TextView descriptionView = viewReferral.findViewById(AppResourceIds.referralDescription);
        TextView btnView = viewReferral.findViewById(AppResourceIds.referralClose);

        if(referrals.getReferralBy() != null){
            // append keeps the layout's label text; a reason of "Follow-up" gives the label, a
            // line break and "Follow-up.".
            byView.append("\n" + referrals.getReferralBy() + ".");
        }else{
            byView.setVisibility(View.GONE);
        }

        if(referrals.getReasonForReferral() != null){
            reasonView.append("\n" + referrals.getReasonForReferral() + ".");
        }else{
            reasonView.setVisibility(View.GONE);
        }

        if(referrals.getDescription() != null){
            descriptionView.append("\n" + referrals.getDescription() + ".");
        }else{
            descriptionView.setVisibility(View.GONE);
        }

        // The close text dismisses the dialog; with setCancelable(true) a back press or outside
        // tap also closes it.
        btnView.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    // the fragment initialization parameters
    private static final String ARG_TITLE = "ARG_PARAM1";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(rootView == null){
            // Inflation, binding and the first load happen only when no view is cached; later
            // calls return the same tree with the data it already shows.
            rootView = inflater.inflate(LayoutRes.fragmentVitalInfo, container, false);
            bindViews(rootView);
            // Each section header sends its click to onClick, which passes it to toggleSection
            // with the header as the container.
            allergyContainer.setOnClickListener(this);
            historyContainer.setOnClickListener(this);
            problemsContainer.setOnClickListener(this);
            referralsContainer.setOnClickListener(this);
            // Started only on first inflation; later loads come from pull-to-refresh through
            // onRefresh.
            loadData();
        }else if(rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        // On later calls the cached view was first removed from its old parent above, since a view
        // that still has a parent cannot be added to another container.
        return rootView;
    }

    /**
     * Flips one section between shown and hidden, chosen by the clicked container's id; an id that
     * matches no section does nothing.
     */
    public void toggleSection(View container){
        // A section is open while its toggle shows the expanded icon's bitmap.
        final Drawable expandedIcon = ContextCompat.getDrawable(context, DrawableRes.sectionExpandedIcon);
        // Throws NullPointerException if the expanded icon resource cannot be loaded, before any
        // section is touched.
        Objects.requireNonNull(expandedIcon);
        // The cast needs a bitmap-backed drawable; a vector or other drawable type for the icon or
        // the toggle would throw ClassCastException.
        final Bitmap expandedBitmap = ((BitmapDrawable) expandedIcon).getBitmap();
        int id = container.getId();

        if(id == AppResourceIds.allergyContainer){
            Bitmap currentBitmap = ((BitmapDrawable)allergyToggle.getDrawable()).getBitmap();
            // The bitmaps are compared by reference (==), not by pixel content, so the toggle
            // counts as open only when its drawable holds the very bitmap object loaded above.
            if(currentBitmap == expandedBitmap){
                allergyCard.setVisibility(View.GONE);
                allergyToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionCollapsedIcon));
            }else{
                allergyCard.setVisibility(View.VISIBLE);
                allergyToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionExpandedIcon));
            }
        }else if(id == AppResourceIds.historyContainer){
            Bitmap currentBitmap = ((BitmapDrawable)historyToggle.getDrawable()).getBitmap();
            if(currentBitmap == expandedBitmap){
                historyCard.setVisibility(View.GONE);
                historyToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionCollapsedIcon));
                // Collapsing history pins the problems header 15 pixels below the history header,
                // so it moves up into the space the hidden card left.
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                set.connect(AppResourceIds.problemsContainer, ConstraintSet.TOP,
                        AppResourceIds.historyContainer, ConstraintSet.BOTTOM, 15);
                set.applyTo(rootLayout);
            }else{
                historyCard.setVisibility(View.VISIBLE);
                historyToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionExpandedIcon));
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                // Expanding anchors the problems header 15 pixels below the history card instead,
                // so it sits under the card again.
                set.connect(AppResourceIds.problemsContainer, ConstraintSet.TOP,
                        AppResourceIds.historyCard, ConstraintSet.BOTTOM, 15);
                set.applyTo(rootLayout);
            }
        }else if(id == AppResourceIds.problemsContainer){
            // Problems and referrals only flip card visibility and icon; unlike history they
            // change no constraints.
            Bitmap currentBitmap = ((BitmapDrawable)problemsToggle.getDrawable()).getBitmap();
            if(currentBitmap == expandedBitmap){
                problemsCard.setVisibility(View.GONE);
                problemsToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionCollapsedIcon));
            }else{
                problemsCard.setVisibility(View.VISIBLE);
                problemsToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionExpandedIcon));
            }
        }else if(id == AppResourceIds.referralsContainer){
            Bitmap currentBitmap = ((BitmapDrawable)referralsToggle.getDrawable()).getBitmap();
            if(currentBitmap == expandedBitmap){
                referralsCard.setVisibility(View.GONE);
                referralsToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionCollapsedIcon));
            }else{
                referralsCard.setVisibility(View.VISIBLE);
                referralsToggle.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.sectionExpandedIcon));
            }
        }
    }

    @Override
    public void onItemAction(Object item, String action, int position) {

    }

    /**
     * Called by the swipe layout on a pull gesture; reloads from the network or the cache
     * depending on connectivity.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Any view registered with this listener is treated as a section header; only the four
     * container ids have an effect.
     */
    @Override
    public void onClick(View v) {
        toggleSection(v);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        hostCallback = (NavigationHost)context;
        userSession = (FragmentNavigator)context;
        // The bottom navigation is hidden while this screen is attached. It is made visible again
        // in onPause.
        hostCallback.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read only when an argument is present; otherwise title stays null.
        if (getArguments() != null && getArguments().getSerializable(ARG_TITLE) != null) {
            title = (String) getArguments().getSerializable(ARG_TITLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the bottom navigation whenever this screen is no longer in the foreground.
        hostCallback.setBottomNavVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom navigation again when the screen returns to the foreground, since
        // onPause made it visible.
        hostCallback.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void openFragment(Object object, String tag) {
        // Only referral rows react to clicks (ReferralAdapter reports them to openFragment, as on the home). Any other object is ignored.
        if(object instanceof ApiHomeHolder.Referrals){
            ApiHomeHolder.Referrals referrals = (ApiHomeHolder.Referrals)object;
            showReferralDialog(referrals);
        }
    }
}
