/*
 * Shows the demographics passed in its arguments as text fields and stores the mobile number in
 * shared preferences. It picks the English or NLS name and nationality fields from the selected
 * language. newInstance puts the demographics into the arguments, onCreate reads them back, and
 * onCreateView binds them on first inflation.
 */
package om.gov.moh.phr.fragments;

import resources.Ids;
import resources.Layouts;
import resources.Strings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

public class SecondPersonalInfoFragment extends Fragment {

    /**
     * The key under which newInstance stores the Serializable demographics and from which onCreate
     * reads them.
     */
    private static final String ARG_DEMOGRAPHICS= "param1";

    private ApiHomeHolder.ApiDemographics demographics;
    private View rootView;
    private Context context;

    public static SecondPersonalInfoFragment newInstance(ApiHomeHolder.ApiDemographics demographics) {
        SecondPersonalInfoFragment fragment = new SecondPersonalInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEMOGRAPHICS,demographics);
        fragment.setArguments(args);
        return fragment;
    }

    public SecondPersonalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here so that bindDemographics can use it when the view is first inflated.
            demographics= (ApiHomeHolder.ApiDemographics) getArguments().getSerializable(ARG_DEMOGRAPHICS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(Layouts.fragment_personal_info_two, container, false);
            // Binding happens only on first inflation, and a reused rootView keeps its earlier
            // text.
            bindDemographics(rootView);
        } else {
            // A View can have only one parent, so the cached view is removed from its previous
            // container before reuse.
            if ((rootView.getParent()) != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    private void bindDemographics(View view) {
        TextView name = view.findViewById(Ids.name_txt);

        String userName;
        // Only the exact language code "en" uses the plain fields, and any other value uses the
        // NLS fields. The six parts are joined with single spaces, so a null part appears as the
        // text "null" and empty parts leave extra spaces.
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            userName = demographics.getFirstName() + " " + demographics.getSecondName() + " " + demographics.getThirdName()
                    + " " + demographics.getFourthName() + " " + demographics.getFifthName() + " " + demographics.getSixthName();
        } else {
            userName = demographics.getFirstNameNls() + " " + demographics.getSecondNameNls() + " " + demographics.getThirdNameNls()
                    + " " + demographics.getFourthNameNls() + " " + demographics.getFifthNameNls() + " " + demographics.getSixthNameNls();
        }

        name.setText(userName);
        TextView dob = view.findViewById(Ids.birth_down);
        dob.setText(demographics.getBirthDown());
        TextView mobile = view.findViewById(Ids.mobile_no);
        mobile.setText(demographics.getMobile());

        TextView gender = view.findViewById(Ids.gender);
        gender.setText(demographics.getGender());

        TextView nationality = view.findViewById(Ids.nationality);
        if (AppUtils.getSelectedLanguage(context).equals("en")) {
            nationality.setText(demographics.getNationality());

        } else {
            nationality.setText(demographics.getNationalityNls());
        }

        // The mobile number is written under "mobileNo" in the "UserMobileNo" preferences each
        // time the view is bound. apply updates memory at once and writes to disk in the
        // background.
        SharedPreferences sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("UserMobileNo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mobileNo", demographics.getMobile());
        editor.apply();

        // This overrides the raw gender set above. Only the exact strings "Male" and "Female" map
        // to resources, and anything else shows blank. A null gender also shows blank.
        switch (demographics.getGender() == null ? "" : demographics.getGender()) {
            case "Male":
                gender.setText(Strings.male);
                break;
            case "Female":
                gender.setText(Strings.female);
                break;
            default:
                gender.setText("");
                break;
        }

    }
}
