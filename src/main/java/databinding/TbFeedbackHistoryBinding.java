/*
 * Inflates the tb_feedback_history layout and resolves every required view in the constructor, so
 * a binding exists only once all lookups have succeeded. Each lookup goes through find, and the
 * first id that is absent ends construction with a NullPointerException carrying that resource
 * name. The header view is found first under the root. Its four buttons and title are then looked
 * up inside that header view by the nested Header class. inflate inflates the layout unattached,
 * adds it to the parent only on request, and passes the root to the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wang.avi.AVLoadingIndicatorView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;

/**
 * Binding of the TB feedback history sheet (layout tb_feedback_history): a header with close,
 * toggle and cancel-schedule buttons; collapsed, the timeline of all feedback; expanded, a
 * calendar marking the feedback days and the feedback of the chosen day.
 */
public final class TbFeedbackHistoryBinding {
    private final LinearLayout root;

    public final Header header;

    public final AVLoadingIndicatorView progress;

    public final TextView emptyView;

    public final View collapsedLayout;

    public final RecyclerView timelineList;

    public final View expandedLayout;

    public final MaterialCalendarView calendarView;

    public final RecyclerView dayFeedbackList;

    public final TextView dayEmptyView;

    private TbFeedbackHistoryBinding(LinearLayout root) {
        this.root = root;
        // Header searches only inside the header view, so its ids need to exist beneath that view,
        // not merely somewhere else in the sheet.
        header = new Header(find(root, AppResourceIds.header));
        progress = find(root, AppResourceIds.progress);
        emptyView = find(root, AppResourceIds.emptyView);
        collapsedLayout = find(root, AppResourceIds.collapsedLayout);
        timelineList = find(root, AppResourceIds.timelineList);
        expandedLayout = find(root, AppResourceIds.expandedLayout);
        calendarView = find(root, AppResourceIds.calendarView);
        dayFeedbackList = find(root, AppResourceIds.dayFeedbackList);
        dayEmptyView = find(root, AppResourceIds.dayEmptyView);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static TbFeedbackHistoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(AppLayoutIds.tbFeedbackHistory, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        // The root is cast to LinearLayout; a layout whose root is another type throws a
        // ClassCastException here.
        return new TbFeedbackHistoryBinding((LinearLayout) view);
    }

    /**
     * The sheet's header: title, close button, details toggle and the cancel-schedule button.
     */
    public static final class Header {
        public final TextView titleText;

        public final ImageButton closeButton;

        public final ImageButton toggleButton;

        public final ImageButton infoButton;

        /**
         * Package-private, so only the enclosing binding builds a Header, from the view it found
         * under the root id AppResourceIds.header.
         */
        Header(View header) {
            titleText = find(header, AppResourceIds.titleText);
            closeButton = find(header, AppResourceIds.closeButton);
            toggleButton = find(header, AppResourceIds.toggleButton);
            infoButton = find(header, AppResourceIds.infoButton);
        }
    }

    /**
     * T is inferred from the field being assigned. A view that exists but has another type passes
     * the null check and fails with a ClassCastException at the assignment instead.
     */
    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
