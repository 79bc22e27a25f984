/*
 * Binds a screen made of a toolbar, a loading indicator and a recycler list. inflate builds it
 * from AppLayoutIds.listLoading and passes it to bind. bind first wraps the toolbar through
 * ToolbarBinding.bind, then finds the indicator and the list. The result is returned only when all
 * three are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding zoznamu s toolbarom a indikátorom načítania.
 */
public final class ListLoadingBinding {
    private final ConstraintLayout root;

    public final ToolbarBinding toolbarBinding;

    public final AVLoadingIndicatorView loadingIndicator;

    public final RecyclerView recyclerList;

    private ListLoadingBinding(
            ConstraintLayout root,
            ToolbarBinding toolbarBinding,
            AVLoadingIndicatorView loadingIndicator,
            RecyclerView recyclerList) {
        this.root = root;
        this.toolbarBinding = toolbarBinding;
        this.loadingIndicator = loadingIndicator;
        this.recyclerList = recyclerList;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    public static ListLoadingBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated detached and added afterwards when attachToParent is true. parent
        // therefore has to be non-null in that case.
        View view = inflater.inflate(AppLayoutIds.listLoading, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static ListLoadingBinding bind(View rootView) {
        int id = AppResourceIds.toolbar;
        // The toolbar is found as a plain View and given to ToolbarBinding.bind. That method casts
        // it to Toolbar and throws its own NullPointerException if a button or the title is
        // missing, so a broken toolbar fails before the indicator or list is searched.
        View toolbarView = ViewBindings.findChildViewById(rootView, id);
        if (toolbarView != null) {
            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
            id = AppResourceIds.loadingIndicator;
            AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator != null) {
                id = AppResourceIds.recyclerList;
                RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
                if (recyclerList != null) {
                    return new ListLoadingBinding(
                            (ConstraintLayout) rootView,
                            toolbarBinding,
                            loadingIndicator,
                            recyclerList);
                }
            }
        }
        // id holds the last id searched. For example, if the toolbar and indicator exist but the
        // list does not, the message names AppResourceIds.recyclerList.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
