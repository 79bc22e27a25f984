/*
 * Shows a list of patient records passed in as arguments, under a header whose title and back
 * button both return to the previous screen, and asks the view model to refresh an institute when
 * onItemClick receives a Patients item. Arguments go in through newInstance and are read back in
 * onCreate; onCreateView then inflates the binding and gets the view model, which onViewCreated
 * needs to wire the header, recycler and observers. The view model's loading flag opens a modal
 * dialog and its error value closes it. That single dialog field is shared by these paths, the OK
 * button and onDestroyView. While attached, the host's navigation state is hidden.
 */
package om.gov.moh.phr.fragments;

import app.resources.AnimRes;
import app.resources.AppResourceIds;
import app.resources.DrawableRes;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PatientAdapter;

import app.binding.FeedBinding;

import interfaces.ItemActionListener;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.DividerDecoration;

import java.util.ArrayList;

import om.gov.moh.phr.apimodels.ApiHomeHolder;

import viewmodel.InstituteViewModel;

/**
 * Receives row callbacks from the PatientAdapter it creates, which gets this fragment as its
 * listener.
 */
public class LinkedInstitutesFragment extends Fragment implements ItemActionListener {

    /**
     * Set in onAttach from the host context; the casts there throw ClassCastException if the host
     * does not implement both FragmentNavigator and NavigationHost.
     */
    private Context context;
    private NavigationHost navigationHost;
    private FragmentNavigator fragmentNavigator;

    /**
     * Raw list taken from the arguments and used as an ArrayList of Patients by updateList and
     * bindAdapter; it stays null when the fragment has no arguments.
     */
    private ArrayList institutes;
    private String title;
    /**
     * Assigned in onCreateView, together with viewModel, so every method that uses them needs the
     * view to exist.
     */
    private FeedBinding binding;
    private InstituteViewModel viewModel;
    /**
     * Null until loading first turns true.
     */
    private Dialog dialog;

    public LinkedInstitutesFragment() {
        // Required empty public constructor
    }

    private void onBackClicked(View v) {
        navigationHost.navigateBack();
    }

    /**
     * Only true opens the dialog; false leaves an open dialog in place, so it closes only on an
     * error, an OK tap or view destruction.
     */
    private void onLoadingChanged(Boolean loading) {
        if (loading)
            showLinkedDialog();
    }

    /**
     * Any error value closes the dialog; the number itself is never shown.
     */
    private void onErrorChanged(Integer error) {
        dismissDialog();
    }

    /**
     * Here dialog is non-null, because this listener is attached only after showLinkedDialog has
     * created it.
     */
    private void onDialogOkClicked(View view) {
        dialog.dismiss();
    }

    private void onTitleClicked(View v) {
        navigationHost.navigateBack();
    }


