/*
 * Builds a two-page swipeable screen. A ViewPager gets its pages on demand from the inner
 * FragmentPagerAdapter, and the TabLayout takes its labels from that adapter's page titles. The
 * host activity is cast to NavigationHost in onAttach. That one reference then serves the header
 * button and the visibility changes in onResume and onPause, so the host must implement that
 * interface.
 */
package om.gov.moh.phr.fragments.containers;

import app.resources.AppResourceIds;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import interfaces.NavigationHost;

import java.util.ArrayList;

import om.gov.moh.phr.fragments.MediaProceduresReportsFragment;
import om.gov.moh.phr.fragments.ProceduresReportsFragment;

/**
 * Two-tab container for procedure reports and media reports. It hides the host's navigation while
 * attached, and onPause shows it again.
 */
public class ProceduresReportsContainerFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView. onCreateView passes it to the adapter to
     * look up the tab title strings.
     */
    private Context context;
    /**
     * Cast straight from the attached context, so a host that does not implement NavigationHost
     * fails with a ClassCastException in onAttach.
     */
    private NavigationHost activityCallback;
    private String procedureType;

    public ProceduresReportsContainerFragment() {

    }

    /**
     * The type is stored under "ARG_PARAM1", and onCreate reads it back with that same key.
     */
    public static ProceduresReportsContainerFragment newInstance(String procedureType) {
        ProceduresReportsContainerFragment fragment = new ProceduresReportsContainerFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_PARAM1", procedureType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The superclass writes into the bundle first, then clear() removes every key, so the
        // bundle handed back carries nothing from this fragment.
        savedInstanceState.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragmentProceduresReportsContainer, container, false);

        ImageButton btn = v.findViewById(AppResourceIds.navigationButton);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activityCallback.onNavigationButtonClicked();

            }
        });

        ViewPager viewPager = v.findViewById(AppResourceIds.viewPager);
        TabLayout tabLayout = v.findViewById(AppResourceIds.tabLayout);
        // Raises the tab strip in drawing order so it stays visible if the layout lets the pager
        // overlap it.
        tabLayout.bringToFront();

        // The child fragment manager makes the two page fragments owned by this fragment rather
        // than by the activity.
        ReportsPagerAdapter pagerAdapter = new ReportsPagerAdapter(getChildFragmentManager(), context);
        viewPager.setAdapter(pagerAdapter);

        // Creates one tab per adapter page, labelled by getPageTitle, and keeps tab selection and
        // pager position in step in both directions.
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        activityCallback = (NavigationHost) context;
        activityCallback.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().getSerializable("ARG_PARAM1") != null) {
            procedureType = (String) getArguments().getSerializable("ARG_PARAM1");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the navigation again each time the fragment resumes, for example after returning
        // from the background, because onPause made it visible.
        activityCallback.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        activityCallback.setNavigationVisibility(View.VISIBLE);
    }


    private class ReportsPagerAdapter extends FragmentPagerAdapter {
        /**
         * List order sets the page order: index 0 is procedures and index 1 is media. getCount
         * returns its size, so there are two pages.
         */
        private final ArrayList<String> titles = new ArrayList<>();

        private ReportsPagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            titles.add(c.getResources().getString(StringRes.proceduresTabTitle));
            titles.add(c.getResources().getString(StringRes.mediaTabTitle));
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {

            // Only positions 0 and 1 are asked for with two titles; every position other than 0
            // gets the media fragment. FragmentPagerAdapter calls this only when no fragment
            // exists yet for the position.
            if (position == 0) {
                return ProceduresReportsFragment.newInstance();
            } else {
                return MediaProceduresReportsFragment.newInstance();
            }
        }
    }
}
