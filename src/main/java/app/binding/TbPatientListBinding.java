/*
 * Inflates the patient list layout and looks up its required views into final fields; an id absent
 * from the inflated tree stops construction with a NullPointerException naming it. The static find
 * helper is shared with other bindings in this package, such as InstituteItemBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;

/**
 * Binding of the TB patient list (layout tb_patient_list): a header with back, title and filter
 * buttons, and the pull-to-refresh list with its empty view.
 */
public final class TbPatientListBinding {
    private final LinearLayout root;

    public final Header header;

    public final SwipeRefreshLayout swipeRefresh;

    public final View contentLayout;

    public final RecyclerView recyclerView;

    public final TextView emptyView;

    private TbPatientListBinding(LinearLayout root) {
        this.root = root;
        // The header's buttons and title are searched only below the view with the header id, so
        // views with the same ids elsewhere in the layout are not picked up.
        header = new Header(find(root, AppResourceIds.header));
        swipeRefresh = find(root, AppResourceIds.swipeRefresh);
        contentLayout = find(root, AppResourceIds.contentLayout);
        recyclerView = find(root, AppResourceIds.recyclerView);
        emptyView = find(root, AppResourceIds.emptyView);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static TbPatientListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false so the root's layout params come from parent, then
        // added by hand. parent must be non-null when attachToParent is true.
        View view = inflater.inflate(AppLayoutIds.tbPatientList, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new TbPatientListBinding((LinearLayout) view);
    }

    /**
     * The list screen's header: back button, title and an action button (the filter).
     */
    public static final class Header {
        public final ImageButton backButton;

        public final TextView titleText;

        public final ImageButton actionButton;

        Header(View header) {
            backButton = find(header, AppResourceIds.backButton);
            titleText = find(header, AppResourceIds.titleText);
            actionButton = find(header, AppResourceIds.actionButton);
        }
    }

    /**
     * T is inferred from the assignment, so a view of another class fails with ClassCastException
     * at the caller rather than here.
     */
    static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