    @NonNull
    public static LinkedInstitutesFragment newInstance(ArrayList institutes, String title) {
        LinkedInstitutesFragment fragment = new LinkedInstitutesFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM_API_DEMOGRAPHICS_ITEM", institutes);
        args.putSerializable("PARAM2", title);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Example: a null or empty list shows the empty message, hides the header and card, and sets
     * no adapter; a list of 3 shows the card and header and binds an adapter over those 3.
     */
    private void updateList(ArrayList<ApiHomeHolder.Patients> patientsList, RecyclerView mainRecycler, LinearLayout emptyMessageLayout, CardView cardView) {
        boolean listHasContent = patientsList != null && !patientsList.isEmpty();
        if (listHasContent) {
            showListState(cardView, emptyMessageLayout);
            bindAdapter(patientsList, mainRecycler);
        } else showEmptyState(cardView, emptyMessageLayout);
    }

    private void showEmptyState(CardView cardView, LinearLayout emptyMessageLayout) {
        emptyMessageLayout.setVisibility(View.VISIBLE);
        binding.header.getRoot().setVisibility(View.GONE);
        cardView.setVisibility(View.GONE);
    }

    private void showListState(CardView cardView, LinearLayout emptyMessageLayout) {
        cardView.setVisibility(View.VISIBLE);
        binding.header.getRoot().setVisibility(View.VISIBLE);
        emptyMessageLayout.setVisibility(View.GONE);
    }


    private void bindAdapter(ArrayList<ApiHomeHolder.Patients> patientsList, RecyclerView mainRecycler) {
        PatientAdapter adapter = new PatientAdapter(context, patientsList, this);
        mainRecycler.setAdapter(adapter);
    }

    /**
     * Runs once per created view, so the divider is added to a fresh RecyclerView each time; it
     * ends by choosing the list or empty state from institutes.
     */
    private void setupRecycler(RecyclerView mainRecycler) {
        mainRecycler.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager mainLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        DividerDecoration dividerDecoration = new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider));
        mainRecycler.addItemDecoration(dividerDecoration);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, AnimRes.layout_animation);
        mainRecycler.setLayoutAnimation(controller);
        mainRecycler.setLayoutManager(mainLayoutManager);
        mainRecycler.setItemAnimator(new DefaultItemAnimator());

        updateList(institutes, binding.list, binding.thirdLayout, binding.card);
    }

    /**
     * The null check covers error or destroy events that arrive before any dialog was built.
     */
    private void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }


    /**
     * A new dialog is built each time loading turns true. Any earlier one is closed first, so the
     * field always holds the only open dialog.
     */
    private void showLinkedDialog() {
        dismissDialog();
        dialog = new Dialog(context, StyleIds.dialog_theme);
        dialog.setContentView(LayoutIds.linked_dialog);
        ConstraintLayout clOk = dialog.findViewById(AppResourceIds.ok_layout);
        TextView textHeader = dialog.findViewById(AppResourceIds.header_text);
        textHeader.setText(context.getResources().getString(StringIds.linked_dialog_header));
        dialog.setCancelable(true);
        clOk.setOnClickListener(this::onDialogOkClicked);
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.clear(); // Clear this instance's bundle
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before the observers below are registered.
        viewModel.initApi(requireContext());

        binding.header.backButton.setOnClickListener(this::onBackClicked);
        binding.header.titleView.setText(title);
        binding.header.titleView.setOnClickListener(this::onTitleClicked);

        setupRecycler(binding.list);
        // Sets a fresh adapter in every case, replacing any that updateList set; for an empty list
        // the empty message from setupRecycler stays visible.
        bindAdapter(institutes, binding.list);
        // Observers are tied to the view lifecycle owner, so they stop at onDestroyView and a
        // recreated view registers fresh ones without doubling up.
        viewModel.loading.observe(
                getViewLifecycleOwner(),
                (Boolean loading) -> onLoadingChanged(loading)
        );
        viewModel.instituteError.observe(
                getViewLifecycleOwner(),
                (Integer error) -> onErrorChanged(error)
        );
    }

    @Override
    public void onItemAction(Object model, String action, int position) {

    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
        this.fragmentNavigator = (FragmentNavigator) ctx;
        navigationHost = (NavigationHost) ctx;
        // Navigation state View.GONE holds while attached; onDetach sets it back to View.VISIBLE.
        navigationHost.setNavigationState(View.GONE);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            institutes = (ArrayList) getArguments().getSerializable("PARAM_API_DEMOGRAPHICS_ITEM");
            title = (String) getArguments().getSerializable("PARAM2");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        binding = FeedBinding.inflate(inflater, container, false);
        // Scoped to this fragment, so the same InstituteViewModel instance is returned across view
        // recreation while the fragment lives.
        viewModel = new ViewModelProvider(this).get(InstituteViewModel.class);


        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the View.GONE set in onAttach.
        navigationHost.setNavigationState(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Closes a dialog that is still open so it does not stay on screen after the view is gone.
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(Object model, String action) {
        // Other model types are ignored; the token comes from the host session and the
        // establishment code and patient id come from the clicked item.
        if (model instanceof ApiHomeHolder.Patients) {
            ApiHomeHolder.Patients patientsItem = (ApiHomeHolder.Patients) model;
            viewModel.refreshInstitute(
                    requireContext(),
                    fragmentNavigator.getSession().getAccessToken(),
                    patientsItem.getEstCode(),
                    patientsItem.getEstPatientId()
            );
        }
    }

}
