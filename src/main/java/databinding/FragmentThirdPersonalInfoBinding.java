/*
 * Inflates the fragment_third_personal_info layout and wraps its root together with its two
 * required LinearLayout children. inflate builds the view tree and hands it to bind. bind looks up
 * btn_dependents, then btn_linked_institutes, and stops with a NullPointerException naming the
 * first id it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import om.gov.moh.phr.R;

/** View binding of the third personal-info page (fragment_third_personal_info): its two links. */
public final class FragmentThirdPersonalInfoBinding {
    private final LinearLayout root;
    public final LinearLayout btnDependents;
    public final LinearLayout btnLinkedInstitutes;

    private FragmentThirdPersonalInfoBinding(LinearLayout root, LinearLayout btnDependents, LinearLayout btnLinkedInstitutes) {
        this.root = root;
        this.btnDependents = btnDependents;
        this.btnLinkedInstitutes = btnLinkedInstitutes;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentThirdPersonalInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached, so the returned view is the layout's own root rather
        // than the parent. It is added by hand only when attachToParent is true, and parent must
        // then be non-null.
        View view = inflater.inflate(R.layout.fragment_third_personal_info, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static FragmentThirdPersonalInfoBinding bind(View root) {
        // id is reassigned before each lookup so that the exception names the lookup that failed.
        // For example, if btn_dependents is found but btn_linked_institutes is not, id still holds
        // btn_linked_institutes at the throw.
        int id = R.id.btn_dependents;
        LinearLayout btnDependents = ViewBindings.findChildViewById(root, id);
        if (btnDependents != null) {
            id = R.id.btn_linked_institutes;
            LinearLayout btnLinkedInstitutes = ViewBindings.findChildViewById(root, id);
            if (btnLinkedInstitutes != null) {
                // The cast assumes the layout's root is a LinearLayout; any other root type fails
                // here with a ClassCastException.
                return new FragmentThirdPersonalInfoBinding((LinearLayout) root, btnDependents, btnLinkedInstitutes);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
