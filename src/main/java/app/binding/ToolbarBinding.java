/*
 * Binds a toolbar view holding three image buttons and a title. There is no inflate method.
 * ListLoadingBinding.bind finds the toolbar inside its own layout and passes it here, so failures
 * in this method surface from that caller too.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding toolbara s tromi tlačidlami a titulkom.
 */
public final class ToolbarBinding {
    /* koreňový toolbar */
    private final Toolbar root;
    /* tlačidlo prvé */
    public final ImageButton buttonOne;
    /* tlačidlo druhé */
    public final ImageButton buttonTwo;
    /* tlačidlo tretie */
    public final ImageButton buttonThree;
    /* titulok v toolbari */
    public final TextView titleView;

    private ToolbarBinding(
            Toolbar root,
            ImageButton buttonOne,
            ImageButton buttonTwo,
            ImageButton buttonThree,
            TextView titleView) {
        this.root = root;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.buttonThree = buttonThree;
        this.titleView = titleView;
    }

    /* napojí toolbar layout */
    public static ToolbarBinding bind(View root) {
        // The three buttons are checked in order and the title last. id is reassigned before each
        // search, so if the second button is missing, the exception names
        // AppResourceIds.toolbarButtonTwo and the rest are skipped.
        int id = AppResourceIds.toolbarButtonOne;
        ImageButton buttonOne = ViewBindings.findChildViewById(root, id);
        if (buttonOne != null) {
            id = AppResourceIds.toolbarButtonTwo;
            ImageButton buttonTwo = ViewBindings.findChildViewById(root, id);
            if (buttonTwo != null) {
                id = AppResourceIds.toolbarButtonThree;
                ImageButton buttonThree = ViewBindings.findChildViewById(root, id);
                if (buttonThree != null) {
                    id = AppResourceIds.toolbarTitle;
                    TextView titleView = ViewBindings.findChildViewById(root, id);
                    if (titleView != null) {
                        // The root is cast to Toolbar only after all four children are found. A
                        // view of another type passed as root throws ClassCastException here.
                        return new ToolbarBinding(
                                (Toolbar) root,
                                buttonOne,
                                buttonTwo,
                                buttonThree,
                                titleView);
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
