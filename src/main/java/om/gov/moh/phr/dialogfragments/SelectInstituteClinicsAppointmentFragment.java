/*
 * Shows a full-height bottom sheet listing either appointment institutions or, when the
 * "donationTag" argument is 1, blood donation camps, in a two-column grid, and drills from a
 * chosen institution into its clinics. onAttach stores the context and FragmentNavigator host,
 * onCreateDialog reads the mode and expands the sheet when shown, and onCreateView inflates once,
 * wires the views and starts the first network load. Adapters call back into onItemSelected (an
 * institution id String or a camp) and onItemClicked (a clinic), which open
 * AppointmentSlotsFragment or BdQuestionsFragment as child sheets. institutesShown,
 * selectedInstitutionId and the title text are state shared between these steps.
 */
package om.gov.moh.phr.dialogfragments;

import resources.AppDrawables;
import resources.AppLayouts;
import app.resources.AppResourceIds;
import resources.AppStrings;
import resources.AppStyles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AppointmentClinicAdapter;
import app.adapters.BloodDonationCampAdapter;
import app.adapters.ClinicAdapter;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiAppointmentClinicsHolder;
import om.gov.moh.phr.apimodels.ApiGetBloodDonationInstitutions;
import om.gov.moh.phr.apimodels.ApiGetEnabledAppointmentInstitutions;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.network.ApiUtils;

public class SelectInstituteClinicsAppointmentFragment extends BottomSheetDialogFragment implements ItemActionListener {
    /**
     * Set in onAttach. Every network callback checks it together with isAdded() before touching
     * views.
     */
    private Context context;
    private View rootView;
    /**
     * Set in onItemSelected from the adapter's String item. It is parsed as a long for the clinics
     * request, compared in the clinics reply to drop stale answers, and passed on to
     * AppointmentSlotsFragment.
     */
    private String selectedInstitutionId;
    private RecyclerView primaryRecycler;
    private RecyclerView clinicsRecycler;
    private ApiService apiService;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout emptyStateLayout;
    private ImageView emptyStateIcon;
    private TextView messageView;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * True while the first-level list is on screen. onBackClicked dismisses the sheet when it is
     * true and otherwise returns to that list.
     */
    private boolean institutesShown = true;
    /**
     * The attaching Activity cast in onAttach, so that Activity must implement FragmentNavigator.
     * It supplies the network check, the access token and the current user's civil id.
     */
    private FragmentNavigator host;

