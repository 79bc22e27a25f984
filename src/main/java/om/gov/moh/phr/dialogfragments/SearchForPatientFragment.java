/*
 * Shows a bottom sheet where a logged-in user searches for a patient and picks from recent
 * searches. On the first view creation it fetches the recent-search list, which fills a horizontal
 * list that is then filtered locally as the user types. Submitting a query that is not letters
 * only, and that does not exactly match a listed civil ID, sends a server search whose result
 * fills a patient card. Tapping the card or a list row starts MainActivity with the civil ID as
 * the "civilId" extra. Patient photos are fetched on demand and stored in PersonImageCache under
 * "personImage". They are then either redrawn through the adapter row or drawn straight into the
 * card image.
 */
package om.gov.moh.phr.dialogfragments;

import resources.Colors;
import app.resources.Dimen;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;
import resources.Styles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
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

import app.util.BottomSheetDialogs;
import app.util.PersonImageCache;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import om.gov.moh.phr.activities.MainActivity;
import om.gov.moh.phr.apimodels.ApiGetPatientInfo;
import om.gov.moh.phr.apimodels.ApiGetRecentSearch;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the ItemActionListener given to each RecentSearchAdapter, so list rows call back into
 * onItemOpen and onImageRequested here.
 */
public class SearchForPatientFragment extends BottomSheetDialogFragment implements ItemActionListener {

    /**
     * The host activity, cast in onAttach. It supplies the login state and the session's access
     * token and doctor login to every request method.
     */
    private FragmentNavigator listener;
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * A new adapter replaces this one on every non-empty showResults call. loadPersonImage uses it
     * to refresh a single row once that row's image is cached.
     */
    private RecentSearchAdapter resultsAdapter;

    private ApiService apiService;
    /**
     * Holds the last recent-search response whose body code was 0. While it is null, the text
     * listener and onSearchClosed change nothing.
     */
    private ApiGetRecentSearch recentSearch;

    private SearchView searchView;
    private ImageView leftArrow, rightArrow;
    private TextView resultsLabel;
    private AVLoadingIndicatorView loadingIndicator;
    private CardView patientCard;
    private ImageView patientImage;
    private TextView fullNameText, ageText, civilIdText, nationalityText;
    /**
     * Set by onQueryTextChange when some filtered row's civil ID equals the typed text, ignoring
     * case; while it is true, submit sends no server search. Example: with rows 123 and 1234,
     * typing 123 gives true, while typing 12 gives false.
     */
    private boolean queryMatched = false;
    private Context context;
    /**
     * The horizontal manager that stays attached to the list. The arrow handlers read its visible
     * positions to choose where to scroll.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Takes no arguments, and no arguments bundle is set.
     */
    public static SearchForPatientFragment newInstance() {
        return new SearchForPatientFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The cast throws ClassCastException if the host does not implement FragmentNavigator.
        // Every later use of listener relies on it.
        this.listener = (FragmentNavigator) context;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Nothing is kept for recreation
        savedInstanceState.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateDialog sets the same animation on the dialog it builds, so the sheet gets the
        // animation even when this branch is skipped.
        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = Styles.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused. On later calls only its old parent is detached, so
        // the service setup, view wiring and recent-search load run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(Layouts.fragmentSearchForPatient, container, false);

            // Uses the context stored in onAttach, which runs before this method.
            apiService = ApiUtils.retrofit("https://records.example/api/", context).create(ApiService.class);

            initViews();

            // Without a login, the list stays hidden, an info dialog is shown, and no request is
            // sent.
            if (listener.isLoggedIn()) {
                loadRecentSearches();
            } else {
                hideResults();
                BottomSheetDialogs.Companion
                        .showInfoDialog(context,
                                context.getResources().getString(Strings.loginRequiredTitle),
                                context.getResources().getString(Strings.loginRequiredMessage),
                                context.getResources().getString(Strings.ok),
                                Drawables.dialogIcon);
            }
        } else {
            // A view can have only one parent, so it is removed from the old container before the
            // same view is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = Styles.dialogAnimation;

        // Expansion waits for the show listener because the sheet container is looked up inside
        // the dialog once it is shown.
        dialog.setOnShowListener(dialogInterface -> onSheetShown(dialogInterface));

        return dialog;
    }

