/*
 * Lets the user pick organs to donate from six checkboxes and a select-all box, then passes the
 * choices on to the personal-info step. The holder arrives as a serialized argument and is read in
 * onCreate. The pre-fill then checks each organ whose result flag equals "Y", ignoring case.
 * setupViews fills the boxes before any listener is attached, so the pre-fill fires no handler.
 * After that, every organ change resyncs the select-all box and the confirm button's visibility,
 * and confirm hands the six states and the same holder to PersonalInfoForOrganDonationFragment
 * through the host navigator.
 */
package om.gov.moh.phr.fragments;

import app.resources.AppResourceIds;
import resources.LayoutResourceIds;
import resources.StringResourceIds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import om.gov.moh.phr.apimodels.ApiOrganDonationHolder;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrgansToDonateFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the holder and onCreate reads it back.
     */
    private static final String ARG_HOLDER = "param1";

    private Context context;
    private NavigationHost navigationHost;
    private FragmentNavigator fragmentNavigator;
    /**
     * Kept across view recreation so onCreateView can return the same tree, with its check states,
     * when the fragment comes back into view.
     */
    private View rootView;

    private CheckBox kidneysCB, liverCB, heartCB, lungsCB, pancreasCB, corneasCB, selectallCB;
    private Button confirm;

    private ApiOrganDonationHolder holder;

    /**
     * True only when all six organ boxes are checked; the select-all box's own state is not part
     * of the test.
     */
    private boolean allSelected() {
        return kidneysCB.isChecked() && liverCB.isChecked() && heartCB.isChecked() && lungsCB.isChecked() &&
                pancreasCB.isChecked() && corneasCB.isChecked();
    }

    /**
     * Confirm is shown when at least one organ is checked and removed from the layout when none
     * are, so an empty selection offers nothing to click.
     */
    private void intializeUpdateConfirm() {
        if (kidneysCB.isChecked() || liverCB.isChecked() || heartCB.isChecked() ||
                lungsCB.isChecked() || pancreasCB.isChecked() || corneasCB.isChecked()) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
        }
    }

    private void populateOrgansRadioButtons() {
        // With no holder or no result nothing is pre-checked, and boxes are only ever set to true
        // here, never cleared.
        if (holder != null && holder.getResult() != null) {
            if (holder.getResult().getKidneysYn().equalsIgnoreCase("Y")) {
                kidneysCB.setChecked(true);
            }
            if (holder.getResult().getLiverYn().equalsIgnoreCase("Y")) {
                liverCB.setChecked(true);
            }
            if (holder.getResult().getHeartYn().equalsIgnoreCase("Y")) {
                heartCB.setChecked(true);
            }
            if (holder.getResult().getLungsYn().equalsIgnoreCase("Y")) {
                lungsCB.setChecked(true);
            }
            if (holder.getResult().getPancreasYn().equalsIgnoreCase("Y")) {
                pancreasCB.setChecked(true);
            }
            if (holder.getResult().getCorneasYn().equalsIgnoreCase("Y")) {
                corneasCB.setChecked(true);
            }
        }

    }

    private void onCloseClicked(View v) {
        navigationHost.navigateBack();
    }

    /**
     * Checking select-all ticks each organ in turn, and each tick runs that organ's handler, which
     * keeps select-all false until the sixth box is ticked and then sets it true, so the chain
     * ends with all seven checked. Unchecking select-all clears no organ: it re-derives its own
     * state, so with all six still ticked it checks itself again.
     */
    private void onSelectAllClicked(CompoundButton cb, boolean checked) {
        if (checked) {
            kidneysCB.setChecked(true);
            liverCB.setChecked(true);
            heartCB.setChecked(true);
            lungsCB.setChecked(true);
            pancreasCB.setChecked(true);
            corneasCB.setChecked(true);
        } else {
            selectallCB.setChecked(allSelected());
        }
    }

    /**
     * Each organ handler follows this pattern: resync select-all from the six boxes, then update
     * confirm. Example: with five ticked, ticking the sixth makes allSelected true, so select-all
     * becomes checked and runs onSelectAllClicked with true. That re-ticks boxes that are already
     * ticked, and setChecked fires no listener when the state does not change.
     */
    private void onKidneysClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());
        if (!checked) {
            kidneysCB.setChecked(false);
        }
        intializeUpdateConfirm();
    }

    private void onLiverClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());
        if (!checked) {
            liverCB.setChecked(false);
        }
        intializeUpdateConfirm();

    }

    private void onHeartClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());

        if (!checked) {
            heartCB.setChecked(false);
        }
        intializeUpdateConfirm();

    }

    private void onLungsClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());

        if (!checked) {
            lungsCB.setChecked(false);
        }
        intializeUpdateConfirm();

    }

    private void onPancreasClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());
        if (!checked) {
            pancreasCB.setChecked(false);
        }
        intializeUpdateConfirm();

    }

    private void onCorneasClicked(CompoundButton cb, boolean checked) {
        selectallCB.setChecked(allSelected());
        if (!checked) {
            corneasCB.setChecked(false);
        }
        intializeUpdateConfirm();

    }

    /**
     * Reads the six states at click time and passes the holder unchanged, possibly null.
     */
    private void onConfirmClicked(View v) {
        PersonalInfoForOrganDonationFragment nextFrag = PersonalInfoForOrganDonationFragment.newInstance(kidneysCB.isChecked(),
                liverCB.isChecked(), heartCB.isChecked(), lungsCB.isChecked(),
                pancreasCB.isChecked(), corneasCB.isChecked(), holder);
        fragmentNavigator.navigateTo(nextFrag, PersonalInfoForOrganDonationFragment.class.getSimpleName());
    }

    public OrgansToDonateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory instead of the constructor. The holder goes into the arguments bundle as a
     * Serializable, so the framework can restore it for onCreate.
     */
    public static OrgansToDonateFragment newInstance(ApiOrganDonationHolder holder) {
        OrgansToDonateFragment fragment = new OrgansToDonateFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_HOLDER, holder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after onAttach has set context, since the title string is read through it.
     */
    private void setupViews(View rootView) {
        ImageButton backButton = rootView.findViewById((AppResourceIds.backButton));
        backButton.setOnClickListener(v -> onCloseClicked(v));

        TextView title = rootView.findViewById((AppResourceIds.titleView));
        title.setText(context.getResources().getString(StringResourceIds.organs_to_donate_title));

        confirm = rootView.findViewById((AppResourceIds.confirmButton));
        selectallCB = rootView.findViewById((AppResourceIds.selectAllCheckBox));
        kidneysCB = rootView.findViewById((AppResourceIds.kidneysCheckBox));
        liverCB = rootView.findViewById((AppResourceIds.liverCheckBox));
        heartCB = rootView.findViewById((AppResourceIds.heartCheckBox));
        lungsCB = rootView.findViewById((AppResourceIds.lungsCheckBox));
        pancreasCB = rootView.findViewById((AppResourceIds.pancreasCheckBox));
        corneasCB = rootView.findViewById((AppResourceIds.corneasCheckBox));

        populateOrgansRadioButtons();
        // Synced before its listener is attached so this first update starts no cascade.
        selectallCB.setChecked(allSelected());

        selectallCB.setOnCheckedChangeListener((cb, checked) -> onSelectAllClicked(cb, checked));

        kidneysCB.setOnCheckedChangeListener((cb, checked) -> onKidneysClicked(cb, checked));
        liverCB.setOnCheckedChangeListener((cb, checked) -> onLiverClicked(cb, checked));
        heartCB.setOnCheckedChangeListener((cb, checked) -> onHeartClicked(cb, checked));
        lungsCB.setOnCheckedChangeListener((cb, checked) -> onLungsClicked(cb, checked));
        pancreasCB.setOnCheckedChangeListener((cb, checked) -> onPancreasClicked(cb, checked));
        corneasCB.setOnCheckedChangeListener((cb, checked) -> onCorneasClicked(cb, checked));

        // Sets confirm's initial visibility from the pre-filled boxes, since the organ handlers
        // only run on later changes.
        intializeUpdateConfirm();

        confirm.setOnClickListener(v -> onConfirmClicked(v));


    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything the framework just wrote, so this bundle carries
        // no state into a recreated instance.
        outState.clear();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement both FragmentNavigator and NavigationHost, otherwise
        // these casts throw ClassCastException.
        fragmentNavigator = (FragmentNavigator) context;
        navigationHost = (NavigationHost) context;
        navigationHost.setToolbarVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves holder null when no arguments or no holder were given; the pre-fill then checks
        // nothing.
        if (getArguments() != null && getArguments().getSerializable(ARG_HOLDER) != null) {
            holder = (ApiOrganDonationHolder) getArguments().getSerializable(ARG_HOLDER);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so a reused root is first detached from its previous
        // container before it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutResourceIds.fragment_organs_to_donate, container, false);
            setupViews(rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

}
