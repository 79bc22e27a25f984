/*
 * Shows and edits a signed-in patient's after-death organ donation choice: Yes, No or Defer.
 * onCreateView binds the widgets and then loads the stored record using the civil id and a bearer
 * token. The loaded result sets the current choice and marks the data as loaded; for a Yes answer
 * it also shows the consent PDF, from a local copy or from the server's Base64 text. Tapping a
 * card or the defer link posts the new choice with the civil id and a mobile number; after
 * success, No opens a decline-reason dialog, Defer goes back, and Yes stays on this screen. Both
 * network callbacks act only while the fragment is attached, and they log the user out on 401 or
 * 403.
 */
package om.gov.moh.phr.fragments;

import app.network.ApiUtils;
import app.resources.AppResourceIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.StyleRes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import com.google.android.material.snackbar.Snackbar;
import com.rajat.pdfviewer.PdfQuality;
import com.rajat.pdfviewer.PdfRendererView;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import config.AppConstants;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOrganDonationHolder;
import om.gov.moh.phr.dialogfragments.CancelAppointmentDialogFragment;
import om.gov.moh.phr.dialogfragments.DeclineReasonDialogFragment;
import om.gov.moh.phr.interfaces.DialogFragmentInterface;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View fields stay null until bindViews runs in onCreateView, and donationHolder stays null until
 * a load returns a non-null body, so the handlers and callbacks below depend on that order.
 */
public class OrganDonationFragment extends Fragment {

    /**
     * hostListener and sessionHost are the same attached context, cast to two interfaces in
     * onAttach; context is kept so the network callbacks can check it before touching the UI.
     */
    private NavigationHost hostListener;
    private FragmentNavigator sessionHost;
    private Context context;

    private Button submitButton;

    private ImageView cancelButton;
    private TextView infoText;
    private TextView deferText;

    private CardView yesCard;
    private CardView noCard;
    private LinearLayout pendingLayout;
    private LinearLayout formLayout;
    private String patientName;
    private TextView consentLabel;
    private TextView donorNameLabel;
    private TextView dateLabel;
    private TextView phoneLabel;
    private TextView familyLabel;
    private View divider;
    private ConstraintLayout rootLayout;

    private ImageView organsStatusIcon;
    private ImageView mobileStatusIcon;
    private ImageView witnessStatusIcon;
    private ImageView familyStatusIcon;

    private ApiService apiService;
    private AVLoadingIndicatorView loadingIndicator;
    /**
     * Assigned from every non-null 200 load body, even when its code is not 0; showFormFields and
     * noOrgansSelected read its result.
     */
    private ApiOrganDonationHolder donationHolder;

   private  PdfRendererView pdfViewer;


    /**
     * Holds "Y", "N" or "D" and is always compared ignoring case. Because it starts at "D", a
     * Defer tap before a stored choice arrives sends nothing, while Yes and No taps differ from it
     * and act.
     */
    private String afterDeathChoice = "D";
    /**
     * Set true only after a load returns code 0 with a non-null result, and set false on a
     * non-zero code; only No taps wait for it before posting.
     */
    private boolean dataLoaded = false;

    private void onBackClick(View view) {
        hostListener.popBackStack();
    }

    /**
     * Opens the organ selection screen with the current holder, which is still null if no load
     * body has been stored.
     */
    private void onOrgansClick(View view) {
        OrgansToDonateFragment fragment = OrgansToDonateFragment.newInstance(donationHolder);
        sessionHost.navigateTo(fragment, OrgansToDonateFragment.class.getSimpleName());
    }

    /**
     * Acts only when the choice changes, so a second Yes tap does nothing. From "D" or "N" it
     * highlights Yes, shows the submit button that leads to organ selection, and posts "Y".
     */
    private void onYesClick(View view) {
        if (!afterDeathChoice.equalsIgnoreCase("Y")) {
            setCardAlphas(yesCard, noCard);

            submitButton.setVisibility(View.VISIBLE);
            afterDeathChoice = "Y";
            submitDonation();
        }
    }

    /**
     * Like Yes, but it hides the submit button and posts only when dataLoaded is true; before
     * that, only the card highlight and the field change.
     */
    private void onNoClick(View view) {
        if (!afterDeathChoice.equalsIgnoreCase("N")) {
            setCardAlphas(noCard, yesCard);

            submitButton.setVisibility(View.GONE);
            afterDeathChoice = "N";
            if (dataLoaded) submitDonation();
        }
    }

    /**
     * The chosen card is drawn at 0.8 opacity and the other at 0.3. Defer has no card, so choosing
     * it keeps the last highlight.
     */
    private void setCardAlphas(CardView selected, CardView unselected) {
        selected.setAlpha(0.8f);
        unselected.setAlpha(0.3f);
    }

