/*
 * Binds the TB patient filter sheet's views once, when it is inflated, so the screen can read each
 * input through a named field. inflate builds the layout and may attach it to the parent. The
 * private constructor then looks up every required child and fails at once if one is absent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;

/**
 * Binding of the TB patient filter sheet (layout fragment_tb_patient_filter): patient id, civil
 * id, status, date range and the search button.
 */
public final class FragmentTbPatientFilterBinding {
    private final LinearLayout root;

    public final EditText patientIdInput;

    public final EditText civilIdInput;

    public final Spinner statusSpinner;

    public final View dateField;

    public final TextView dateRangeText;

    public final Button searchButton;

    /**
     * find throws on the first missing id, so a layout that lacks any of the six views never
     * yields a partly filled binding.
     */
    private FragmentTbPatientFilterBinding(LinearLayout root) {
        this.root = root;
        patientIdInput = find(root, AppResourceIds.patientIdInput);
        civilIdInput = find(root, AppResourceIds.civilIdInput);
        statusSpinner = find(root, AppResourceIds.statusSpinner);
        dateField = find(root, AppResourceIds.dateField);
        dateRangeText = find(root, AppResourceIds.dateRangeText);
        searchButton = find(root, AppResourceIds.searchButton);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentTbPatientFilterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout root itself rather than the
        // parent; any attaching is done by hand below.
        View view = inflater.inflate(AppLayoutIds.fragmentTbPatientFilter, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(view);
        }
        // The cast requires the layout's root element to be a LinearLayout.
        return new FragmentTbPatientFilterBinding((LinearLayout) view);
    }

    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // The message gives the resource name, not the number, so it shows which view is
            // missing.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
