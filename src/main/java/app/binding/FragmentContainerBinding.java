/*
 * Binds an already inflated layout whose ConstraintLayout root holds a FragmentContainerView. No
 * inflate method is provided, so callers must supply the root view themselves.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding layoutu s kontajnerom fragmentu.
 */
public final class FragmentContainerBinding {
    /* koreňový kontajner */
    private final ConstraintLayout root;
    /* kontajner fragmentu */
    public final FragmentContainerView fragmentContainer;

    private FragmentContainerBinding(ConstraintLayout root, FragmentContainerView fragmentContainer) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
    }

    /* napojí layout */
    public static FragmentContainerBinding bind(View root) {
        // With one required child, the missing case is tested directly. If the container is
        // absent, the exception names its resource. The root is cast to ConstraintLayout only
        // after the container is found.
        int id = AppResourceIds.fragmentContainer;
        FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(root, id);
        if (fragmentContainer == null) {
            String missingId = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new FragmentContainerBinding((ConstraintLayout) root, fragmentContainer);
    }
}