    /**
     * Posts "D" only when the choice differs; the cards and submit button are left as they are,
     * and a successful save pops this screen.
     */
    private void onDeferClick(View view) {
        if (!afterDeathChoice.equalsIgnoreCase("D")) {
            afterDeathChoice = "D";
            submitDonation();
        }
    }

    /**
     * The cancel button asks for confirmation first; only the positive answer changes the screen.
     */
    private void onPdfClick(View view) {
        showConfirmDialog();
    }

    /**
     * Switches to the pending view locally; no request is sent.
     */
    private void onConfirmPositive(DialogInterface dialog, int which) {
        showPendingState();
    }

    /**
     * The name is stored as a Serializable under "PARAM1", and onCreate reads it back under the
     * same key.
     */
    public static OrganDonationFragment newInstance(String patientName) {
        OrganDonationFragment fragment = new OrganDonationFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM1", patientName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static so it can be passed as a method reference for the negative button.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Hides the field rows, the form and the cancel button, and shows the pending block, info
     * text, defer link and submit button: the reverse of what showPdfLayout and showFormFields
     * show and hide.
     */
    private void showPendingState() {
        mobileStatusIcon.setVisibility(View.GONE);
        dateLabel.setVisibility(View.GONE);
        witnessStatusIcon.setVisibility(View.GONE);
        phoneLabel.setVisibility(View.GONE);
        donorNameLabel.setVisibility(View.GONE);
        organsStatusIcon.setVisibility(View.GONE);
        familyStatusIcon.setVisibility(View.GONE);
        familyLabel.setVisibility(View.GONE);

        consentLabel.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        formLayout.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        pendingLayout.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.VISIBLE);
        deferText.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

    }