    /**
     * 1 selects camps. Any other value, including the default 0 when no arguments are set, selects
     * appointment institutions.
     */
    int donationMode = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = AppStyles.MyAnimation_Window;
        }
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which leaves the sheet in institutes mode.
            donationMode = getArguments().getInt("donationTag");
        }
        // The sheet container only exists once the dialog is shown, so the height is applied from
        // the show listener rather than here.
        dialog.setOnShowListener(this::onDialogShow);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getDialog() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = AppStyles.MyAnimation_Window;
        }
    }

    private void applySheetHeight(BottomSheetDialog dialog) {

        // This is the Material bottom sheet container. It gets the full screen pixel height, so on
        // a 2340 px tall display the sheet is 2340 px tall and opens expanded.
        FrameLayout bottomSheet = dialog.findViewById(DesignIds.bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int screenHeight = screenHeight();
            if (layoutParams != null) {
                layoutParams.height = screenHeight;
            }
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Not hideable, so dragging the sheet down cannot dismiss it. Only the close and back
            // buttons do.
            behavior.setHideable(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only on the first call. Later calls detach the cached
        // view from its old parent and return it without a new request, so lists and title survive
        // view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(AppLayouts.fragment_select_from_list, container, false);
            setupViews(rootView);

            // host must already be set; onAttach runs before this, so it is.
            if (host.isNetworkAvailable()) {
                if(donationMode == 1)
                    loadCamps();
                else
                    loadInstitutes();
            } else {
                // When offline, only the info dialog is shown. The list stays empty and nothing in
                // this class retries the load.
                BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(AppStrings.app_end), context.getResources().getString(AppStrings.no_io_msg), context.getResources().getString(AppStrings.go_bck), AppDrawables.connection_error);
            }
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    /**
     * A new adapter is built on every call, with this fragment as its listener. That is how a
     * selection reaches onItemSelected.
     */
    private void showInstitutes(ArrayList list) {
        AppointmentClinicAdapter adapter = new AppointmentClinicAdapter(list, context,this);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        primaryRecycler.setLayoutManager(layoutManager);
        primaryRecycler.setItemAnimator(new DefaultItemAnimator());
        primaryRecycler.setAdapter(adapter);
    }

    private void setupViews(View view) {
        String baseUrl = "https://records.example/api/";
        // setupViews runs only when rootView is first created, so apiService is built once per
        // cached view.
        apiService = ApiUtils.retrofit(baseUrl, context).create(ApiService.class);

        backButton = view.findViewById(AppResourceIds.back_button);
        closeButton = view.findViewById(AppResourceIds.close_button);
        primaryRecycler = view.findViewById(AppResourceIds.institutes_recycler);
        clinicsRecycler = view.findViewById(AppResourceIds.clinics_recycler);
        titleView = view.findViewById(AppResourceIds.title_text);
        // The title text is state: switchToClinics replaces it with the selected institution's tag, and
        // onItemClicked reads it back as the institution name.
        if(donationMode == 1)
            titleView.setText(context.getResources().getString(AppStrings.selectCenter));
        else
            titleView.setText(context.getResources().getString(AppStrings.clinics));
        emptyStateLayout = view.findViewById(AppResourceIds.empty_state_layout);
        emptyStateIcon = view.findViewById(AppResourceIds.empty_state_icon);
        messageView = view.findViewById(AppResourceIds.message_text);
        loadingIndicator = view.findViewById(AppResourceIds.loading_indicator);
        // The indicator starts hidden. Each loader shows it and hides it again in its callbacks.
        loadingIndicator.smoothToHide();
        // The close button is hidden at the institutes level and shown by switchToClinics.
        // INVISIBLE keeps its layout space, so the header does not shift.
        setCloseVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(this::onCloseClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * Long.parseLong throws NumberFormatException for a non-numeric id before any request is sent.
     * Retrofit delivers the callbacks on the main thread, so they may update views directly.
     */
    private void loadClinics(String institutionId) {
        loadingIndicator.show();

        String tokenAuth = ApiUtils.bearerHeader(host.getAccessToken().getToken());
        Call<ResponseBody> clinicsCall = apiService.getEnabledClinicsForAppointment(tokenAuth, Long.parseLong(institutionId));
        clinicsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Unless all checks pass, the response is dropped: nothing is drawn and the
                // indicator call below is skipped. A reply for an institution other than the
                // one now selected is dropped too.
                if (context != null && isAdded() && institutionId.equals(selectedInstitutionId)) {
                    if (response.isSuccessful()) {

                        // Other 2xx codes, such as 204, pass isSuccessful but skip parsing
                        // entirely. Only the indicator is hidden.
                        if (response.code() == 200) {

                            try {
                                if (response.body() != null) {
                                    // The body can be read once, so the string is kept and parsed
                                    // twice: JSONObject reads the envelope "code", then Gson maps
                                    // the whole text into the holder.
                                    String jsonString = response.body().string();
                                    JSONObject json = new JSONObject(jsonString);
                                    int code = json.getInt("code");
                                    Gson gson = new Gson();
                                    // Only envelope code 0 is treated as data. Any other code, or
                                    // a null result list, shows the "no clinics" state over the
                                    // clinics area already shown by switchToClinics.
                                    if (code == 0) {
                                        ApiAppointmentClinicsHolder resource = gson.fromJson(jsonString, ApiAppointmentClinicsHolder.class);
                                        if (resource.getResult() != null) {
                                            showClinics(resource.getResult());
                                            clinicsRecycler.setVisibility(View.VISIBLE);
                                        } else showEmptyState(AppDrawables.empty_list, context.getResources().getString(AppStrings.no_clinics));
                                    } else showEmptyState(AppDrawables.empty_list, context.getResources().getString(AppStrings.no_clinics));
                                }
                            } catch (IOException | JSONException e) {
                                // On a read or parse error the layout dialog is shown. Execution
                                // then falls through to hide the indicator.
                                e.printStackTrace();

                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        // A 401 or 403 logs the user out and still shows the error dialog
                        // afterwards.
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);

                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Unlike onResponse, this does not compare the institution id. A failure from an
                // earlier selection still shows the dialog and hides the indicator.
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);

                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Switches to the clinic level right away, before any clinics arrive. It also hides an empty
     * state left over from the institutes level. The title set here is later read back by
     * onItemClicked.
     */
    private void switchToClinics(String title) {
        institutesShown = false;
        setCloseVisibility(View.VISIBLE);
        clinicsRecycler.setVisibility(View.VISIBLE);
        primaryRecycler.setVisibility(View.GONE);
        titleView.setText(title);
        emptyStateLayout.setVisibility(View.GONE);

    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Back acts in two steps: from clinics it returns to the institutes list, and from the
     * institutes list it closes the sheet.
     */
    private void onBackClicked(View view) {
        if(institutesShown)
            dismiss();
        else
            showInstitutesList();
    }

    /**
     * The institutes list is not reloaded. The primary recycler keeps its earlier adapter, and the
     * old clinics stay in clinicsRecycler until the next selection clears them.
     */
    private void showInstitutesList() {
        institutesShown = true;
        setCloseVisibility(View.INVISIBLE);
        if(donationMode == 1)
            titleView.setText(context.getResources().getString(AppStrings.selectCenter));
        else
            titleView.setText(context.getResources().getString(AppStrings.clinics));
        primaryRecycler.setVisibility(View.VISIBLE);
        clinicsRecycler.setVisibility(View.GONE);
        emptyStateLayout.setVisibility(View.GONE);
    }

    /**
     * Only swaps recycler visibility. The flag, title and close button were already set by
     * switchToClinics.
     */
    private void showClinicsList() {
        clinicsRecycler.setVisibility(View.VISIBLE);
        primaryRecycler.setVisibility(View.GONE);
    }

    /**
     * Follows the same envelope handling as loadClinics. A non-zero code shows the request_error
     * icon, while a null list shows the empty_list icon.
     */
    private void loadInstitutes() {
        loadingIndicator.show();

        String tokenAuth = ApiUtils.bearerHeader(host.getAccessToken().getToken());
        Call<ResponseBody> institutesCall = apiService.getEnabledInstitutionsForAppointment(tokenAuth, institutesParams());
        institutesCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {

                        if (response.code() == 200) {

                            try {
                                if (response.body() != null) {
                                    String jsonString = response.body().string();
                                    JSONObject json = new JSONObject(jsonString);
                                    int code = json.getInt("code");
                                    Gson gson = new Gson();
                                    if (code == 0) {
                                        ApiGetEnabledAppointmentInstitutions resource = gson.fromJson(jsonString, ApiGetEnabledAppointmentInstitutions.class);

                                        // A non-null but empty list still goes to the adapter, so
                                        // the grid is empty and no empty-state message appears.
                                        if (resource.getInstitutesArrayList() != null) {
                                            showInstitutes(resource.getInstitutesArrayList());
                                        }  else {
                                            showEmptyState(AppDrawables.empty_list, context.getResources().getString(AppStrings.no_io));
                                        }
                                    } else {
                                        showEmptyState(AppDrawables.request_error, context.getResources().getString(AppStrings.no_io));
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();

                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);

                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);

                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Mirrors loadInstitutes for donation mode, using the camps endpoint, the
     * BloodDonationInstitutions model and showCamps.
     */
    private void loadCamps() {
        loadingIndicator.show();

        String tokenAuth = ApiUtils.bearerHeader(host.getAccessToken().getToken());
        Call<ResponseBody> campsCall = apiService.getInstForBloodDonationAppt(tokenAuth, campsParams());
        campsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful()) {

                        if (response.code() == 200) {

                            try {
                                if (response.body() != null) {
                                    String jsonString = response.body().string();
                                    JSONObject json = new JSONObject(jsonString);
                                    int code = json.getInt("code");
                                    Gson gson = new Gson();
                                    if (code == 0) {
                                        ApiGetBloodDonationInstitutions resource = gson.fromJson(jsonString, ApiGetBloodDonationInstitutions.class);
                                        if (resource.getCampsArrayList() != null) {
                                            showCamps(resource.getCampsArrayList());
                                        }  else {
                                            showEmptyState(AppDrawables.empty_list, context.getResources().getString(AppStrings.no_io));
                                        }
                                    } else {
                                        showEmptyState(AppDrawables.request_error, context.getResources().getString(AppStrings.no_io));
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();

                                BottomSheetDialogs.Companion.showLayoutDialog(context);
                            }
                        }
                    } else {
                        if (response.code() == 401 || response.code() == 403)
                            AppUtils.logout(context);

                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);

                    loadingIndicator.hide();
                }
            }
        });
    }

    /**
     * Long.parseLong throws NumberFormatException if the user's civil id is not numeric, before
     * the call is enqueued.
     */
    private Map campsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("civilId", Long.parseLong(host.currentUser().getCivilId()));

        return params;
    }

    /**
     * Carries the same parsed civilId as campsParams, plus the "source" and "data" keys this
     * endpoint takes.
     */
    private Map institutesParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("source", "");
        params.put("data", "");
        params.put("civilId", Long.parseLong(host.currentUser().getCivilId()));

        return params;
    }

    /**
     * Only Clinic items are handled; any other item is ignored. The date comes from the adapter
     * and is passed through unchanged.
     */
    @Override
    public void onItemClicked(Object item, String date, int position) {
        if (item instanceof ApiAppointmentClinicsHolder.Clinic) {
            ApiAppointmentClinicsHolder.Clinic clinic = (ApiAppointmentClinicsHolder.Clinic) item;

            String deptID = clinic.getDoctDeptId();
            String clinicName = "";
            String institutionName = "";
            String mainDeptName = "";
            // An exact "en" uses the English getters. Any other language code, including "EN",
            // uses the Nl/Nls getters.
            if(AppUtils.getSelectedLanguage(context).equals("en")) {
                clinicName = clinic.getDoctDeptName();
                mainDeptName = clinic.getDivName();
            } else {
                clinicName = clinic.getDoctdeptnameNl();
                mainDeptName = clinic.getDivNameNls();
            }
            long divCode = clinic.getDivCode();
            // The title holds the tag set by switchToClinics when the institution was picked. Changing
            // that order would pass a different institution name.
            institutionName = titleView.getText().toString();
            DialogFragment bottomSheetDialog = AppointmentSlotsFragment.newInstance(deptID, selectedInstitutionId, date, institutionName, clinicName, mainDeptName, divCode);
            // The slots sheet is non-cancelable and hosted by the child fragment manager, so it
            // lives and dies with this sheet.
            bottomSheetDialog.setCancelable(false);
            bottomSheetDialog.show(getChildFragmentManager(), "ModalBottomSheet");
        }
    }

    /**
     * The two checks are independent. A String is treated as an institution id whose tag becomes
     * the title, and a BloodDonationCamp opens the donation questions.
     */
    @Override
    public void onItemSelected(Object item, String tag) {
        if (item instanceof String) {
            // Concatenating with "" yields the String form of the item.
            selectedInstitutionId = "" + item;
            switchToClinics(tag);
            if (host.isNetworkAvailable()) {
                // Clearing the adapter before the request keeps the previous institution's clinics
                // from showing while the new ones load.
                clinicsRecycler.setAdapter(null);
                loadClinics(selectedInstitutionId);
            } else BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(AppStrings.app_end), context.getResources().getString(AppStrings.no_io_msg), context.getResources().getString(AppStrings.go_bck), AppDrawables.connection_error);
        }
        if (item instanceof ApiGetBloodDonationInstitutions.BloodDonationCamp) {

            if (host.isNetworkAvailable()) {
                ApiGetBloodDonationInstitutions.BloodDonationCamp camp = (ApiGetBloodDonationInstitutions.BloodDonationCamp) item;
                String donationName = "";
                // equalsIgnoreCase here accepts "EN" as English, whereas onItemClicked requires an
                // exact "en".
                if (AppUtils.getSelectedLanguage(context).equalsIgnoreCase("en"))
                    donationName = camp.getEstName();
                else donationName = camp.getEstNameAr();

                // Passes the name in the chosen language and the camp's estCode.
                DialogFragment bottomSheetDialog = BdQuestionsFragment.newInstance(donationName, camp.getEstCode());
                bottomSheetDialog.setCancelable(false);
                bottomSheetDialog.show(getChildFragmentManager(), "ModalBottomSheet");
            } else BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(AppStrings.app_end), context.getResources().getString(AppStrings.no_io_msg), context.getResources().getString(AppStrings.go_bck), AppDrawables.connection_error);
        }
    }

    /**
     * No arguments are set here, so donationMode stays 0 and the sheet lists institutions unless
     * the caller adds a "donationTag" bundle.
     */
    public static SelectInstituteClinicsAppointmentFragment newInstance() {
        return new SelectInstituteClinicsAppointmentFragment();
    }

    private void setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     * Only makes the empty state visible; recycler visibility is untouched. It stays until
     * showInstitutesList or switchToClinics hides it.
     */
    private void showEmptyState(int iconResId, String message) {
        emptyStateLayout.setVisibility(View.VISIBLE);
        emptyStateIcon.setImageResource(iconResId);
        messageView.setText(message);
    }


    private void showCamps(ArrayList list) {
        BloodDonationCampAdapter adapter = new BloodDonationCampAdapter(list, context,this);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        primaryRecycler.setLayoutManager(layoutManager);
        primaryRecycler.setItemAnimator(new DefaultItemAnimator());
        primaryRecycler.setAdapter(adapter);
    }

    /**
     * Ends by calling showClinicsList, so the clinics grid is visible once data is bound.
     */
    private void showClinics(ArrayList list) {
        ClinicAdapter adapter = new ClinicAdapter(list, context,this);


        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);
        clinicsRecycler.setLayoutManager(layoutManager);
        clinicsRecycler.setItemAnimator(new DefaultItemAnimator());
        clinicsRecycler.setAdapter(adapter);

        showClinicsList();
    }

    private void onDialogShow(DialogInterface dialog) {

        applySheetHeight((BottomSheetDialog) dialog);
    }
    /**
     * The cast requires the attached context to be an Activity. The result is the default display
     * height in pixels.
     */
    private int screenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    /**
     * Runs before onCreateDialog and onCreateView, so context and host are ready when they are
     * used there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        host = (FragmentNavigator) context;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The bundle is emptied after the superclass writes to it, so no saved state from this
        // sheet survives recreation.
        savedInstanceState.clear();
    }
}
