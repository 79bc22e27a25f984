package app.binding;

import static app.binding.TbPatientListBinding.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;

/**
 * Binding of one row of a single-choice list of regions or institutes (layout institute_item):
 * the region's or the institute's name and the mark of the chosen row.
 */
public final class InstituteItemBinding {
    private final LinearLayout root;

    public final TextView nameText;

    public final TextView instituteName;

    public final ImageView selectedIcon;

    private InstituteItemBinding(LinearLayout root) {
        this.root = root;
        nameText = find(root, AppResourceIds.nameText);
        instituteName = find(root, AppResourceIds.instituteName);
        selectedIcon = find(root, AppResourceIds.selectedIcon);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static InstituteItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(AppLayoutIds.instituteItem, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return new InstituteItemBinding((LinearLayout) view);
    }
}