    /**
     * Without a login it only shows an info sheet; otherwise it posts buildSaveParams with a
     * bearer header, and the callback picks the next step from the current afterDeathChoice.
     */
    private void submitDonation() {
        if (!sessionHost.isLoggedIn()) {
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.loginRequiredTitle),
                    context.getResources().getString(StringRes.loginRequiredMessage),
                    context.getResources().getString(StringRes.loginRequiredButton),
                    DrawableRes.infoIcon);
        } else {
            // Shown here and hidden only inside the callbacks, and only if the fragment is still
            // attached when the reply arrives.
            loadingIndicator.show();
            Map<String, Object> postRequest = buildSaveParams();
            String authHeader = ApiUtils.bearerHeader(sessionHost.getSession().getAccessToken());
            Call<ResponseBody> call = apiService.saveDonations(authHeader, postRequest);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (context != null && isAdded()) {
                        if (response.isSuccessful()) {
                            // A successful status other than 200 shows no dialog; the loader is
                            // still hidden below.
                            if (response.code() == 200) {
                                try {
                                    // A null body shows nothing and leaves the screen as it is.
                                    if (response.body() != null) {
                                        String jsonResponse = response.body().string();
                                        JSONObject json = new JSONObject(jsonResponse);

                                        // The HTTP status alone is not enough: the body's own
                                        // "code" must be 0. A body without "code" throws
                                        // JSONException, which is logged and shown as an error.
                                        if (json.getInt("code") == 0) {
                                            // A successful Yes save shows no message and stays
                                            // here; the submit button made visible in onYesClick
                                            // leads on to the organ screen.
                                            if (afterDeathChoice.equalsIgnoreCase("N")) {
                                                showDeclineReasonDialog();
                                            } else if (afterDeathChoice.equalsIgnoreCase("D")) {
                                                hostListener.popBackStack();
                                            }
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    e.printStackTrace();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        } else {
                            // On 401 or 403 the user is logged out first; the error sheet is shown
                            // for every unsuccessful status.
                            if (response.code() == 401 || response.code() == 403) {
                                AppUtils.logout(context);
                            }
                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                        }
                        loadingIndicator.hide();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (context != null && isAdded()) {
                        // A transport failure uses a different sheet from HTTP errors.
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });
        }
    }

    /**
     * Shows the cancel button and the form with the PDF, and hides the pending block, info text
     * and defer link before filling the status rows.
     */
    private void showPdfLayout() {
        cancelButton.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.VISIBLE);
        pendingLayout.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        deferText.setVisibility(View.GONE);

        showFormFields();
    }

    /**
     * The stored choice becomes the current one (so picking it again sends nothing, and Defer
     * saves for a consented donor); the cards and the submit button follow it. A null value
     * changes nothing.
     */
    private void applyAfterDeathChoice(ApiOrganDonationHolder.OrganDonationJson organDonationJson) {
        if (organDonationJson.getAfterDeathYn() != null) {
            afterDeathChoice = organDonationJson.getAfterDeathYn();
            switch (organDonationJson.getAfterDeathYn()) {
                case "Y":
                    setCardAlphas(yesCard, noCard);
                    submitButton.setVisibility(View.VISIBLE);
                    break;

                case "N":
                    setCardAlphas(noCard, yesCard);
                    break;

                case "D":
                    break;

                // Any other non-null value is still stored as the choice, but it leaves the cards
                // and the button untouched.
                default:
            }
        }
    }

    /**
     * The load request body has a single entry, the current user's civil id.
     */
    private Map buildCivilIdParams() {
        Map map = new HashMap();
        map.put("civilId", sessionHost.currentUser().getCivilId());
        return map;
    }
    /**
     * Looks for filesDir/OrganDonation/DonatorSignature<sessionId>.jpg, so a signature saved under
     * another session id is not found.
     */
    private boolean hasSignatureFile() {
        File folder = new File(context.getFilesDir() + "/OrganDonation/");
        File file = new File(folder, "DonatorSignature" + sessionHost.getSession().getSessionId() + ".jpg");
        return file.exists();
    }
    /**
     * Each check can only switch an icon to the placeholder and never sets it back. It calls
     * methods on the result's strings directly, so it needs a loaded result with non-null fields.
     */
    private void showFormFields() {
        mobileStatusIcon.setVisibility(View.VISIBLE);
        dateLabel.setVisibility(View.VISIBLE);
        witnessStatusIcon.setVisibility(View.VISIBLE);
        phoneLabel.setVisibility(View.VISIBLE);
        donorNameLabel.setVisibility(View.VISIBLE);
        organsStatusIcon.setVisibility(View.VISIBLE);
        familyStatusIcon.setVisibility(View.VISIBLE);
        familyLabel.setVisibility(View.VISIBLE);

        consentLabel.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        if(donationHolder.getResult().getFamilyMemberName().isEmpty()){
            familyStatusIcon.setImageResource(DrawableRes.placeholderIcon);
        }
        // The mobile row counts as incomplete when the number is empty or no signature image
        // exists for this session.
        if(donationHolder.getResult().getMobileNo().isEmpty() ||
                !hasSignatureFile() ){
            mobileStatusIcon.setImageResource(DrawableRes.placeholderIcon);
        }
        if(noOrgansSelected()){
            organsStatusIcon.setImageResource(DrawableRes.placeholderIcon);
        }
        // The witness row is incomplete if either of the two witness names is empty.
        if(donationHolder.getResult().getFirstWitnessName().equals("") ||
           donationHolder.getResult().getSecondWitnessName().equals("")){
            witnessStatusIcon.setImageResource(DrawableRes.placeholderIcon);
        }


    }
    /**
     * True only when all six flags equal "n" ignoring case; for example liver "N" with the other
     * five "n" gives true, and one "Y" gives false.
     */
    private boolean noOrgansSelected() {
    return donationHolder.getResult().getLiverYn().equalsIgnoreCase("n") &&
            donationHolder.getResult().getKidneysYn().equalsIgnoreCase("n") &&
            donationHolder.getResult().getHeartYn().equalsIgnoreCase("n") &&
            donationHolder.getResult().getCorneasYn().equalsIgnoreCase("n") &&
            donationHolder.getResult().getPancreasYn().equalsIgnoreCase("n") &&
            donationHolder.getResult().getLungsYn().equalsIgnoreCase("n");
}

    /**
     * The mobile number comes from the static AppConstants field, not from the loaded record;
     * afterDeathChoice is sent as it stands.
     */
    private Map buildSaveParams() {
        Map map = new HashMap();
        map.put("civilId", sessionHost.currentUser().getCivilId());
        map.put("afterDeathYn", afterDeathChoice);
        map.put("mobileNo", AppConstants.mobileNumber);
        return map;
    }

    /**
     * Looks up every widget and wires the click handlers; it must run before any request, because
     * apiService and loadingIndicator are created here.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(AppResourceIds.rootLayout);

        ImageButton backButton = view.findViewById(AppResourceIds.backButton);
        backButton.setOnClickListener(this::onBackClick);

        TextView patientNameText = view.findViewById(AppResourceIds.patientNameText);
        patientNameText.setText(patientName);

        apiService = ApiUtils.retrofit("https://api.example/", context).create(ApiService.class);

        loadingIndicator = view.findViewById(AppResourceIds.loadingIndicator);
        // Starts hidden; each request shows it and its callback hides it.
        loadingIndicator.smoothToHide();

        submitButton = view.findViewById(AppResourceIds.submitButton);
        // The submit button opens organ selection; it does not post the choice.
        submitButton.setOnClickListener(this::onOrgansClick);

        yesCard = view.findViewById(AppResourceIds.yesCard);
        yesCard.setOnClickListener(this::onYesClick);

        noCard = view.findViewById(AppResourceIds.noCard);
        noCard.setOnClickListener(this::onNoClick);

        deferText = view.findViewById(AppResourceIds.deferText);
        deferText.setOnClickListener(this::onDeferClick);

        cancelButton = view.findViewById(AppResourceIds.cancelButton);
        // The cancel button opens the confirmation dialog, not a request.
        cancelButton.setOnClickListener(this::onPdfClick);

        infoText = view.findViewById(AppResourceIds.infoText);

        pendingLayout = view.findViewById(AppResourceIds.pendingLayout);

        pdfViewer = view.findViewById(AppResourceIds.pdfViewer);

        donorNameLabel = view.findViewById(AppResourceIds.donorNameLabel);
        phoneLabel = view.findViewById(AppResourceIds.phoneLabel);
        dateLabel = view.findViewById(AppResourceIds.dateLabel);
        familyLabel = view.findViewById(AppResourceIds.familyLabel);
        organsStatusIcon = view.findViewById(AppResourceIds.organsStatusIcon);
        mobileStatusIcon = view.findViewById(AppResourceIds.mobileStatusIcon);
        familyStatusIcon = view.findViewById(AppResourceIds.familyStatusIcon);
        witnessStatusIcon = view.findViewById(AppResourceIds.witnessStatusIcon);
        divider = view.findViewById(AppResourceIds.divider);

        consentLabel = view.findViewById(AppResourceIds.consentLabel);
        formLayout = view.findViewById(AppResourceIds.formLayout);
    }

    /**
     * Opens only after a successful No save. Retry just dismisses the dialog; cancel also confirms
     * the decline and leaves the screen.
     */
    private void showDeclineReasonDialog() {

        DeclineReasonDialogFragment dialog = DeclineReasonDialogFragment.newInstance();
        dialog.setListener(new DialogFragmentInterface() {
            @Override
            public void onOptionSelected(int selectedOption) {

            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onRetry() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Dismisses the dialog before the snackbar is shown and the screen is popped.
                onRetry();
                showSnackbarAndReset();
            }

        });

        dialog.show(getChildFragmentManager(), CancelAppointmentDialogFragment.class.getSimpleName());
    }

    /**
     * The snackbar is attached to rootLayout before the back-stack pop. requireContext throws
     * IllegalStateException if the fragment is no longer attached.
     */
    private void showSnackbarAndReset() {
        Snackbar.make(rootLayout, getString(StringRes.declineSubmittedMessage),
                Snackbar.LENGTH_SHORT)
                .setBackgroundTint(ContextCompat.getColor(requireContext(), ColorRes.colorPrimary)).show();
        hostListener.popBackStack();
    }


    /**
     * The device default dark or light theme is chosen to match the app's dark-mode state.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder;
        if (AppUtils.isDarkMode(context)) {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        } else {
            builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }

        builder.setMessage(context.getResources().getString(StringRes.confirmDialogMessage));
        builder.setCancelable(true);
        builder.setPositiveButton(StringRes.confirmDialogPositive, this::onConfirmPositive);

        builder.setNegativeButton(context.getResources().getString(StringRes.confirmDialogNegative), OrganDonationFragment::dismissDialog);

        AlertDialog alert = builder.create();
        alert.show();
        // The buttons and message view are styled after show(), because AlertDialog creates them
        // only when it is shown.
        TextView positive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextColor(ContextCompat.getColor(context, ColorRes.colorPrimary));
        positive.setTextAppearance(context, StyleRes.dialogButtonText);

        TextView negative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextAppearance(context, StyleRes.dialogButtonText);
        negative.setTextColor(ContextCompat.getColor(context, ColorRes.colorTextSecondary));

        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextAppearance(context, StyleRes.dialogMessageText);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Whatever super.onSaveInstanceState wrote into outState is cleared, so nothing from it
        // stays in the bundle.
        outState.clear();
    }

    /**
     * Decodes the Base64 text, writes it to filesDir/OrganDonation/<fileName>.pdf and loads it
     * into the viewer. Only IOException is caught; Base64.decode signals malformed input with
     * IllegalArgumentException.
     */
    public void savePdfFromBase64(Context context, String base64Pdf, String fileName) {
        try {
            byte[] pdfBytes = Base64.decode(base64Pdf, Base64.DEFAULT);
            File directory = new File(context.getFilesDir(), "OrganDonation");
            // mkdirs returns false when the folder already exists; its result is not checked.
            directory.mkdirs(); // Ensure directory exists

            File pdfFile = new File(directory, fileName + ".pdf");

            // Write the PDF bytes to the file
            try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
                fos.write(pdfBytes);
                fos.flush();
            }

            // Runs after try-with-resources has closed the stream, so the viewer reads the
            // complete file.
            pdfViewer.initWithFile(pdfFile, PdfQuality.NORMAL);
        } catch (IOException e) {
            Log.e("TAG", "Failed to generate pdf from base64: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Both casts throw ClassCastException if the host does not implement FragmentNavigator and
        // NavigationHost.
        this.sessionHost = (FragmentNavigator) context;
        this.hostListener = (NavigationHost) context;

        // Hidden while this screen is attached; onPause shows it again.
        this.hostListener.setBottomNavVisibility(View.GONE);
    }

    /**
     * Posts the civil id and, on code 0 with a result, applies the stored choice and picks the PDF
     * source. It needs bindViews to have run first.
     */
    public void loadOrganDonationData() {
        loadingIndicator.show();
        Map<String, Object> postRequest = buildCivilIdParams();
        String authHeader = ApiUtils.bearerHeader(sessionHost.getSession().getAccessToken());
        Call<ApiOrganDonationHolder> call = apiService.getOrganDonationData(authHeader, postRequest);
        call.enqueue(new Callback<ApiOrganDonationHolder>() {
            @Override
            public void onResponse(Call<ApiOrganDonationHolder> call, Response<ApiOrganDonationHolder> response) {
                if (context != null && isAdded()) {
                    if (response.isSuccessful() && response.code() == 200) {
                        if (response.body() != null) {

                            // Stored before the code check, so a non-zero reply still replaces the
                            // holder.
                            donationHolder = response.body();

                            if (donationHolder.getCode() == 0) {

                                if (donationHolder.getResult() != null) {

                                    applyAfterDeathChoice(donationHolder.getResult());
                                    dataLoaded = true;
                                    // Example: a stored "Y" first sets afterDeathChoice to "Y" and
                                    // highlights the Yes card, then takes this branch to show the
                                    // PDF.
                                    if ("y".equalsIgnoreCase(donationHolder.getResult().getAfterDeathYn())) {
                                        // This is the same folder and name that savePdfFromBase64
                                        // writes with "OrganDonationFile", so the first load
                                        // writes the server copy and later loads read the local
                                        // file. If neither source exists, the layout is left
                                        // unchanged.
                                        File folder = new File(context.getFilesDir() + "/OrganDonation");
                                        File file = new File(folder, "OrganDonationFile.pdf");
                                        if (file.exists()) {
                                            pdfViewer.initWithFile(file, PdfQuality.NORMAL);
                                            showPdfLayout();
                                        } else if (donationHolder.getResult().getOrganFile() != null &&
                                                donationHolder.getResult().getOrganFile().getSourceString() != null) {
                                            // This branch writes the server copy, loads the viewer
                                            // and shows the PDF layout.
                                            savePdfFromBase64(context, donationHolder.getResult().getOrganFile().getSourceString(), "OrganDonationFile");
                                            showPdfLayout();
                                        }
                                    } else {
                                        // For "N", "D" or a null choice, the form with the PDF
                                        // stays hidden.
                                        formLayout.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                // A non-zero code leaves afterDeathChoice unchanged but blocks No
                                // taps from posting.
                                dataLoaded = false;
                            }

                            // The root is shown for every non-null body, even with a non-zero code
                            // or a null result; a null body leaves it as inflated.
                            rootLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ApiOrganDonationHolder> call, Throwable t) {
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Stays null when the fragment was created without arguments.
            patientName = (String) getArguments().getSerializable("PARAM1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragmentOrganDonation, container, false);
        bindViews(view);
        // Without a login there is no load; only the info sheet appears and dataLoaded stays
        // false.
        if (sessionHost.isLoggedIn()) {
            loadOrganDonationData();
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.loginRequiredTitle),
                    context.getResources().getString(StringRes.loginRequiredMessage),
                    context.getResources().getString(StringRes.loginRequiredButton),
                    DrawableRes.infoIcon);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on each resume, because onPause shows it whenever the fragment leaves the
        // foreground.
        hostListener.setBottomNavVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Brings the bottom navigation back for the screen that appears next.
        hostListener.setBottomNavVisibility(View.VISIBLE);
    }
}
