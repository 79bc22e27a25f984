/*
 * Binds a form layout containing a submit button, a loading indicator, a content container, a
 * dropdown and two text views. inflate builds it from AppLayoutIds.loadingForm and passes it to
 * bind. bind searches for each child in a fixed order and builds the object only when all six are
 * found. If one is missing, bind throws a NullPointerException naming the first one it could not
 * find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.wang.avi.AVLoadingIndicatorView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding formulára so spinnerom a loading indikátorom.
 */
public final class LoadingFormBinding {
    /* koreňový kontajner */
    private final ConstraintLayout root;
    /* tlačidlo odoslania */
    public final MaterialButton submitButton;
    /* indikátor načítania */
    public final AVLoadingIndicatorView loadingIndicator;
    /* kontajner obsahu */
    public final LinearLayout contentLayout;
    /* rozbaľovací zoznam */
    public final Spinner dropdown;
    /* titulok formulára */
    public final TextView titleText;
    /* text správy */
    public final TextView messageText;

    /**
     * Reached only from bind after every lookup succeeded, so none of the stored views is null.
     * The references are final and stay fixed for the binding's lifetime.
     */
    private LoadingFormBinding(
            ConstraintLayout root,
            MaterialButton submitButton,
            AVLoadingIndicatorView loadingIndicator,
            LinearLayout contentLayout,
            Spinner dropdown,
            TextView titleText,
            TextView messageText) {
        this.root = root;
        this.submitButton = submitButton;
        this.loadingIndicator = loadingIndicator;
        this.contentLayout = contentLayout;
        this.dropdown = dropdown;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    /* napojí formulárový layout */
    public static LoadingFormBinding bind(View root) {
        // Lookups are nested so the first null stops the search. id is reassigned before each one
        // and therefore always names the view that was being sought when the chain broke.
        int id = AppResourceIds.submitButton;
        MaterialButton submitButton = ViewBindings.findChildViewById(root, id);
        if (submitButton != null) {
            id = AppResourceIds.loadingIndicator;
            // This throws ClassCastException if the layout declares another view type under this
            // id.
            AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(root, id);
            if (loadingIndicator != null) {
                id = AppResourceIds.contentLayout;
                LinearLayout contentLayout = ViewBindings.findChildViewById(root, id);
                if (contentLayout != null) {
                    id = AppResourceIds.dropdown;
                    Spinner dropdown = ViewBindings.findChildViewById(root, id);
                    if (dropdown != null) {
                        id = AppResourceIds.titleText;
                        TextView titleText = ViewBindings.findChildViewById(root, id);
                        if (titleText != null) {
                            id = AppResourceIds.messageText;
                            TextView messageText = ViewBindings.findChildViewById(root, id);
                            if (messageText != null) {
                                return new LoadingFormBinding(
                                        (ConstraintLayout) root,
                                        submitButton,
                                        loadingIndicator,
                                        contentLayout,
                                        dropdown,
                                        titleText,
                                        messageText);
                            }
                        }
                    }
                }
            }
        }
        // For example, if the button, indicator and content layout are found but the dropdown is
        // not, id is AppResourceIds.dropdown. Its resource name then ends up in the exception
        // message, and the two text lookups never run.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /* vytvorí layout a napojí ho */
    public static LoadingFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and then added manually when requested, so
        // parent contributes layout params and bind still gets the inflated root. parent must be
        // non-null if attachToParent is true.
        View view = inflater.inflate(AppLayoutIds.loadingForm, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /* vráti koreňový pohľad */
    public ConstraintLayout getRoot() {
        return root;
    }
}
