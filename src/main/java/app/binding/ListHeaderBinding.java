/*
 * Wraps an inflated header whose root is a LinearLayout, looking up its back button and title once
 * so that callers read them as fields. bind checks the two views in order and fails on the first
 * one that is missing.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.resources.AppResourceIds;

/**
 * Binding of a list screen's header: back button and title.
 */
public final class ListHeaderBinding {
    private final LinearLayout root;

    public final ImageButton backButton;

    public final TextView titleView;

    private ListHeaderBinding(LinearLayout root, ImageButton backButton, TextView titleView) {
        this.root = root;
        this.backButton = backButton;
        this.titleView = titleView;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static ListHeaderBinding bind(View rootView) {
        int id = AppResourceIds.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = AppResourceIds.titleView;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                return new ListHeaderBinding((LinearLayout) rootView, backButton, titleView);
            }
        }
        // Reached only when a lookup returned null. id still holds that lookup's id, so with the
        // back button present and the title absent, the message names titleView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
