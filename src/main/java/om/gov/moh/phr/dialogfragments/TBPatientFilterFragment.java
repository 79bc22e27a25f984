/*
 * Bottom-sheet filter form for a patient list. The user types patient and civil IDs, picks a
 * status from a spinner and picks a date range from a Material range picker. Tapping search copies
 * all of it into a FilterInput, hands that to the parent fragment's FilterListener, then closes
 * the sheet. onAttach must run first because it resolves the host and the listener; onCreateView
 * then creates the binding and the FilterInput that the handlers write into. Picked dates are kept
 * in fromDate and toDate as well as in FilterInput, and the search step applies them again.
 */
package om.gov.moh.phr.dialogfragments;

import resources.StringRes;
import resources.StyleRes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import binding.FragmentTbPatientFilterBinding;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointForward;
import com.google.android.material.datepicker.MaterialDatePicker;

import design.DesignIds;

import app.interfaces.FilterListener;
import interfaces.FragmentNavigator;
import interfaces.NavigationHost;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import om.gov.moh.phr.apimodels.FilterInput;

public class TBPatientFilterFragment extends BottomSheetDialogFragment
{
    private Context context;

    private FragmentNavigator dialogHost;
    private NavigationHost host;
    private FragmentTbPatientFilterBinding binding;
    private FilterInput filterInput;
    private FilterListener filterListener;
    /**
     * Epoch milliseconds of the picked range ends. Both stay 0 until a range is picked, and
     * applyFilter sends whatever they hold, so a search without picking sends 0 for both.
     */
    private long fromDate;
    private long toDate;

    /**
     * Builds the filter from the current form. The IDs are trimmed, so " 123 " becomes "123" and a
     * blank field becomes an empty string. The listener is called before dismiss(), so the parent
     * gets the filter while this sheet is still attached.
     */
    private void applyFilter()
    {
        filterInput.setPatientId(binding.patientIdInput.getText().toString().trim());
        filterInput.setCivilId(binding.civilIdInput.getText().toString().trim());

        // Status is decided here from the spinner position and overwrites whatever the spinner
        // listener stored. Position 1 gives "R"; every other position gives an empty string.
        if (binding.statusSpinner.getSelectedItemPosition() == 1)
        {
            filterInput.setStatus("R");
        }
        else
        {
            filterInput.setStatus("");
        }

        filterInput.setNoteDateFrom(fromDate);
        filterInput.setNoteDateTo(toDate);

        // The notification ID goes out as 0 on every search.
        filterInput.setNotificationId(0);

        filterListener.onFilterApplied(filterInput);
        dismiss();
    }

    /**
     * Runs once the dialog is shown, when the sheet's container view can be found. The cast holds
     * because BottomSheetDialogFragment creates a BottomSheetDialog.
     */
    private void onDialogShow(DialogInterface dialog)
    {
        setupBottomSheet((BottomSheetDialog) dialog);
    }

    /**
     * Sizes the sheet to 80% of the screen height and opens it fully. For a 2000 px screen,
     * (int)(2000 * .8) gives 1600 px. Turning hideable off means a downward drag cannot close it.
     */
    private void setupBottomSheet(BottomSheetDialog dialog)
    {
        FrameLayout bottomSheet = dialog.findViewById(DesignIds.designBottomSheet);

        // If the container is not found, the sheet keeps its default size and state.
        if (bottomSheet != null)
        {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            int windowHeight = AppUtils.getScreenHeight(requireContext());

            if (layoutParams != null)
            {
                layoutParams.height = (int) (windowHeight * .8);
            }

            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setHideable(false);
        }
    }

    private void onDateFieldClick(View view)
    {
        showDatePicker();
    }

    private void onSearchClick(View view)
    {
        applyFilter();
    }

