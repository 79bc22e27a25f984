/*
 * Shows a full-height bottom sheet where the signed-in user picks a patient to chat with. On the
 * first view creation it fetches the user's recent searches through the Retrofit ApiService and
 * lists them in a RecyclerView. Typing in the SearchView filters that loaded list locally.
 * Submitting a query with a digit or other non-Latin-letter character, when no listed civil id
 * already equals it exactly, calls the patient search endpoint and swaps the list for a single
 * patient card. Picking a row or the card opens a WebSocFragment through the attaching
 * FragmentNavigator, reusing a matching friend-chat entry when one exists, and then dismisses the
 * sheet; person photos are fetched on demand, kept in PersonImageCache and drawn with Glide.
 */
package om.gov.moh.phr.dialogfragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.Dimen;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RecentSearchAdapter;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import design.DesignIds;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;

import app.network.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiFriendChatListHolder;
import om.gov.moh.phr.apimodels.ApiGetPatientInfo;
import om.gov.moh.phr.apimodels.ApiGetRecentSearch;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ItemActionListener so the RecentSearchAdapter built in showResults can report row
 * clicks and request row photos back to this fragment. The host activity must implement
 * FragmentNavigator, because onAttach casts the context to it.
 */
public class DisplayPatientListFragment extends BottomSheetDialogFragment implements ItemActionListener {

