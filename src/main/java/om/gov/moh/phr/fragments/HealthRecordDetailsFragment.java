/*
 * Shows one health-record encounter: a header with the department and location, and a tab pager of
 * clinical sections for that encounter. The encounter arrives in one of two forms. It is either a
 * full serialized object, whose department and establishment names are shown directly, or just an
 * id plus a sub-location, in which case loadDepartment asks the API for the department name.
 * onCreate reads the arguments into encounter, encounterId and subLocation. onCreateView builds
 * the header and gives those same fields to RecordPagerAdapter, which creates each tab's fragment
 * from whichever field is set. The pager has four or five tabs, depending on
 * AppConstants.clinicalNotesEnabled.
 */
package om.gov.moh.phr.fragments;

import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutRes;
import resources.StringRes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wang.avi.AVLoadingIndicatorView;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.AppUtils;
import app.util.BottomSheetDialogs;

import app.network.ApiUtils;

import config.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import om.gov.moh.phr.apimodels.ApiEncounterDeptName;
import om.gov.moh.phr.apimodels.ApiEncountersHolder;
import om.gov.moh.phr.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The host must implement FragmentNavigator and NavigationHost, because onAttach casts the context
 * to both.
 */
public class HealthRecordDetailsFragment extends Fragment {

    private View rootView;
    private Context context;
    /**
     * Appended after a comma to the fetched department name. It is unused when a full encounter is
     * given, since that header is built locally.
     */
    private String subLocation;
    private ApiService apiService;
    /**
     * Set only by newInstanceById. When it is present, the pager builds its tabs from it even if
     * encounter is also set.
     */
    private String encounterId;
    private FragmentNavigator session;
    private AVLoadingIndicatorView loader;
    private NavigationHost callbacks;
    /**
     * Set only by newInstance. It supplies the header text without a network call.
     */
    private ApiEncountersHolder.Encounter encounter;

