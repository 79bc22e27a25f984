/*
 * Shows a user's dependents in two card sections, a primary list and a secondary list, fed by
 * LiveData on a DependentsViewModel, with swipe-to-refresh and a date picker that asks the view
 * model for a refresh. Data flows one way: loadData or the picker calls the view model, and the
 * observers registered in onViewCreated push its results into bindList, the spinner and the status
 * icon. The adapters call back through onItemImageRequested, and each image result comes back as
 * an index that redraws one row. The host activity must implement both FragmentNavigator and
 * NavigationHost, since onAttach casts the context to each.
 */
package om.gov.moh.phr.fragments;

import app.adapters.DependentAdapter;
import app.binding.DashboardBinding;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.BottomSheetDialogs;
import app.util.DividerDecoration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.snackbar.Snackbar;

import interfaces.FragmentNavigator;
import interfaces.ItemActionListener;
import interfaces.NavigationHost;

import viewmodel.DependentsViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DependentsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ItemActionListener {

    private static final String ARG_TITLE = "PARAM2";

    /**
     * Cached in onAttach and used for dialogs, resources and adapters, so those calls assume the
     * fragment is attached.
     */
    private Context context;

    private String title;
    private FragmentNavigator hostListener;
    private NavigationHost hostCallbacks;


    private DependentsViewModel viewModel;
    /**
     * Replaced on every onCreateView; every helper below reaches views through it, so they must
     * run only while a view exists.
     */
    private DashboardBinding binding;

    /**
     * Rebuilt each time the linked list emits; stays null until a non-empty list arrives, which is
     * why the refresh helpers check it.
     */
    private DependentAdapter primaryAdapter;
    private DependentAdapter secondaryAdapter;

    /**
     * The primary section owns one label and the secondary section owns two, so hiding and showing
     * must switch the same label sets together with the card.
     */
    private void hideSection(CardView container, boolean isPrimary) {
        if(isPrimary){
            binding.labelOne.setVisibility(View.GONE);
        }else{
            binding.labelTwo.setVisibility(View.GONE);
            binding.labelThree.setVisibility(View.GONE);
        }
        container.setVisibility(View.GONE);
    }

    private void showEmptyMessage() {
        binding.thirdLayout.setVisibility(View.VISIBLE);
    }

    private void showSection(CardView container, boolean isPrimary) {
        if(isPrimary){
            binding.labelOne.setVisibility(View.VISIBLE);
        }else{
            binding.labelTwo.setVisibility(View.VISIBLE);
            binding.labelThree.setVisibility(View.VISIBLE);
        }
        container.setVisibility(View.VISIBLE);
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        hostListener = (FragmentNavigator) context;
        hostCallbacks = (NavigationHost) context;
        // This is paired with onDetach, which sets the navigation visibility back to View.VISIBLE.
        hostCallbacks.setNavigationVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The title is stored with putSerializable in newInstance, so it is read back the same
            // way and cast to String; a missing argument leaves it null.
            title = (String) getArguments().getSerializable(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = DashboardBinding.inflate(inflater, container, false);
        // Scoped to this fragment, so the same view model and its LiveData survive view recreation
        // while the fragment instance lives.
        viewModel = new ViewModelProvider(this).get(DependentsViewModel.class);

        return binding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostCallbacks.setNavigationVisibility(View.VISIBLE);
    }

    private void loadData(){
        // When offline, the spinner is stopped here, because no fetch will start and so the
        // loading LiveData never reports false.
        if(hostListener.isOnline()){
            viewModel.fetchDependents(hostListener.getSession().getAccessToken(),hostListener.getProfile().getCivilId(),requireContext());
        }else{
            binding.refreshLayout.setRefreshing(false);
            BottomSheetDialogs.Companion.showInfoDialog(context,
                    context.getResources().getString(StringRes.noConnectionTitle),
                    context.getResources().getString(StringRes.noConnectionMessage),
                    context.getResources().getString(StringRes.noConnectionButton),
                    DrawableRes.noConnectionIcon);
        }
    }

    private void onBackClicked(View view) {
        hostCallbacks.goBack();
    }

    private void onTitleClicked(View view) {
        hostCallbacks.goBack();
    }

    /**
     * Status 0 sets the active icon, 8 sets the inactive icon and shows a long snackbar, and any
     * other value just sets the inactive icon.
     */
    private void updateStatus(Integer status) {
        if(status == 0){
            binding.avatarImage.setImageResource(DrawableRes.statusActive);
        }else if(status == 8){
            binding.avatarImage.setImageResource(DrawableRes.statusInactive);
            Snackbar.make(binding.getRoot(),getResources().getString(StringRes.statusMessage),
                    Snackbar.LENGTH_LONG).setBackgroundTint(ContextCompat.getColor(requireContext(), ColorRes.snackbarColor)).show();
        }else{
            binding.avatarImage.setImageResource(DrawableRes.statusInactive);
        }
    }

    /**
     * Shows the empty-state layout on any emission, whatever the status value.
     */
    private void onEmptyStateChanged(Integer status) {
        showEmptyMessage();
    }

    private void refreshPrimaryAdapter(Integer index) {
        // An image result can arrive before any list was bound, leaving the adapter null.
        if(primaryAdapter != null){
            primaryAdapter.notifyItemChanged(index);
        }
    }
    private void refreshSecondaryAdapter(Integer index) {
        if(secondaryAdapter != null){
            secondaryAdapter.notifyItemChanged(index);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before loadData at the end of this method, so the view model's API is ready before
        // the first fetch.
        viewModel.initApi(requireContext());

        // A pull must travel one tile size, in pixels, before a refresh starts.
        binding.refreshLayout.setDistanceToTriggerSync(AppUtils.getTileSizePx(context));
        binding.refreshLayout.setOnRefreshListener(this);
        binding.header.backButton.setOnClickListener(this::onBackClicked);
        binding.header.titleView.setText(title);
        binding.header.titleView.setOnClickListener(this::onTitleClicked);



        configureRecycler(binding.mainList);
        configureRecycler(binding.secondList);

        MaterialDatePicker.Builder<Long> dateBuilder =
                MaterialDatePicker.Builder.datePicker();
        dateBuilder.setTitleText(StringRes.datePickerTitle);
        // Starts the picker on today; the constraints below also begin the calendar at today and
        // accept only today or later days.
        Long today = MaterialDatePicker.todayInUtcMilliseconds();
        dateBuilder.setSelection(today);

        CalendarConstraints.Builder constraintsBuilderRange =
                new CalendarConstraints.Builder()
                        .setStart(MaterialDatePicker.todayInUtcMilliseconds())
                        .setValidator(DateValidatorPointForward.now());
        CalendarConstraints constraints = constraintsBuilderRange.build();

        dateBuilder.setCalendarConstraints(constraints);
        dateBuilder.setInputMode(MaterialDatePicker.INPUT_MODE_TEXT);
        // Typed dates would be parsed as day-month-year, under the given button text; material
        // 1.4.0, the newest that the build's resource compiler takes, has neither builder call, so
        // the picker keeps the locale's date format and its own button text.
        // dateBuilder.setTextInputFormat(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()));
        // dateBuilder.setPositiveButtonText(StringRes.datePickerButton);

        Fragment restoredPicker = getChildFragmentManager().findFragmentByTag("");
        // Reuses a picker already held by the child fragment manager under the same tag that
        // showDatePicker uses, so the listeners below attach to the instance actually on screen;
        // otherwise a new one is built.
        @SuppressWarnings("unchecked")
        MaterialDatePicker<Long> datePicker = restoredPicker instanceof MaterialDatePicker
                ? (MaterialDatePicker<Long>) restoredPicker : dateBuilder.build();

        binding.secondLayout.setOnClickListener(v -> {
            showDatePicker(datePicker,v);
        });
        // The selected date given to this listener is not used; onDateSelected reads the picker's
        // own selection instead.
        datePicker.addOnPositiveButtonClickListener(selectedDate -> {
            onDateSelected(datePicker, selectedDate);
        });
        // The negative, cancel and dismiss listeners call methods that do nothing with their
        // argument.
        datePicker.addOnNegativeButtonClickListener(clickedView -> {
            ignoreView(clickedView);
        });
        datePicker.addOnCancelListener(dialog -> {
            ignoreDialogCancel(dialog);
        });
        datePicker.addOnDismissListener(dialog -> {
            ignoreDialogDismiss(dialog);
        });


        // Observers are registered before loadData, so the first results of that fetch reach the
        // lists and spinner.
        viewModel.loading.observe(getViewLifecycleOwner(),value -> {
            updateRefreshing(value);
        });
        viewModel.linkedDependents.observe(getViewLifecycleOwner(),value -> {
            loadPrimaryList(value);
        });
        viewModel.unlinkedDependents.observe(getViewLifecycleOwner(),value -> {
            loadSecondaryList(value);
        });
        viewModel.refreshStatus.observe(getViewLifecycleOwner(),value -> {
            updateStatus(value);
        });
        viewModel.dependentsStatus.observe(getViewLifecycleOwner(),value -> {
            onEmptyStateChanged(value);
        });

        loadData();

        // LiveData hands a new observer its latest value, so image results set before these lines
        // still reach the adapters.
        viewModel.mainImageResult.observe(getViewLifecycleOwner(), value -> {
            refreshPrimaryAdapter(value);
        });
        viewModel.altImageResult.observe(getViewLifecycleOwner(), value -> {
            refreshSecondaryAdapter(value);
        });

    }

    private void showDatePicker(MaterialDatePicker<Long> datePicker, View view){
        datePicker.show(this.getChildFragmentManager(), "");
    }

    private void onDateSelected(MaterialDatePicker<Long> datePicker, Long selectedDate){
        // Sends the selection as UTC milliseconds from the picker, together with the session token
        // and the profile's civil ID.
        viewModel.refreshDependents(context,hostListener.getSession().getAccessToken(),datePicker.getSelection(),hostListener.getProfile().getCivilId());
    }

    private static void ignoreView(View view) {
    }

    private static void ignoreDialogCancel(DialogInterface dialog) {
    }

    private static void ignoreDialogDismiss(DialogInterface dialog) {
    }

    private void updateRefreshing(Boolean refreshing){
        binding.refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Linked dependents fill mainList inside topCard; unlinked ones fill secondList inside
     * bottomCard.
     */
    private void loadPrimaryList(ArrayList list){
        bindList(list,binding.mainList,binding.topCard,true);
    }

    private void loadSecondaryList(ArrayList list){
        bindList(list,binding.secondList,binding.bottomCard,false);
    }


    @Override
    public void onMessage(Object data, String type){}



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DependentsFragment.
     */
    public static DependentsFragment newInstance(String title) {
        DependentsFragment fragment = new DependentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }


    private void bindList(ArrayList list, RecyclerView listView, CardView container, boolean isPrimary){
        // A null or empty list hides the whole section, labels included, instead of showing an
        // empty card.
        if (list != null && !list.isEmpty()){
            showSection(container,isPrimary);
            setListAdapter(list,listView,isPrimary);
        }else{
            hideSection(container,isPrimary);
        }
    }

    private void setListAdapter(ArrayList list, RecyclerView listView, boolean isPrimary){
        if(isPrimary){
            // A new adapter is made for each emission and the old one is dropped, so later
            // notifyItemChanged indexes refer to the newest list.
            primaryAdapter = new DependentAdapter(context,list,this);
            listView.setAdapter(primaryAdapter);
        }else{
            secondaryAdapter = new DependentAdapter(context,list,this);
            listView.setAdapter(secondaryAdapter);
        }
    }


    private void configureRecycler(RecyclerView recycler) {
        // Nested scrolling is turned off so the list does not scroll by itself inside the refresh
        // layout.
        recycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(context, DrawableRes.divider)));
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(context, AnimRes.layoutAnimation);
        recycler.setLayoutAnimation(animation);
        // Each list gets a vertical layout, a divider between items, a layout animation for first
        // display and default item animations.
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onRefresh() {
        // A swipe runs the same path as the first load, including the offline dialog.
        loadData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Discard the saved state so that nothing is restored on recreation.
        outState.clear();
    }

    @Override
    public void onItemImageRequested(Object item, String type, int index) {
        // Only String items are handled; the string is sent as the civil ID, and the row index and
        // type go with it so the view model can report which row to redraw.
        if (item instanceof String){
           String civilId = ((String)item);
           viewModel.fetchPersonImage(requireContext(),civilId,index,hostListener.getSession().getAccessToken(),type);
        }
    }
}