    /**
     * Bundle key under which newInstance stores the friend chat list and from which onCreate reads
     * it back.
     */
    private static final String ARG_FRIEND_LIST = "param1";
    /**
     * Raw list of ApiFriendListInfo entries that openChatForCreator scans for an existing chat
     * whose creator matches a chosen civil id; it stays null when no arguments were set.
     */
    private ArrayList friendList;
    /**
     * Context captured in onAttach; every network callback checks that it is non-null and that the
     * fragment is still added before touching views.
     */
    private Context uiContext;
    /**
     * Host activity seen as FragmentNavigator; it supplies network state, the access token and
     * login id, and it opens the chat fragment.
     */
    private FragmentNavigator sessionHost;
    /**
     * Inflated once and kept across onCreateView calls, so the views and listeners set up in
     * initViews survive a view re-creation.
     */
    private View rootView;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private RecentSearchAdapter adapter;
    private ApiService apiService;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Last successful recent-search response; the query listener filters its result list and falls
     * back to the whole list when the query is cleared.
     */
    private ApiGetRecentSearch recentSearch;
    /**
     * Card for a single patient found by a server search; showResults and displayPatient toggle it
     * against the recycler view so only one of the two is visible.
     */
    private View patientCard;
    // true when the filtered recent searches already contain the typed civil id
    private boolean resultsFiltered = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param friendList the friend chat list used to open an existing chat.
     * @return A new instance of DisplayPatientListFragment.
     */
    public static DisplayPatientListFragment newInstance(ArrayList friendList) {
        DisplayPatientListFragment fragment = new DisplayPatientListFragment();
        Bundle args = new Bundle();
        // Stored as Serializable so that onCreate can restore it with an unchecked cast to a list
        // of ApiFriendListInfo.
        args.putSerializable(ARG_FRIEND_LIST, friendList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass has written to it, so nothing saved here or by
        // the superclass is handed back on re-creation.
        outState.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            friendList = (ArrayList<ApiFriendChatListHolder.Result.ApiFriendListInfo>) getArguments().getSerializable(ARG_FRIEND_LIST);
        }
        // The same window animation is also set in onCreateDialog, which covers the case where no
        // dialog exists yet at this point.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and wires the layout. It loads recent searches only when the
        // host reports a connection; otherwise it shows the no-connection dialog.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragment_display_patient_list, container, false);
            initViews();
            if (sessionHost.isNetworkAvailable()) {
                loadRecentSearches();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(uiContext, uiContext.getResources().getString(StringRes.no_connection_title),
                        uiContext.getResources().getString(StringRes.no_connection_message),
                        uiContext.getResources().getString(StringRes.ok), DrawableRes.ic_dialog_alert);
            }

        } else {
            // Later calls reuse the cached view and refresh the list without a connectivity check.
            // The view is detached from its old parent because a view can have only one parent
            // when it is returned again.
            loadRecentSearches();
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        uiContext = context;
        // Throws ClassCastException when the host context does not implement FragmentNavigator.
        sessionHost = (FragmentNavigator) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialog_animation;
        }
        // Expansion waits until the dialog is shown, because setupBottomSheet looks up the sheet
        // container inside the dialog's view.
        dialog.setOnShowListener(this::expandBottomSheet);
        return dialog;
    }

    @Override
    public void onItemClicked(Object item, String patientName) {
        // Only recent-search rows are handled. Their civil id is turned into a string so that it
        // can be compared with the creator ids in the friend list.
        if (item instanceof ApiGetRecentSearch.Result) {
            ApiGetRecentSearch.Result result = (ApiGetRecentSearch.Result) item;
            openChatForCreator(String.valueOf(result.getCivilId()), patientName);
        }
    }

    @Override
    public void onImageRequested(Object civilId, String firstName, int position) {
        if (civilId instanceof String) {
            // The thread only starts the request. Retrofit's enqueue returns at once and its
            // callback runs later, and civil ids that are not Strings are ignored.
            new Thread(() -> loadPersonImageFor(civilId, position)).start();
        }
    }

    /**
     * Fetches a person photo by civil id. When a position is given it caches the image and asks
     * the adapter to rebind that row; when the position is null it draws the decoded image
     * straight into the given ImageView.
     */
    private void loadPersonImage(String civilId, Integer position, ImageView imageView, String gender) {
        String token = ApiUtils.bearerHeader(sessionHost.getUserInfo().getAccessToken());
        apiService.getPersonImage(token, buildCivilIdParams(civilId)).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (uiContext != null && isAdded()) {
                    if (response.isSuccessful()) {
                        // Both HTTP status 200 and a JSON code field of 0 are needed before any
                        // image is stored. IO and JSON errors are only printed.
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String responseText = ((ResponseBody) response.body()).string();
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    if (jsonObject.getInt("code") == 0) {
                                        // An empty result string means the server sent no photo,
                                        // so nothing is cached or drawn.
                                        if (!jsonObject.optString("result").equals("")) {
                                            cachePersonImage(jsonObject.optString("result"), civilId);
                                            // The adapter branch wins whenever an adapter and a
                                            // position both exist. The card image is therefore set
                                            // only when position is null, as in the call from
                                            // displayPatient.
                                            if (adapter != null && position != null) {
                                                adapter.notifyItemChanged(position);
                                            } else if (imageView != null) {
                                                Glide.with(uiContext).load(decodePersonImage(uiContext, jsonObject.optString("result"), gender)).into(imageView);
                                            }
                                        }
                                    } else if (imageView != null) {
                                        // A JSON code other than 0 passes null, which makes
                                        // decodePersonImage return the avatar for the given
                                        // gender.
                                        Glide.with(uiContext).load(decodePersonImage(uiContext, null, gender)).into(imageView);
                                    }
                                }
                            } catch (IOException | JSONException error) {
                                error.printStackTrace();
                            }
                        }
                    }

                }

            }

            // A failed call changes nothing, so whatever image is already shown stays in place.
            @Override
            public void onFailure(@NonNull Call call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Stores the Base64 text, not a bitmap, under the personImage group keyed by civil id;
     * displayPatient later reads it back through decodeBase64Image.
     */
    private void cachePersonImage(String encodedImage, String civilId) {
        PersonImageCache.put(uiContext, encodedImage, "personImage", civilId);
    }

    /**
     * When there is no image text, it returns the male avatar for gender m in either case and the
     * female avatar for any other gender value.
     */
    private static Bitmap decodePersonImage(Context context, String encodedImage, String gender) {
        if (encodedImage == null || TextUtils.isEmpty(encodedImage)) {
            if (gender.equalsIgnoreCase("m")) {
                return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_avatar_male);
            } else {
                return BitmapFactory.decodeResource(context.getResources(), DrawableRes.ic_avatar_female);
            }
        }
        // The DEFAULT flag accepts line breaks in the text. decodeByteArray returns null when the
        // bytes are not a supported image.
        byte[] decodedString = Base64.decode(encodedImage, android.util.Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Used only by displayPatient for photos read back from PersonImageCache.
     */
    private Bitmap decodeBase64Image(String encodedImage) {
        byte[] decodedString = Base64.decode(encodedImage, android.util.Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Fetches recent searches for the logged-in login id and shows them through showResults. The
     * indicator is hidden on every path that passes the UI check, whether the call succeeds,
     * returns an error status or fails.
     */
    private void loadRecentSearches() {
        // Display the loading indicator before making the API call
        loadingIndicator.show();

        String token = ApiUtils.bearerHeader(sessionHost.getUserInfo().getAccessToken());
        apiService.getRecentSearch(token, buildRecentSearchParams()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (uiContext != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String responseText = ((ResponseBody) response.body()).string();
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    // A JSON code other than 0 leaves both recentSearch and the
                                    // shown list as they were.
                                    if (jsonObject.getInt("code") == 0) {
                                        Gson gson = new Gson();
                                        // The body is parsed again with Gson into the typed model;
                                        // the JSONObject pass above only reads the code.
                                        recentSearch = gson.fromJson(responseText, ApiGetRecentSearch.class);
                                        showResults(recentSearch.getResult());
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Status 401 or 403 logs the user out before the generic error dialog
                        // appears; any other error status shows only the dialog.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(uiContext);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(uiContext);
                    }
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (uiContext != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(uiContext);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Requires uiContext to be an Activity. The result in pixels sets the sheet to the full
     * display height.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) uiContext).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Exact, case-insensitive match of each entry's civil id against the query, unlike the
     * substring test in the query listener. For example, query 123 matches civil id 123 but not
     * 12345.
     */
    private boolean containsCivilId(ArrayList<ApiGetRecentSearch.Result> searchList, String civilId) {
        for (ApiGetRecentSearch.Result result : searchList) {
            if (String.valueOf(result.getCivilId()).equalsIgnoreCase(civilId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Neutral-button handler for showErrorDialog: it empties the query without submitting it and
     * gives focus back to the search box.
     */
    private void clearSearchQuery(DialogInterface dialogInterface, int which) {
        searchView.setQuery("", false);
        searchView.requestFocus();
    }

    private void expandBottomSheet(DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        this.setupBottomSheet(bottomSheetDialog);
    }

    private void loadPersonImageFor(Object civilId, int position) {
        loadPersonImage((String) civilId, position, null, "");
    }

    /**
     * Used when the searched patient already has a chat message id; it opens that existing chat.
     */
    private void onFriendChatClicked(ApiFriendChatListHolder.Result.ApiFriendListInfo friendListInfo, String patientName, ApiGetPatientInfo.Patient patient, View view) {
        openChat(friendListInfo, patientName, patient.getCivilId());
    }

    private void onPatientClicked(String patientName, ApiGetPatientInfo.Patient patient, View view) {
        openChat(null, patientName, patient.getCivilId());
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    /**
     * Clearing the text also fires onQueryTextChange, which restores the full list. Returning
     * false lets SearchView run its default close behaviour.
     */
    private boolean onSearchClosed() {
        searchView.setQuery("", false);
        return false;
    }

    /**
     * A null friend entry starts a chat by civil id; otherwise the chat described by the entry is
     * opened. The sheet is dismissed after the host receives the fragment.
     */
    private void openChat(ApiFriendChatListHolder.Result.ApiFriendListInfo friendListInfo, String patientName, String patientCivilId) {
        WebSocFragment fragment = friendListInfo == null
                ? WebSocFragment.newInstance(null, patientCivilId, false)
                : WebSocFragment.newInstance(friendListInfo, true);
        sessionHost.openFragment(fragment, patientName);
        this.dismiss();
    }

    /**
     * Sets the sheet container to the full screen height and starts it expanded with hiding
     * disabled, so dragging cannot hide it.
     */
    private void setupBottomSheet(@NonNull BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(DesignIds.bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = getScreenHeight();
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);

            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    /**
     * Hides the patient card and shows the list. It builds a new adapter on every call, so the
     * initial load, filtering and clearing the query all redraw through this method.
     */
    private void showResults(ArrayList<ApiGetRecentSearch.Result> recentSearch) {
        patientCard.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(null);
        adapter = new RecentSearchAdapter(uiContext, recentSearch, true, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(uiContext, LinearLayoutManager.VERTICAL, false);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(uiContext, AnimRes.recycler_layout_animation);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        // The service is created here, so each network method depends on initViews having run
        // first.
        apiService = ApiUtils.retrofit("https://api.example/nehrapi/", uiContext).create(ApiService.class);

        TextView title = rootView.findViewById(AppResourceIds.title_text);
        title.setText(uiContext.getResources().getString(StringRes.patient_list_title));
        ImageButton dismiss = rootView.findViewById(AppResourceIds.close_button);
        dismiss.setOnClickListener(this::onDismissClicked);
        patientCard = rootView.findViewById(AppResourceIds.patient_card);
        loadingIndicator = rootView.findViewById(AppResourceIds.loading_indicator);
        // Starts hidden; each request shows it and hides it again once the response reaches the UI
        // check.
        loadingIndicator.smoothToHide();
        recyclerView = rootView.findViewById(AppResourceIds.recycler_view);

        searchView = rootView.findViewById(AppResourceIds.search_view);
        // Finds SearchView's internal text field by its platform id name so that its text size and
        // length can be set.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = searchView.findViewById(searchTextId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(Dimen.search_text_size));

        InputFilter[] filterArray = new InputFilter[1];
        // Caps the query at 20 characters.
        filterArray[0] = new InputFilter.LengthFilter(20);
        textView.setFilters(filterArray);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering works only after recent searches have loaded; before that, typing
                // changes nothing.
                if (recentSearch != null && recentSearch.getResult() != null) {
                    if (query.length() == 0) {
                        showResults(recentSearch.getResult());
                    } else {
                        ArrayList<ApiGetRecentSearch.Result> filteredList = new ArrayList<>();
                        for (ApiGetRecentSearch.Result result : recentSearch.getResult()) {
                            // A row matches when the query is a substring of its civil id
                            // (case-sensitive) or, ignoring case, of any of the four name parts.
                            // For example, query ali matches first name Ali and also fourth name
                            // Khalil.
                            if ((String.valueOf(result.getCivilId()).contains(query)
                                    || result.getFirstName().toLowerCase().contains(query.toLowerCase())
                                    || result.getSecondName().toLowerCase().contains(query.toLowerCase())
                                    || result.getThirdName().toLowerCase().contains(query.toLowerCase())
                                    || result.getFourthName().toLowerCase().contains(query.toLowerCase()))) {
                                filteredList.add(result);
                            }
                        }
                        // Records whether an exact civil id match is already listed. When it is,
                        // onQueryTextSubmit skips the server search.
                        resultsFiltered = filteredList.size() > 0 && containsCivilId(filteredList, query);
                        showResults(filteredList);
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries made only of Latin letters count as name filters and are never sent to
                // the server. Anything containing another character, such as 12345 or ali1, goes
                // through.
                if (query.length() > 0 && !Pattern.matches("[a-zA-Z]+", query)) {
                    if (sessionHost.isNetworkAvailable()) {
                        // resultsFiltered reflects the last text change, so submitting a civil id
                        // that is already listed keeps the current list.
                        if (!resultsFiltered) {
                            searchPatient(query);
                        }
                    } else {
                        BottomSheetDialogs.Companion.showInfoDialog(uiContext, uiContext.getResources().getString(StringRes.no_connection_title),
                                uiContext.getResources().getString(StringRes.no_connection_message),
                                uiContext.getResources().getString(StringRes.ok), DrawableRes.ic_dialog_alert);
                    }
                }
                // Returning false leaves the default submit handling to SearchView.
                return false;
            }
        });

        searchView.setOnCloseListener(this::onSearchClosed);
    }

    /**
     * Looks up one patient by the typed query. JSON code 0 with a result shows the patient card.
     * Codes 3 and 4 show their own message in a dialog whose button clears the query, and any
     * other code shows the generic dialog and closes the sheet.
     */
    private void searchPatient(String query) {
        // Display the loading indicator before making the API call
        loadingIndicator.show();

        String token = ApiUtils.bearerHeader(sessionHost.getUserInfo().getAccessToken());
        apiService.searchForPatientRequest(token, query).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (uiContext != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    String responseText = ((ResponseBody) response.body()).string();
                                    JSONObject jsonObject = new JSONObject(responseText);
                                    if (jsonObject.getInt("code") == 0) {
                                        Gson gson = new Gson();
                                        ApiGetPatientInfo patientInfo = gson.fromJson(responseText, ApiGetPatientInfo.class);
                                        if (patientInfo.getResult() != null) {
                                            displayPatient(patientInfo.getResult());
                                        }
                                    } else if (jsonObject.getInt("code") == 3) {
                                        showErrorDialog(uiContext.getResources().getString(StringRes.search_error_code_3));
                                    } else if (jsonObject.getInt("code") == 4) {
                                        showErrorDialog(uiContext.getResources().getString(StringRes.search_error_code_4));
                                    } else {
                                        BottomSheetDialogs.Companion.showLayoutDialog(uiContext);
                                        dismiss();
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Same error-status handling as loadRecentSearches: 401 or 403 logs out,
                        // then the generic dialog appears.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(uiContext);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(uiContext);
                    }
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (uiContext != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(uiContext);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Fills the patient card with name, civil id and photo, and sets what a tap on the card opens.
     */
    private void displayPatient(ApiGetPatientInfo.Patient patient) {
        patientCard.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        TextView patientInfo = rootView.findViewById(AppResourceIds.patient_info_text);
        ImageView patientImage = rootView.findViewById(AppResourceIds.patient_image);

        // An English UI shows the full name; every other language shows the localized name.
        String patientName = AppUtils.getSelectedLanguage(uiContext).equals("en") ? patient.getFullName() : patient.getFullNameNls();
        // The civil id line appears only when one is present, in grey under the bold name.
        patientInfo.setText(Html.fromHtml(patient.getCivilId() != null ? "<strong>" + patientName + "</strong><br><br><font color='#808080'>" + patient.getCivilId() + "</font>" : "<strong>" + patientName + "</strong>"));

        // The gender avatar is drawn first, so the card has an image until a cached or fetched
        // photo replaces it.
        Glide.with(uiContext).load(AppUtils.getGenderAvatar(uiContext, patient.getGender())).into(patientImage);

        // A cached photo takes priority. Otherwise a photo is requested only when online, with a
        // null position so that loadPersonImage draws into this ImageView.
        if (PersonImageCache.contains(uiContext, "personImage", "" + patient.getCivilId())) {
            Glide.with(uiContext)
                    .load(decodeBase64Image(PersonImageCache.get(uiContext, "personImage", patient.getCivilId() + "")))
                    .into(patientImage);
        } else if (sessionHost.isNetworkAvailable()) {
            loadPersonImage(patient.getCivilId(), null, patientImage, patient.getGender());
        }

        // A non-zero message id means a chat already exists. A friend entry built from the patient
        // lets openChat resume that chat.
        if (patient.getMessageId() != null && patient.getMessageId() != 0) {
            // The nested classes are inner classes, so each level is created through an instance
            // of its outer class.
            ApiFriendChatListHolder.Result.ApiFriendListInfo friendListInfo = (new ApiFriendChatListHolder()).new Result().new ApiFriendListInfo();
            friendListInfo.setAccessFromPHR(false);
            friendListInfo.setChatBlocked(patient.getChatBlocked());
            friendListInfo.setMessageId(patient.getMessageId() + "");
            friendListInfo.setCreatedName(patient.getFullName());
            friendListInfo.setCreatedNameNls(patient.getFullNameNls());
            friendListInfo.setSexCode(patient.getGender());
            patientCard.setOnClickListener(view -> onFriendChatClicked(friendListInfo, patientName, patient, view));
        } else {
            patientCard.setOnClickListener(view -> onPatientClicked(patientName, patient, view));
        }
    }

    /**
     * Sends the logged-in login id under the drLogin key.
     */
    private Map buildRecentSearchParams() {
        Map params = new HashMap();
        params.put("drLogin", sessionHost.getUserInfo().getLoginId());
        return params;
    }

    /**
     * Sends the civil id together with data and source keys, both set to empty strings.
     */
    private Map buildCivilIdParams(String civilId) {
        Map params = new HashMap();
        params.put("civilId", civilId);
        params.put("data", "");
        params.put("source", "");
        return params;
    }

    /**
     * Opens the first friend entry whose creator id equals the civil id exactly; with no match or
     * no list it starts a new chat. Each element is cast to ApiFriendListInfo, so the list must
     * hold only that type.
     */
    private void openChatForCreator(String civilId, String patientName) {
        if (friendList != null && friendList.size() > 0) {
            for (Object friend : friendList) {
                ApiFriendChatListHolder.Result.ApiFriendListInfo friendListInfo = (ApiFriendChatListHolder.Result.ApiFriendListInfo) friend;
                if (friendListInfo.getCreatedBy().equals(civilId)) {
                    openChat(friendListInfo, patientName, civilId);
                    return;
                }
            }
            openChat(null, patientName, civilId);
        } else {
            openChat(null, patientName, civilId);
        }
    }

    /**
     * Builds a platform AlertDialog themed for dark or light mode. Button and message styling is
     * applied after show, because those views can be looked up only once the dialog has been
     * shown.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder;
        if (AppUtils.isDarkMode(uiContext)) {
            alertDialogBuilder = new AlertDialog.Builder(uiContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(uiContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        alertDialogBuilder.setMessage(errorMessage);
        alertDialogBuilder.setNeutralButton(uiContext.getResources().getString(StringRes.ok), this::clearSearchQuery);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView alertBtn = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        alertBtn.setTextAppearance(uiContext, StyleRes.dialog_button_text_appearance);
        alertBtn.setTextColor(ContextCompat.getColor(uiContext, ColorRes.dialog_button_text));
        TextView messageTxt = alertDialog.findViewById(android.R.id.message);
        messageTxt.setTextAppearance(uiContext, StyleRes.dialog_message_text_appearance);
    }
}