    /**
     * Receives the range picker's selection, a Pair holding start and end in epoch milliseconds.
     * The label reads "dd/MM/yyyy - dd/MM/yyyy", formatted in the device's default time zone and
     * locale.
     */
    private void onDatesPicked(Object selection)
    {
        Pair range = (Pair) selection;

        fromDate = (long) range.first;
        toDate = (long) range.second;

        Date startDate = new Date(fromDate);
        Date endDate = new Date(toDate);

        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        String startDateValue = formatter.format(startDate);
        String endDateValue = formatter.format(endDate);

        binding.dateRangeText.setText(startDateValue + " - " + endDateValue);

        // FilterInput is updated now, but applyFilter sets the same values again from the fields.
        filterInput.setNoteDateFrom(fromDate);
        filterInput.setNoteDateTo(toDate);
    }

    public static TBPatientFilterFragment newInstance(String param1, String param2)
    {
        TBPatientFilterFragment fragment = new TBPatientFilterFragment();
        Bundle args = new Bundle();
        // Only param2 goes into the arguments, under the key "PARAM2".
        args.putSerializable("PARAM2", param2);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called from onCreateView after the binding and FilterInput exist, because these listeners
     * write into both.
     */
    private void bindListeners()
    {
        binding.statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // This listener stores "R" only for position 2. applyFilter recomputes the status
                // from the position on search, so this value lasts only until then.
                if(position == 2)
                {
                    filterInput.setStatus("R");
                }
                else
                {
                    filterInput.setStatus("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        binding.dateField.setOnClickListener(view -> onDateFieldClick(view));

        binding.searchButton.setOnClickListener(view -> onSearchClick(view));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Empties whatever the superclass wrote into the bundle, including any dialog state, so a
        // recreated sheet starts without it.
        savedInstanceState.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sizing waits for the show listener because the sheet container can only be found after
        // the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        dialog.setOnShowListener(dialogInterface -> onDialogShow(dialogInterface));

        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;

        // The attaching context must implement both FragmentNavigator and NavigationHost, or these
        // casts throw ClassCastException. The app navigation is hidden on every attach.
        dialogHost = (FragmentNavigator)this.context;
        host = (NavigationHost)this.context;

        host.setNavigationVisibility(View.GONE);

        // The list that shows this sheet (with its child fragment manager) is its parent fragment,
        // and must implement FilterListener, or attaching throws ClassCastException.
        filterListener = (FilterListener) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same animation is set in onCreateDialog. This branch takes effect only if a dialog
        // already exists when onCreate runs.
        if(getDialog() != null)
        {
            getDialog().getWindow().getAttributes().windowAnimations = StyleRes.dialogAnimation;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentTbPatientFilterBinding.inflate(inflater, container, false);

        // A new FilterInput is made each time the view is created, so values from an earlier view
        // are not carried over.
        filterInput = new FilterInput();

        bindListeners();
        // The picker is shown on the activity's fragment manager, so it can outlive this sheet. If
        // a picker with the same tag is found after recreation, the listener is added again so the
        // selection reaches this instance.
        Fragment restoredPicker = requireActivity().getSupportFragmentManager().findFragmentByTag("TBPatientFilterDatePicker");
        if (restoredPicker instanceof MaterialDatePicker)
        {
            ((MaterialDatePicker<?>) restoredPicker).addOnPositiveButtonClickListener(selection -> onDatesPicked(selection));
        }

        return binding.getRoot();
    }

    void showDatePicker()
    {
        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

        // Only today and later dates can be selected.
        constraintsBuilder.setValidator(DateValidatorPointForward.now());

        MaterialDatePicker picker = MaterialDatePicker.Builder
                .dateRangePicker()
                .setTitleText(StringRes.datePickerTitle)
                .setTheme(StyleRes.datePickerTheme)
                .setCalendarConstraints(constraintsBuilder.build())
                .build();

        // The tag matches the lookup in onCreateView.
        picker.show(requireActivity().getSupportFragmentManager(), "TBPatientFilterDatePicker");

        picker.addOnPositiveButtonClickListener(selection ->
        {
            onDatesPicked(selection);
        });
    }
}