    @Override
    public void onItemOpen(Object item, String id) {
        if (item instanceof String) {
            String civilId = (String) item;
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(0);
            intent.putExtra("civilId", civilId);
            context.startActivity(intent);
        }
    }

    @Override
    public void onImageRequested(final Object item, String id, final int position) {
        if (item instanceof String) {
            new Thread(() -> loadPersonImageAsync(item, position)).start();
        }
    }

    /**
     * Looks up every view and wires the listeners. It must run after rootView is inflated and
     * before loadRecentSearches or showResults, which use these fields.
     */
    private void initViews() {
        TextView closeButton = rootView.findViewById(Ids.closeButton);
        closeButton.setOnClickListener(view -> onDismissClicked(view));

        searchView = rootView.findViewById(Ids.searchView);
        resultsLabel = rootView.findViewById(Ids.resultsLabel);

        loadingIndicator = rootView.findViewById(Ids.loadingIndicator);
        // The indicator starts hidden and is shown only while a request is pending.
        loadingIndicator.smoothToHide();

        recyclerView = rootView.findViewById(Ids.recyclerView);
        leftArrow = rootView.findViewById(Ids.leftArrow);
        rightArrow = rootView.findViewById(Ids.rightArrow);

        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

        // The SearchView's inner text field is found by the platform id name search_src_text. It
        // then gets the app's text size and a 20-character limit, so no query can be longer than
        // 20 characters.
        AutoCompleteTextView searchTextView = searchView.findViewById(searchView.getContext().
                getResources().getIdentifier("android:id/search_src_text", null, null));
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(Dimen.searchTextSize));
        searchTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        patientCard = rootView.findViewById(Ids.patientCard);

        patientImage = rootView.findViewById(Ids.patientImage);
        fullNameText = rootView.findViewById(Ids.fullName);
        ageText = rootView.findViewById(Ids.age);
        civilIdText = rootView.findViewById(Ids.civilId);
        nationalityText = rootView.findViewById(Ids.nationality);

        leftArrow.setOnClickListener(view -> onPreviousClicked(view));
        rightArrow.setOnClickListener(view -> onNextClicked(view));

