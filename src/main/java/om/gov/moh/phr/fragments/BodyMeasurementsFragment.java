/*
 * Shows a vertical list of the recent vitals handed to newInstance, keeping only entries flagged
 * for the vitals page. onCreate reads the list and subtitle back from the arguments, and onAttach
 * captures the context and host that later calls rely on. onCreateView then wires the header and
 * gives the filtered list to RecentVitalsAdapter, with this fragment as its listener. Actions from
 * the adapter come back through onItemAction, which replays a click on that row after a short
 * delay.
 */
package om.gov.moh.phr.fragments;

import app.adapters.RecentVitalsAdapter;
import app.resources.AnimRes;
import app.resources.AppResourceIds;
import resources.LayoutRes;
import resources.StringRes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

/**
 * Lists the recent vitals whose flag is "Y". The back button and the title both return to the
 * previous screen. Bottom navigation is hidden on attach and on resume, and shown in onPause.
 */
public class BodyMeasurementsFragment extends Fragment implements ItemActionListener {

    /**
     * Set in onAttach and read by getVisibleVitals and setupRecycler, so both only work after
     * attach.
     */
    private Context context;
    /**
     * The attaching context cast to NavigationHost; an activity that does not implement it makes
     * onAttach throw ClassCastException.
     */
    private NavigationHost host;
    private RecyclerView recyclerView;
    private TextView emptyText;

    /**
     * Raw list taken from the arguments; null when the fragment has no arguments, and
     * getVisibleVitals treats null like an empty list.
     */
    private ArrayList recentVitals;
    private String subtitle;
    private LinearLayout emptyLayout;

    /**
     * Swaps the list for the empty panel; the three views it touches are assigned only in
     * onCreateView, so it must not run before them.
     */
    private void showMessage(String message) {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(message);
    }

    /**
     * Builds a new list and leaves recentVitals unchanged. Example: flags "Y", "N", "Y" yield the
     * first and third entries in their original order.
     */
    private ArrayList getVisibleVitals() {
        ArrayList visibleVitals = new ArrayList<>();
        if (recentVitals != null && recentVitals.size() > 0) {
            for (int i = 0; i < recentVitals.size(); i++) {
                // Every element is cast, so the list must hold only ApiRecentVitals; the match is
                // exact and case-sensitive, so "y" is dropped.
                if (((ApiHomeHolder.ApiRecentVitals) recentVitals.get(i)).getShowVitalPageYn().equals("Y")) {
                    visibleVitals.add(recentVitals.get(i));
                }
            }
        } else {
            // Only a null or empty input shows the message here; a non-empty input with no flagged
            // entry returns an empty list and leaves the panels as they are.
            showMessage(context.getResources().getString(StringRes.noRecordsMessage));
        }
        return visibleVitals;
    }

    private void onBackClick(View v) {
        host.navigateBack();
    }

    private void onTitleClick(View v) {
        host.navigateBack();
    }

    /**
     * Runs only when findViewHolderForAdapterPosition yields a holder for this position. Otherwise the click is dropped.
     */
    private void performItemClick(int position) {
        // Yields null when no holder is laid out for this position, for example a row scrolled off
        // screen.
        if (recyclerView.findViewHolderForAdapterPosition(position) != null) {
            recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
            // performClick runs whatever click listener the row view carries, then the list
            // scrolls so the row is shown.
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * The list goes in as a Serializable, so its elements must be Serializable whenever the
     * arguments bundle is written out.
     */
    public static BodyMeasurementsFragment newInstance(ArrayList recentVitals, String subtitle) {

        BodyMeasurementsFragment fragment = new BodyMeasurementsFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read back in onCreate.
        args.putSerializable("PARAM_RECENT_VITALS", recentVitals);
        args.putString("PARAM2", subtitle);

        fragment.setArguments(args);
        return fragment;
    }

    private void setupRecycler(RecyclerView recyclerView) {
        RecentVitalsAdapter recyclerAdapter = new RecentVitalsAdapter(getVisibleVitals(), context, BodyMeasurementsFragment.this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, AnimRes.listLayoutAnimation);
        recyclerView.setLayoutAnimation(animation);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after super has written to it, so nothing saved there survives;
        // recentVitals and subtitle come back from the arguments instead.
        outState.clear();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.recentVitals = (ArrayList) getArguments().getSerializable("PARAM_RECENT_VITALS");
            this.subtitle = getArguments().getString("PARAM2");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        host.setNavigationVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        host.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.host = (NavigationHost) context;
        host.setNavigationVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutRes.fragmentBodyMeasurements, container, false);

        // back button header
        ImageButton backButton = rootView.findViewById(AppResourceIds.backButton);
        backButton.setOnClickListener(this::onBackClick);

        TextView title = rootView.findViewById(AppResourceIds.titleText);
        title.setText(subtitle);
        title.setOnClickListener(this::onTitleClick);

        recyclerView = rootView.findViewById(AppResourceIds.vitalsRecycler);
        emptyText = rootView.findViewById(AppResourceIds.emptyText);
        emptyLayout = rootView.findViewById(AppResourceIds.emptyLayout);

        // Must follow the three lookups above, because getVisibleVitals may call showMessage,
        // which uses recyclerView, emptyText and emptyLayout.
        setupRecycler(recyclerView);

        return rootView;
    }

    @Override
    public void onItemAction(Object item, String action, int position) {
        // Posted with a 50 ms delay on the recycler's message queue, so performItemClick runs
        // after the current callback returns; only position is used, and item and action are
        // ignored.
        recyclerView.postDelayed(() -> performItemClick(position), 50L);
    }

    /**
     * Left empty, so selection events have no effect on this screen.
     */
    @Override
    public void onItemSelected(Object item, String action) {
    }
}
