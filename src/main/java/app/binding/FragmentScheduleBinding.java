/*
 * Inflates the TB schedule layout and looks up all its views once into public fields, including a
 * nested Header that holds the back button and title found inside the header view. Every lookup
 * goes through find, imported from TbPatientListBinding. The constructor fills the fields in
 * order, so the inflated root must be a LinearLayout holding each of these ids.
 */
package app.binding;

import static app.binding.TbPatientListBinding.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;

/**
 * Binding of the TB schedule screen (layout fragment_schedule): the patient, the date range and
 * time pickers, the save button, and the parts shown for an active schedule (feedback history and
 * cancel).
 */
public final class FragmentScheduleBinding {
    private final LinearLayout root;

    public final Header header;

    public final Button patientListButton;

    public final TextView nameText;

    public final TextView civilIdText;

    public final Button dateButton;

    public final TextView dateRangeText;

    public final Button timeButton;

    public final TextView timeText;

    public final Button actionButton;

    /**
     * A container view, not a widget; the screen shows or hides it as a whole.
     */
    public final View scheduleDetails;

    public final View scheduleActions;

    public final Button historyButton;

    public final View cancelContainer;

    public final Button cancelButton;

    public final AVLoadingIndicatorView loadingView;

    private FragmentScheduleBinding(LinearLayout root) {
        this.root = root;
        // The header's own children are searched within the header view, not from the root.
        header = new Header(find(root, AppResourceIds.header));
        patientListButton = find(root, AppResourceIds.patientListButton);
        nameText = find(root, AppResourceIds.nameText);
        civilIdText = find(root, AppResourceIds.civilIdText);
        dateButton = find(root, AppResourceIds.dateButton);
        dateRangeText = find(root, AppResourceIds.dateRangeText);
        timeButton = find(root, AppResourceIds.timeButton);
        timeText = find(root, AppResourceIds.timeText);
        actionButton = find(root, AppResourceIds.actionButton);
        scheduleDetails = find(root, AppResourceIds.scheduleDetails);
        scheduleActions = find(root, AppResourceIds.scheduleActions);
        historyButton = find(root, AppResourceIds.historyButton);
        cancelContainer = find(root, AppResourceIds.cancelContainer);
        cancelButton = find(root, AppResourceIds.cancelButton);
        loadingView = find(root, AppResourceIds.loadingView);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentScheduleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching and added by hand, so the returned view is always the layout
        // root, never parent.
        View view = inflater.inflate(AppLayoutIds.fragmentSchedule, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(view);
        }
        // The layout's root must be a LinearLayout; any other type fails this cast.
        return new FragmentScheduleBinding((LinearLayout) view);
    }

    /**
     * The screen's header: back button and title.
     */
    public static final class Header {
        /**
         * Looked up within the header view only.
         */
        public final ImageButton backButton;

        public final TextView title;

        Header(View header) {
            backButton = find(header, AppResourceIds.backButton);
            title = find(header, AppResourceIds.title);
        }
    }
}
