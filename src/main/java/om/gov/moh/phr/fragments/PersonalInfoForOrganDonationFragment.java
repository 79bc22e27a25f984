/*
 * Collects a user's contact and next-of-kin details for an organ donation pledge, submits them
 * with the organ choices passed in as arguments, and on success opens the witness step. onAttach
 * takes the host as both FragmentNavigator and NavigationHost, and onCreate reads the six organ
 * flags and the saved holder from the arguments. onCreateView builds the view once, wires the
 * inputs through setupViews, and then fetches the relation list if the user is eligible. The
 * relation response fills the parallel name and code lists, installs the spinner adapter, and only
 * then pre-fills the form from the holder, so the stored relation can be selected. Submitting
 * checks the email, posts the map from buildDonationMap, and on success builds that map again to
 * pass forward as JSON.
 */
package om.gov.moh.phr.fragments;

import app.resources.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.BottomSheetDialogs;
import app.util.ConfigHolder;
import app.util.AppUtils;

import app.network.ApiUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import om.gov.moh.phr.apimodels.ApiOrganDonationHolder;
import om.gov.moh.phr.apimodels.ApiRelationMaster;
import om.gov.moh.phr.dialogfragments.AddSignatureFragment;
import om.gov.moh.phr.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalInfoForOrganDonationFragment extends Fragment
{
    private Context context;
    private NavigationHost activityListener;
    private FragmentNavigator navigator;

    private TextInputEditText mobileNoInput, witnessNameInput, emailInput, familyMemberNameInput;
    private TextInputEditText relationContactNoInput, relativeCivilIdInput, otherRelationInput;
    private Spinner relationSpinner;
    private TextInputLayout otherRelationLayout;
    /**
     * Parallel lists: spinner position i shows relationNames[i] and stands for relationCodes[i].
     * setupViews seeds index 0 with the select-relationship prompt and code 0, so server entries
     * start at index 1.
     */
    private ArrayList relationNames, relationCodes;
    /**
     * Code of the current relation choice. It stays 0 until the spinner or the holder sets it, and
     * it decides both the submitted relationCode and whether the other-relation field is shown.
     */
    private int relationCode;

    /**
     * Copied from the arguments in onCreate. They default to false when no arguments exist, and
     * each becomes a Y or N value in the submitted map.
     */
    private boolean kidneysSelected, liverSelected, heartSelected, lungsSelected, pancreasSelected, corneasSelected;

    /**
     * Saved donation record from newInstance. It may be null, and then fillFormFromHolder leaves
     * the form untouched.
     */
    private ApiOrganDonationHolder organDonationHolder;

    private View rootView;
    private ApiService apiService;
    private AVLoadingIndicatorView loadingIndicator;
    private Button submitButton;
    private TextView signatureStatusView;

    /**
     * Looks for a JPEG named with the session civil ID in an OrganDonation folder under the app's
     * files directory. setupViews uses the result to show the signed label for a signature stored
     * earlier.
     */
    private boolean hasSavedSignature() {
        File dir = new File(context.getFilesDir() + "/OrganDonation/");
        File file = new File(dir, "DonatorSignature" + navigator.getSession().getCivilId() + ".jpg");

        return file.exists();
    }

    /**
     * Reads the live field values on every call, so the second call in the submit success path
     * sees the form as it is at that moment. Each organ flag maps to "Y" or "N", and afterDeathYn
     * is always "Y". Example: with kidneys and corneas chosen, kidneysYn and corneasYn are Y and
     * the other four are N.
     */
    private Map buildDonationMap() {
        Map param = new HashMap();
        param.put("civilId", navigator.getProfile().getCivilId());
        param.put("afterDeathYn", "Y");
        param.put("mobileNo", mobileNoInput.getText().toString());
        if (kidneysSelected) {
            param.put("kidneysYn", "Y");
        } else {
            param.put("kidneysYn", "N");
        }
        if (liverSelected) {
            param.put("liverYn", "Y");
        } else {
            param.put("liverYn", "N");
        }
        if (heartSelected) {
            param.put("heartYn", "Y");
        } else {
            param.put("heartYn", "N");
        }
        if (lungsSelected) {
            param.put("lungsYn", "Y");
        } else {
            param.put("lungsYn", "N");
        }
        if (pancreasSelected) {
            param.put("pancreasYn", "Y");
        } else {
            param.put("pancreasYn", "N");
        }
        if (corneasSelected) {
            param.put("corneasYn", "Y");
        } else {
            param.put("corneasYn", "N");
        }

        // Re-derives relationCode from the spinner's current position. With the prompt at position
        // 0 still selected, the code becomes 0.
        for (int i = 0; i < relationCodes.size(); i++) {
            if (relationSpinner.getSelectedItemPosition() == i) {
                relationSpinner.setSelection(i);
                relationCode = (int) relationCodes.get(i);
            }
        }

        param.put("relationCode", relationCode);
        // otherRelationDesc is added only for code 395, the same code for which the spinner
        // listener shows the other-relation field.
        if (relationCode == 395) {
            param.put("otherRelationDesc", otherRelationInput.getText().toString());
        }
        param.put("email", emailInput.getText().toString().trim());
        param.put("familyMemberName", familyMemberNameInput.getText().toString());

        // A blank relative civil ID is left out of the map. Otherwise the text is sent untrimmed
        // under the key as spelled.
        if (!relativeCivilIdInput.getText().toString().trim().isEmpty()) {
            param.put("realtiveCivilId", relativeCivilIdInput.getText().toString());
        }

        if (!relationContactNoInput.getText().toString().trim().isEmpty()) {
            // Sent as a number, so a leading zero is lost: "09123456" goes out as 9123456. An
            // empty or blank field, or one that is not a number, omits the key entirely.
            try {
                param.put("relationContactNo",
                        Long.parseLong(relationContactNoInput.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return param;
    }

    /**
     * Fetches the relation master list asynchronously with a bearer header built from the session
     * token. The spinner adapter and the form prefill happen only when the JSON code is 0.
     */
    private void loadRelationMaster() {
        String token = navigator.getSession().getAccessToken();
        String header = ApiUtils.bearerHeader(token);

        Call<ApiRelationMaster> call = apiService.getRelationMast(header);
        call.enqueue(new Callback<ApiRelationMaster>() {
            @Override
            public void onResponse(Call<ApiRelationMaster> call, Response<ApiRelationMaster> response) {
                // The callback can arrive after the screen is gone, so UI work is skipped when
                // context is null or isAdded() is false.
                if (context != null && isAdded()) {

                    if (response.isSuccessful()) {
                        if (response.code() == 200) {

                            if (response.body() != null) {
                                ApiRelationMaster apiRelationMaster = response.body();
                                if (apiRelationMaster.getCode() == 0) {

                                    for (int i = 0; i < apiRelationMaster.getResult().size(); i++) {
                                        // With an Arabic locale the localized name is used when it
                                        // is non-null and non-empty, and the default name
                                        // otherwise; other locales always use the default name.
                                        // Each name is added in the same pass as its code, so both
                                        // lists keep the same indexes.
                                        if (AppUtils.
                                                getSelectedLanguage(context.getApplicationContext()).contains("ar")) {
                                            if (apiRelationMaster.getResult().get(i).getRelationNameNls() != null &&
                                                    !apiRelationMaster.getResult().get(i).getRelationNameNls().equals(""))
                                                relationNames.add(apiRelationMaster.getResult().get(i).getRelationNameNls());
                                            else
                                                relationNames.add(apiRelationMaster.getResult().get(i).getRelationName());
                                        } else
                                            relationNames.add(apiRelationMaster.getResult().get(i).getRelationName());

                                        relationCodes.add(apiRelationMaster.getResult().get(i).getRelationCode());
                                    }

                                    // The list passed here already holds the prompt at index 0,
                                    // followed by the server entries.
                                    setRelationAdapter(relationNames);

                                    // Must run after the adapter is set, because
                                    // selectRelationFromCode can only move the spinner once it has
                                    // items.
                                    fillFormFromHolder();
                                } else {
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        }

                    } else {
                        // A 401 or 403 logs the user out, and the error dialog is still shown
                        // afterwards.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }

                    // Reached for every response that arrives while attached, including empty or
                    // non-200 bodies, so the indicator is hidden in all of those cases.
                    loadingIndicator.hide();
                }
            }

            @Override
            public void onFailure(Call<ApiRelationMaster> call, Throwable t) {
                // A network or conversion failure shows the string dialog instead of the layout
                // dialog.
                if (context != null && isAdded()) {
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loadingIndicator.hide();
                }
            }
        });
    }

    private boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void onCloseClicked(View view) {
        activityListener.goBack();
    }

    /**
     * Follows the InputFilter contract, where "" rejects the whole inserted chunk and null accepts
     * it unchanged. Pasting "12a-4" is dropped entirely because '-' is neither a letter nor a
     * digit, and "12a4" is kept.
     */
    private static CharSequence filterLettersAndDigits(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
            }
        }

        return null;
    }

    /**
     * Uses the same contract as filterLettersAndDigits, with the test being membership in
     * forbidden.
     */
    private static CharSequence filterForbiddenChars(
            String forbidden,
            CharSequence source,
            int start,
            int end,
            Spanned dest,
            int dstart,
            int dend) {
        // Each inserted character is checked against forbidden, so inserted text holding any
        // forbidden character is dropped.
        if (source != null) {
            for (int i = start; i < end; i++) {
                if (forbidden.indexOf(source.charAt(i)) >= 0) {
                    return "";
                }
            }
        }
        return null; // keep original
    }

    private void onSignButtonClicked(View view) {
        // The sign button and the signature label both open the same dialog with position 0.
        showAddSignatureDialog(0);
    }

    private void onSignatureTextClicked(View view) {
        showAddSignatureDialog(0);
    }

    private void onSubmitClicked(View view) {
        // An empty email is allowed. A non-empty one must match Patterns.EMAIL_ADDRESS, otherwise
        // the field shows an error and nothing is submitted.
        if (!emailInput.getText().toString().isEmpty() && !isValidEmail(emailInput.getText().toString())) {
            emailInput.setError(context.getResources().getString(R.string.please_enter_valid_email));
        } else
            submitDonations();
    }

    private void showSignedLabel() {
        signatureStatusView.setText(context.getResources().getString(R.string.signed));
    }

    /**
     * Packs the six organ flags and the holder into the arguments under the keys onCreate reads
     * back. The holder travels as a Serializable.
     */
    public static PersonalInfoForOrganDonationFragment newInstance(boolean kidneys,
                                                                   boolean liver, boolean heart, boolean lungs,
                                                                   boolean pancreas, boolean corneas,
                                                                   ApiOrganDonationHolder organDonationHolder) {
        PersonalInfoForOrganDonationFragment fragment = new PersonalInfoForOrganDonationFragment();
        Bundle args = new Bundle();

        args.putBoolean("ARG_KIDNEY", kidneys);
        args.putBoolean("ARG_LIVER", liver);
        args.putBoolean("ARG_HEART", heart);
        args.putBoolean("ARG_LUNGS", lungs);
        args.putBoolean("ARG_PANCREAS", pancreas);
        args.putBoolean("ARG_CORNEAS", corneas);
        args.putSerializable("ARG_ORGAN_DONATION_ITEM", organDonationHolder);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Eligibility is checked again here. An ineligible user gets the alert dialog and no request
     * is sent.
     */
    private void submitDonations() {
        if (navigator.isEligible()) {
            loadingIndicator.show();
            String token = navigator.getSession().getAccessToken();
            String header = ApiUtils.bearerHeader(token);

            Call<ResponseBody> call = apiService.saveDonations(header, buildDonationMap());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (context != null && isAdded()) {

                        if (response.isSuccessful()) {
                            if (response.code() == 200) {

                                try {
                                    if (response.body() != null) {
                                        // The response body can be read only once, so it is turned
                                        // into a string a single time and then parsed.
                                        String data = response.body().string();
                                        JSONObject jsonObject = new JSONObject(data);

                                        // The JSON code 0 counts as success. A missing "code"
                                        // throws JSONException, which shows the error dialog, and
                                        // the indicator is still handled below.
                                        if (jsonObject.getInt("code") == 0) {
                                            // Opens the witness step with four values: a JSON
                                            // string from a fresh buildDonationMap, the holder,
                                            // the label of the selected spinner item, and the
                                            // witness name.
                                            navigator.loadFragment(
                                                    WitnessInfoOrganDonationFragment.newInstance(
                                                            (new JSONObject(buildDonationMap())).toString(),
                                                            organDonationHolder,
                                                            relationSpinner.getSelectedItem().toString(),
                                                            witnessNameInput.getText().toString()
                                                    ),
                                                    WitnessInfoOrganDonationFragment.class.getSimpleName()
                                            );
                                        } else {
                                            BottomSheetDialogs.Companion.showLayoutDialog(context);
                                        }
                                    }
                                } catch (IOException|JSONException e) {
                                    e.printStackTrace();
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }

                        } else {
                            // Handled the same way as in loadRelationMaster: a 401 or 403 logs
                            // out, and every unsuccessful response shows the layout dialog.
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
                        BottomSheetDialogs.Companion.showStringDialog(context);
                        loadingIndicator.hide();
                    }
                }
            });
        } else {
            BottomSheetDialogs.Companion.showInfoDialog(
                    context, context.getResources().getString(R.string.alert),
                    context.getResources().getString(R.string.dear_applicant_you_are_not_eligible_alert),
                    context.getResources().getString(R.string.ok),
                    R.drawable.ic_alert
            );
        }
    }

    /**
     * Linear search over the codes. The loop does not stop at a match, so with duplicate codes the
     * last matching index is selected. A code of 0 selects the prompt at index 0.
     */
    private void selectRelationFromCode() {
        for (int i = 0; i < relationCodes.size(); i++) {
            if (relationCode == (int)relationCodes.get(i)) {
                relationSpinner.setSelection(i);
            }
        }
    }

    /**
     * Copies only non-empty or non-zero saved values into the fields, so blank server values never
     * overwrite the defaults. The mobile number is parsed as a long so that a value such as "0" or
     * "00000000" leaves the field empty.
     */
    private void fillFormFromHolder() {
        if (organDonationHolder != null && organDonationHolder.getResult() != null) {
            if (!organDonationHolder.getResult().getMobileNo().equals("") &&
                    Long.parseLong(organDonationHolder.getResult().getMobileNo()) != 0)
                mobileNoInput.setText(organDonationHolder.getResult().getMobileNo());

            if (!organDonationHolder.getResult().getEmail().equals(""))
                emailInput.setText(organDonationHolder.getResult().getEmail());

            if (organDonationHolder.getResult().getRelationContactNo() != 0) {
                relationContactNoInput.setText(String.valueOf(organDonationHolder.getResult().getRelationContactNo()));
            }

            if (!organDonationHolder.getResult().getFamilyMemberName().equals(""))
                familyMemberNameInput.setText(organDonationHolder.getResult().getFamilyMemberName());

            // A saved code of 0 keeps the current relationCode, and the call below then selects
            // whatever index matches it.
            if (organDonationHolder.getResult().getRelationCode() != 0)
                relationCode = organDonationHolder.getResult().getRelationCode();

            selectRelationFromCode();

            if (!organDonationHolder.getResult().getOtherRelationDesc().equals(""))
                otherRelationInput.setText(organDonationHolder.getResult().getOtherRelationDesc());

            if (!organDonationHolder.getResult().getRealtiveCivilId().equals(""))
                relativeCivilIdInput.setText(organDonationHolder.getResult().getRealtiveCivilId());
        }
    }

    /**
     * Disables position 0 so the prompt cannot be chosen from the dropdown, and draws it gray
     * while every other row is white.
     */
    private void setRelationAdapter(ArrayList relationList){

        ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(context,
                R.layout.support_simple_spinner_dropdown_item, relationList) {
            @Override
            public boolean isEnabled(int position) {
                return position != 0;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the disabled/hint item color to gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                }
                return view;
            }
        };

        relationSpinner.setAdapter(relationAdapter);
    }

    /**
     * Runs once, from the first onCreateView. It creates the API service, finds the views,
     * attaches the input filters and listeners, and seeds the relation lists before any network
     * call can add to them.
     */
    private void setupViews(View rootView )
    {
        apiService = ApiUtils.retrofit("https://health-records.example/api/",
                context).create(ApiService.class);

        loadingIndicator = rootView.findViewById(R.id.avi);
        // The indicator starts hidden. The request callbacks hide it again when they finish.
        loadingIndicator.smoothToHide();

        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(view -> onCloseClicked(view));

        InputFilter filterAlphaNum = (source, start, end, dest, dstart, dend) -> filterLettersAndDigits(source, start, end, dest, dstart, dend);
        // Civil IDs are capped at 12 characters and phone numbers at 8.
        InputFilter maxLengthFilter = new InputFilter.LengthFilter(12);
        InputFilter maxLengthMobileFilterNumeric = new InputFilter.LengthFilter(8);
        InputFilter filterSpecialCharacters = (source, start, end, dest, dstart, dend) -> {
            String forbidden = "~#^|$%&*!/@;()+?_,:'-¥£€©§⁆⁅›‹<>][{}«»⟪⟫‖⟬⟭⟯⟮&^₩×÷=";
            return filterForbiddenChars(forbidden, source, start, end, dest, dstart, dend);
        };

        TextView infoText = rootView.findViewById(R.id.info_text);
        infoText.setText(context.getResources().getString(R.string.organ_dontaion_info));

        mobileNoInput = rootView.findViewById(R.id.mobile_no_input);

        witnessNameInput = rootView.findViewById(R.id.witness_name_input);
        // The witness name starts with ConfigHolder.defaultValue.
        witnessNameInput.setText(ConfigHolder.defaultValue);

        ImageView signButton = rootView.findViewById(R.id.sign_button);
        signButton.setOnClickListener(view -> onSignButtonClicked(view));
        signatureStatusView = rootView.findViewById(R.id.signature_text);
        if (hasSavedSignature())
            signatureStatusView.setText(context.getResources().getString(R.string.signed));
        signatureStatusView.setOnClickListener(view -> onSignatureTextClicked(view));

        emailInput = rootView.findViewById(R.id.email_input);
        familyMemberNameInput = rootView.findViewById(R.id.family_member_name_input);
        relationSpinner = rootView.findViewById(R.id.relation_spinner);
        otherRelationLayout = rootView.findViewById(R.id.other_relation_input_layout);

        otherRelationInput = rootView.findViewById(R.id.other_relation_input);
        // The other-relation text rejects any inserted chunk that contains a forbidden character,
        // and is capped at 15 characters.
        otherRelationInput.setFilters(new InputFilter[]
                {filterSpecialCharacters, new InputFilter.LengthFilter(15)});

        relationContactNoInput = rootView.findViewById(R.id.relation_contact_no_input);
        // Letters and digits are accepted here, but buildDonationMap parses the value as a long,
        // so any letter causes relationContactNo to be left out of the map.
        relationContactNoInput.setFilters(new InputFilter[]
                {filterAlphaNum, maxLengthMobileFilterNumeric});

        relativeCivilIdInput = rootView.findViewById(R.id.relation_civil_id_input);
        relativeCivilIdInput.setFilters(new InputFilter[]
                {filterAlphaNum, maxLengthFilter});

        // The prompt entry with code 0 fills index 0 of both lists, before loadRelationMaster
        // appends the server entries.
        relationNames = new ArrayList();
        relationCodes = new ArrayList();
        relationNames.add(context.getResources().getString(R.string.select_relationship));
        relationCodes.add(0);

        submitButton = rootView.findViewById(R.id.submit_button);
        // The submit button is shown only while the mobile number has 8 characters. Because the
        // length filter caps the field at 8, "9123456" hides the button and "91234567" shows it.
        mobileNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mobileNoInput.getText().toString().length() < 8) {
                    submitButton.setVisibility(View.GONE);
                } else
                    submitButton.setVisibility(View.VISIBLE);
            }
        });
        mobileNoInput.setFilters(new InputFilter[]
                {filterAlphaNum, maxLengthMobileFilterNumeric});

        if (mobileNoInput.getText().toString().trim().length() > 8) {
            submitButton.setVisibility(View.VISIBLE);
        }

        submitButton.setOnClickListener(view -> onSubmitClicked(view));

        // Each selection recomputes relationCode from the position and toggles the other-relation
        // field. INVISIBLE hides the field but keeps its layout space.
        relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (int i=0; i<relationCodes.size(); i++){
                    if (relationSpinner.getSelectedItemPosition() == i) {
                        relationSpinner.setSelection(i);
                        relationCode = (int)relationCodes.get(i);
                    }
                }

                if (relationCode == 395){
                    otherRelationLayout.setVisibility(View.VISIBLE);
                }else {
                    otherRelationLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows a non-cancelable signature dialog keyed by the session civil ID on the child fragment
     * manager. Its listener switches the label to signed when the dialog reports back.
     */
    private void showAddSignatureDialog(int position) {
        AddSignatureFragment addSignatureFragmentDialog =
                AddSignatureFragment.newInstance(position, navigator.getSession().getCivilId());
        addSignatureFragmentDialog.setCancelable(false);
        addSignatureFragmentDialog.setListener(() -> showSignedLabel());
        addSignatureFragmentDialog.show(getChildFragmentManager(), AddSignatureFragment.class.getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Whatever super.onSaveInstanceState placed into outState is cleared, so this bundle
        // carries nothing back.
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        navigator = (FragmentNavigator)context;
        activityListener = (NavigationHost)context;
        activityListener.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            kidneysSelected = getArguments().getBoolean("ARG_KIDNEY");
            liverSelected = getArguments().getBoolean("ARG_LIVER");
            heartSelected = getArguments().getBoolean("ARG_HEART");
            lungsSelected = getArguments().getBoolean("ARG_LUNGS");
            pancreasSelected = getArguments().getBoolean("ARG_PANCREAS");
            corneasSelected = getArguments().getBoolean("ARG_CORNEAS");
            organDonationHolder = ( ApiOrganDonationHolder) getArguments().getSerializable("ARG_ORGAN_DONATION_ITEM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached. Later calls reuse it, so setup and the relation fetch run
        // only the first time and the entered values survive. The view is detached from its old
        // parent first, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(
                    R.layout.layout_fragment_personal_info_organ_donation, container, false);

            setupViews(rootView);

            if ( navigator.isEligible() ) {
                loadRelationMaster();
            } else {
                BottomSheetDialogs.Companion.showInfoDialog(
                        context, context.getResources().getString(R.string.alert),
                        context.getResources().getString(R.string.dear_applicant_you_are_not_eligible_alert),
                        context.getResources().getString(R.string.ok),
                        R.drawable.ic_alert
                );
            }
        }else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }
}