    /**
     * Fills departmentView from the API while the loader is shown. When offline it only shows the
     * offline dialog and leaves the text as inflated.
     */
    private void loadDepartment(final TextView departmentView) {
        if (session.isConnected()) {
            loader.smoothToShow();
            String authorizationHeader = ApiUtils.bearerHeader(session.currentUser().getToken());
            Map<String, Object> params = buildRequestParams();
            Call<ApiEncounterDeptName> call = apiService.encounterDepName(authorizationHeader, params);
            call.enqueue(new Callback<ApiEncounterDeptName>() {
                @Override
                public void onResponse(Call<ApiEncounterDeptName> call, Response<ApiEncounterDeptName> response) {
                    if (context == null || !isAdded()) return;
                    if (response.isSuccessful()) {
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                ApiEncounterDeptName nameHolder = response.body();
                                if (nameHolder.getCode() == 0) {
                                    String department = "";
                                    if (nameHolder.getmResult() != null) {
                                        // English uses the plain name. Other languages prefer the
                                        // localized name and fall back to the plain one when it is
                                        // null or empty. A null result leaves department empty, so
                                        // only the suffix is shown.
                                        if (AppUtils.getSelectedLanguage(context.getApplicationContext()).equals("en"))
                                            department = nameHolder.getmResult().getDeptName();
                                        else if (nameHolder.getmResult().getDeptNameNls() != null && !nameHolder.getmResult().getDeptNameNls().equals(""))
                                            department = nameHolder.getmResult().getDeptNameNls();
                                        else
                                            department = nameHolder.getmResult().getDeptName();
                                    }
                                    String suffix = "";
                                    // For example, department "Cardiology" with subLocation "Ward
                                    // 3" shows "Cardiology, Ward 3", while a null or empty
                                    // subLocation shows just "Cardiology".
                                    if (subLocation != null && !subLocation.equals("")) {
                                        suffix = ", " + subLocation;
                                    }
                                    departmentView.setText(department + suffix);
                                } else {
                                    // Any non-zero result code keeps the header text unchanged and
                                    // shows the error dialog.
                                    BottomSheetDialogs.Companion.showLayoutDialog(context);
                                }
                            }
                        }
                    } else {
                        // A 401 or 403 logs out before the dialog; other failing statuses only
                        // show the dialog.
                        if (response.code() == 401 || response.code() == 403) {
                            AppUtils.logout(context);
                        }
                        BottomSheetDialogs.Companion.showLayoutDialog(context);
                    }
                    // The loader is hidden on every attached response path; the early return for a
                    // detached fragment skips this.
                    loader.hide();
                }

                @Override
                public void onFailure(Call<ApiEncounterDeptName> call, Throwable t) {
                    if (context == null || !isAdded()) return;
                    BottomSheetDialogs.Companion.showStringDialog(context);
                    loader.hide();
                }
            });
        } else {
            // No request is made and the loader is never shown, so only the dialog appears.
            BottomSheetDialogs.Companion.showInfoDialog(context, context.getResources().getString(StringRes.offlineTitle),
                    context.getResources().getString(StringRes.offlineMessage), context.getResources().getString(StringRes.offlineButton),
                    DrawableRes.offlineIcon);
        }
    }

    /**
     * The department endpoint takes only the encounter id, which comes from the "ARG_PARAM4"
     * argument.
     */
    private Map<String, Object> buildRequestParams() {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("encounterId", encounterId);
        return requestMap;
    }

    private void onBackClicked(View view) {
        // Back navigation is delegated to the host activity.
        callbacks.goBack();
    }

    /**
     * The id goes under "ARG_PARAM4" and the sub-location under "ARG_PARAM2". Both are read back
     * in onCreate.
     */
    public static HealthRecordDetailsFragment newInstanceById(String encounterId, String subLocation) {
        HealthRecordDetailsFragment fragment = new HealthRecordDetailsFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PARAM4", encounterId);
        args.putString("ARG_PARAM2", subLocation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Carries the whole encounter as a Serializable under "ARG_PARAM1". No id or sub-location is
     * set, so the header is built locally and the tabs are built from this object.
     */
    public static HealthRecordDetailsFragment newInstance(ApiEncountersHolder.Encounter encounter) {
        HealthRecordDetailsFragment fragment = new HealthRecordDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM1", encounter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is kept in the saved state. The arguments bundle still restores the fields in
        // onCreate.
        outState.clear();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        session = (FragmentNavigator) context;
        callbacks = (NavigationHost) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is copied only when present, so a field stays null if its factory method did
        // not set it.
        if (getArguments() != null) {
            if (getArguments().getSerializable("ARG_PARAM1") != null)
                encounter = (ApiEncountersHolder.Encounter) getArguments().getSerializable("ARG_PARAM1");
            if (getArguments().getString("ARG_PARAM2") != null)
                subLocation = getArguments().getString("ARG_PARAM2");
            if (getArguments().getString("ARG_PARAM4") != null)
                encounterId = getArguments().getString("ARG_PARAM4");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the view tree, the API client and the pager only on the first call. Later calls
        // reuse the root after detaching it from its old parent, because a view can have only one
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.fragmentHealthRecordDetails, container, false);
            Retrofit retrofit = ApiUtils.retrofit("https://records.example/nehrapi/", context);
            apiService = retrofit.create(ApiService.class);
            ImageButton backButton = rootView.findViewById(AppResourceIds.backButton);
            backButton.setOnClickListener(this::onBackClicked);
            loader = rootView.findViewById(AppResourceIds.loadingIndicator);
            loader.smoothToHide();
            TextView departmentText = rootView.findViewById(AppResourceIds.departmentText);
            if (encounter != null) {
                // The header shows the first department entry and the establishment name, using
                // the localized values unless the language is English. This requires the
                // encounter's department list to have at least one entry.
                departmentText.setText(AppUtils.getSelectedLanguage(context).equals("en") ? encounter.getDepartmentArrayList().get(0).getValue() + ", " + encounter.getEstFullname() : encounter.getDepartmentArrayList().get(0).getValueNls() + ", " + encounter.getEstFullnameNls());
            } else {
                // Without a full encounter, the header is filled asynchronously once the
                // department lookup returns.
                loadDepartment(departmentText);
            }
            ViewPager viewPager = rootView.findViewById(AppResourceIds.viewPager);
            TabLayout tabLayout = rootView.findViewById(AppResourceIds.tabLayout);
            // Raises the tab strip above any overlapping sibling views so it is drawn on top.
            tabLayout.bringToFront();
            // The child fragment manager ties the tab fragments to this fragment's lifecycle
            // rather than to the activity's.
            RecordPagerAdapter pagerAdapter = new RecordPagerAdapter(getChildFragmentManager(), context);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Titles are added in the same order as the index cases in getItem, with the optional
     * impression title first, so a position's title and its page always match.
     */
    private class RecordPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<String> fragmentTitle = new ArrayList<>();

        private RecordPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // The same flag is read again in getItem to shift indices, so the page count and the
            // page mapping stay consistent.
            if (AppConstants.clinicalNotesEnabled)
                fragmentTitle.add(context.getResources().getString(StringRes.impressionTab));
            fragmentTitle.add(context.getResources().getString(StringRes.medicationTab));
            fragmentTitle.add(context.getResources().getString(StringRes.labResultsTab));
            fragmentTitle.add(context.getResources().getString(StringRes.radiologyTab));
            fragmentTitle.add(context.getResources().getString(StringRes.proceduresTab));
        }

        /**
         * The count is 5 with the impression tab and 4 without, which matches the index shift in
         * getItem.
         */
        @Override
        public int getCount() {
            return fragmentTitle.size();
        }

        @Override
        public Fragment getItem(int index) {
            // Without the impression tab, positions start at the medication page
            if (!AppConstants.clinicalNotesEnabled)
                index = index + 1;
            // encounterId takes priority over encounter when both are set, and with neither the
            // method returns null. For example, with the flag off, position 2 becomes index 3, the
            // radiology page, which matches title 2 in the list, radiologyTab.
            if (encounterId != null) {
                if (index == 0) {
                    return ImpressionFragment.newInstance(encounterId);
                } else if (index == 1) {
                    return VisitDetailsMedicationFragment.newInstanceById(encounterId);
                } else if (index == 2) {
                    return VisitDetailsLabResultsFragment.newInstance(encounterId);
                } else if (index == 3) {
                    return RadFragment.newInstanceForId(encounterId);
                } else {
                    // Index 4, and any larger index, falls through to the procedures page.
                    return VisitDetailsProceduresReportsFragment.newInstanceById(encounterId);
                }
            } else if (encounter != null) {
                if (index == 0) {
                    return ImpressionFragment.newInstance(encounter);
                } else if (index == 1) {
                    return VisitDetailsMedicationFragment.newInstanceForEncounter(encounter);
                } else if (index == 2) {
                    return VisitDetailsLabResultsFragment.newInstance(encounter);
                } else if (index == 3) {
                    return RadFragment.newInstanceForEncounter(encounter);
                } else {
                    return VisitDetailsProceduresReportsFragment.newInstanceForEncounter(encounter);
                }
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the unshifted position, which indexes the title list directly because that list
            // already omits the impression title when the flag is off.
            return fragmentTitle.get(position);
        }
    }
}