        searchView.requestFocus();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Empty queries and queries made only of ASCII letters are ignored; for example,
                // abc is skipped while 9012 or ab12 go on. A query that equals a listed civil ID
                // is also not sent, because queryMatched is true.
                if (query.length() > 0 && !Pattern.matches("[a-zA-Z]+", query)) {
                    if (!queryMatched) {
                        if (listener.isLoggedIn()) {
                            searchForPatient(query);
                        } else {
                            hideResults();
                            BottomSheetDialogs.Companion.showInfoDialog(context,
                                    context.getResources().getString(Strings.loginRequiredTitle),
                                    context.getResources().getString(Strings.loginRequiredMessage),
                                    context.getResources().getString(Strings.ok), Drawables.dialogIcon);
                        }
                    }
                }
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering works only on the loaded recent list and sends no request.
                if (recentSearch != null && recentSearch.getResult() != null) {
                    if (newText.length() == 0) {
                        showResults(recentSearch.getResult());
                    } else {
                        String lowerText = newText.toLowerCase();
                        ArrayList<ApiGetRecentSearch.Result> results = new ArrayList<>();
                        for (ApiGetRecentSearch.Result result : recentSearch.getResult()) {
                            // Civil IDs are compared against the raw text, case-sensitively, and
                            // the four names against the lowercased text. A row is kept if any of
                            // the five contains the text; for example, typing Ali keeps a row
                            // whose second name is alia.
                            if (String.valueOf(result.getCivilId()).contains(newText) ||
                                    result.getFirstName().toLowerCase().contains(lowerText) ||
                                    result.getSecondName().toLowerCase().contains(lowerText) ||
                                    result.getThirdName().toLowerCase().contains(lowerText) ||
                                    result.getFourthName().toLowerCase().contains(lowerText)) {
                                results.add(result);
                            }
                        }

                        // Recomputed on every change, so it always reflects only the current text.
                        queryMatched = results.size() > 0 && hasCivilId(results, newText);

                        showResults(results);
                    }
                }
                return false;
            }
        });

        searchView.setOnCloseListener(() -> onSearchClosed());
    }

    /**
     * Requests recent searches for the session's doctor login with a bearer header. Only a 200
     * response whose body code is 0 replaces recentSearch and refills the list.
     */
    private void loadRecentSearches() {
        loadingIndicator.show();

        String bearer = ApiUtils.bearerHeader(listener.getSession().getAccessToken());
        apiService.getRecentSearch(bearer, buildRecentSearchParams()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The isAdded check drops responses that arrive once the fragment is no longer
                // attached, so no view or resource is touched without a host.
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() != null) {
                                    // The body is read once into a string. It is parsed twice:
                                    // first for the code field, then by Gson into the typed model.
                                    String json = ((ResponseBody) response.body()).string();
                                    JSONObject responseJson = new JSONObject(json);

                                    int code = responseJson.getInt("code");

                                    if (code == 0) {
                                        Gson gson = new Gson();
                                        recentSearch = gson.fromJson(json,
                                                ApiGetRecentSearch.class);
                                        showResults(recentSearch.getResult());
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                // A read or parse error is only logged, and the indicator is still
                                // hidden below.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A 401 or 403 logs the user out before the layout dialog appears; any
                        // other non-success code shows only that dialog.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    // Runs for every response that passes the isAdded check, including a 200 whose
                    // body code is not 0.
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (context != null && isAdded()) {
                    // A transport or conversion failure shows the string dialog instead of the
                    // layout dialog.
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Hides the list, its label and both arrows. patientCard is left as it is, so each caller sets
     * the card itself.
     */
    private void hideResults() {
        resultsLabel.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Builds the parameter map sent with getRecentSearch, holding only the session's drLogin.
     */
    private Map buildRecentSearchParams() {
        Map map = new HashMap();
        map.put("drLogin", listener.getSession().getDoctorLogin());
        return map;
    }

    /**
     * Returns true at the first row whose civil ID, as a string, equals the query ignoring case.
     * An empty list gives false.
     */
    private boolean hasCivilId(ArrayList<ApiGetRecentSearch.Result> results, String query) {
        for (ApiGetRecentSearch.Result item : results) {
            if (String.valueOf(item.getCivilId()).equalsIgnoreCase(query)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends the submitted query with a bearer header. The body code then decides between the card,
     * a message dialog, or closing the sheet.
     */
    private void searchForPatient(String query) {
        loadingIndicator.show();

        String bearer = ApiUtils.bearerHeader(listener.getSession().getAccessToken());
        apiService.searchForPatientRequest(bearer, query).enqueue(
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (context != null && isAdded()) {
                            if (response.isSuccessful()) {
                                if (response.code() == 200) {
                                    try {
                                        if (response.body() != null) {
                                            String json = ((ResponseBody) response.body()).string();
                                            JSONObject responseJson = new JSONObject(json);
                                            int code = responseJson.getInt("code");
                                            // Body codes: 0 shows the card, and 3 or 4 show a
                                            // message whose OK clears the query and keeps the
                                            // sheet open. Any other code shows the layout dialog
                                            // and calls dismiss(), as the close button does.
                                            if (code == 0) {
                                                Gson gson = new Gson();
                                                ApiGetPatientInfo patientInfo = gson.fromJson(json,
                                                        ApiGetPatientInfo.class);

                                                // A code 0 response with no result hides the card
                                                // and leaves the list as it was.
                                                if (patientInfo.getResult() != null) {
                                                    showPatient(patientInfo.getResult());

                                                    // The list is hidden so that only the card shows for
                                                    // the patient that was found.
                                                    hideResults();
                                                    patientCard.setVisibility(View.VISIBLE);
                                                } else {
                                                    patientCard.setVisibility(View.GONE);
                                                }
                                            } else if (code == 3) {
                                                showError(context.getResources().
                                                        getString(Strings.searchCodeThreeError));
                                            } else if (code == 4) {
                                                showError(context.getResources().
                                                        getString(Strings.searchCodeFourError));
                                            } else {
                                                BottomSheetDialogs.Companion.
                                                        showLayoutDialog(context);
                                                dismiss();
                                            }

                                        }
                                    } catch (IOException | JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (response.code() == 401 || response.code() == 403) {
                                    AppUtils.logout(context);
                                }
                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }

                            // Hidden for every handled response, including the branch that has
                            // just dismissed the sheet.
                            loadingIndicator.hide();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        if (context != null && isAdded()) {
                            BottomSheetDialogs.Companion.showStringDialog(context);
                            loadingIndicator.hide();
                        }
                    }
                });
    }

    /**
     * An empty list hides the list, label and arrows and leaves the card unchanged. A non-empty
     * list hides the card and binds a fresh adapter with this fragment as its listener.
     */
    private void showResults(ArrayList<ApiGetRecentSearch.Result> results) {
        if (results.size() == 0) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            resultsLabel.setVisibility(View.GONE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            resultsLabel.setVisibility(View.VISIBLE);
            patientCard.setVisibility(View.GONE);

            RecyclerView.LayoutManager horizontalLayoutManager
                    = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(horizontalLayoutManager);

            resultsAdapter = new RecentSearchAdapter(context, results, false, this);
            // The shared horizontal manager is the one left attached, so the arrow handlers read
            // positions from the list that is actually shown.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(resultsAdapter);
        }
    }

    private void onPreviousClicked(View view) {
        // Targets the item before the first visible one, and targets item 0 when that is 0 or less.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1);
        } else {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Scrolls to the item after the last visible one; for example, with items 2 to 4 visible the
     * target is 5. With no visible item the method returns -1, so the target is 0.
     */
    private void onNextClicked(View view) {
        recyclerView.smoothScrollToPosition(layoutManager.findLastVisibleItemPosition() + 1);
    }

    private void onDismissClicked(View view) {
        dismiss();
    }

    /**
     * Clears the query without submitting it and restores the full recent list when one is loaded.
     * Returning false lets the SearchView go on with its own close handling.
     */
    private boolean onSearchClosed() {
        searchView.setQuery("", false);
        if (recentSearch != null && recentSearch.getResult() != null) {
            showResults(recentSearch.getResult());
        }
        return false;
    }

    /**
     * Builds a platform AlertDialog, dark or light as AppUtils.isDarkMode says, with a single
     * neutral OK that clears the search and focuses it again. The button and message are styled
     * after show(), because those views are only looked up from the shown dialog.
     */
    private void showError(String message) {
        AlertDialog.Builder builder;

        if (AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        builder.setMessage(message);
        builder.setNeutralButton(context.getResources().getString(Strings.ok),
                (dialogInterface, which) -> clearSearchQuery(dialogInterface, which));

        AlertDialog dialog = builder.create();
        dialog.show();
        TextView neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setTextAppearance(context, Styles.dialogButtonText);
        neutralButton.setTextColor(ContextCompat.getColor(context, Colors.colorPrimary));
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setTextAppearance(context, Styles.dialogMessageText);
    }

    /**
     * The gender avatar is loaded first and then replaced from the cache if this civil ID has a
     * stored image. Otherwise, when logged in, loadPersonImage draws straight into the card image,
     * with a null position so no adapter row is touched.
     */
    private void showPatient(final ApiGetPatientInfo.Patient patient) {
        Glide.with(context).load(AppUtils.getGenderAvatar(context, patient.getGender())).into(patientImage);

        if(PersonImageCache.contains(context,"personImage", patient.getCivilId()+"")) {
            Glide.with(context).load(decodeBase64Image(PersonImageCache.get(context,"personImage", patient.getCivilId()+""))).into(patientImage);
        }else {
            if (listener.isLoggedIn()){
                loadPersonImage(patient.getCivilId(), null, patientImage, patient.getGender());
            }
        }

        // Only the language code en shows the full name; every other code shows the Nls name.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            fullNameText.setText(patient.getFullName());
        } else {
            fullNameText.setText(patient.getFullNameNls());
        }

        civilIdText.setText(patient.getCivilId());
        ageText.setText(patient.getNewAge());
        nationalityText.setText(patient.getNationalityDesc());

        // The listener captures this patient, so each call rebinds the card to the latest result.
        patientCard.setOnClickListener(view -> onPatientClicked(patient, view));
    }

    private void onPatientClicked(ApiGetPatientInfo.Patient patient, View view) {
        openMainActivity(patient.getCivilId());
    }

    /**
     * Starts MainActivity with the civil ID as a string extra and no launch flags, the same launch
     * as onItemOpen.
     */
    private void openMainActivity(String civilId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(0);
        intent.putExtra("civilId", String.valueOf(civilId));
        context.startActivity(intent);
    }

    /**
     * Runs from the error dialog's OK button, so the user can type a new query straight away.
     */
    private void clearSearchQuery(DialogInterface dialogInterface, int which) {
        searchView.setQuery("", false);
        searchView.requestFocus();
    }

    private void onSheetShown(DialogInterface dialog) {
        expandBottomSheet((BottomSheetDialog) dialog);
    }

    /**
     * Casts context to Activity, so the host must be an Activity. It returns the default display's
     * height in pixels.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.heightPixels;
    }

    /**
     * Stretches the sheet container to the full display height, opens it expanded, and turns off
     * hiding so that dragging down cannot hide it. If the container id is not found, nothing
     * changes.
     */
    private void expandBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(DesignIds.designBottomSheet);

        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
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
     * Non-200 responses, parse errors and onFailure all leave the current image as it was. An
     * empty or missing result string, which optString returns as an empty string, stores and draws
     * nothing.
     */
    private void loadPersonImage(final String civilId, final Integer position, final ImageView imageView, final String gender) {
        String bearer = ApiUtils.bearerHeader(listener.getSession().getAccessToken());
        apiService.getPersonImage(bearer, buildPersonImageParams(civilId)).enqueue(
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        if (context != null && isAdded()) {
                            if (response.isSuccessful() && response.code() == 200) {
                                try {
                                    if (response.body() != null) {
                                        String json = ((ResponseBody) response.body()).string();
                                        JSONObject responseJson = new JSONObject(json);

                                        if (responseJson.getInt("code") == 0) {
                                            if (!responseJson.optString("result").equals("")) {
                                                storePersonImage(civilId, responseJson.optString("result"));
                                                // For a row of the list (a position), only that row
                                                // is refreshed from the cache and imageView is not
                                                // used. For the card, the bitmap is drawn straight
                                                // into imageView.
                                                if (resultsAdapter != null && position != null) {
                                                    resultsAdapter.updateItem(position);
                                                } else {
                                                    if (imageView != null) {
                                                        // The Base64 result is decoded to a bitmap for
                                                        // Glide. Gender matters to decodeBitmap only for
                                                        // empty data.
                                                        Glide.with(context).load(decodeBitmap(context, responseJson.optString("result"), gender)).into(imageView);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                });
    }

    /**
     * Adapter requests pass no ImageView and an empty gender, because the row refresh at position
     * reads the cached image instead.
     */
    private void loadPersonImageAsync(final Object item, final int position) {
        loadPersonImage((String) item, position, null, "");
    }

    /**
     * Stores the image under the personImage group keyed by civil ID, the same group and key that
     * showPatient checks before fetching.
     */
    private void storePersonImage(String civilId, String imageData) {
        PersonImageCache.put(context, imageData, "personImage", civilId);
    }

    /**
     * Only civilId carries a value; data and source are sent as empty strings.
     */
    private Map buildPersonImageParams(String civilId) {
        Map map = new HashMap();
        map.put("civilId", civilId);
        map.put("data", "");
        map.put("source", "");

        return map;
    }

    /**
     * Empty or null data gives a bundled avatar: male when gender equals m ignoring case, female
     * for any other value, including an empty one. Otherwise the string is Base64-decoded with
     * default flags and turned into a bitmap; BitmapFactory returns null if the bytes are not an
     * image.
     */
    private static Bitmap decodeBitmap(Context context, String stringData, String gender) {
        if (stringData == null || TextUtils.isEmpty(stringData)) {
            Bitmap bitmap;

            if (gender.equalsIgnoreCase("m")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.avatarMale);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), Drawables.avatarFemale);
            }

            return bitmap;
        } else {
            byte[] decodedBytes = Base64.decode(stringData, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        }
    }

    /**
     * Decodes the same way as the non-empty branch of decodeBitmap and is used for images read
     * back from the cache.
     */
    private Bitmap decodeBase64Image(String base64Image) {
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
}
