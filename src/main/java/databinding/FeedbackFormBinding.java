/*
 * Wraps the feedback form's views in fields and groups the header buttons and the loading
 * indicator into nested holders. inflate creates the layout without attaching it and adds it to
 * the parent only on request. The constructor then resolves every required child through find,
 * which throws and names the first missing id. ProgressView gives callers only prepare, show and
 * hide on the indicator; prepare hides it to set the starting state.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import om.gov.moh.phr.R;

/** View binding of the TB feedback form's layout (feedback_form). */
public final class FeedbackFormBinding {
    private final LinearLayout root;
    public final Header header;
    public final ProgressView progressView;
    public final LinearLayout firstSection;
    public final LinearLayout typeFLayout;
    public final LinearLayout typeSLayout;
    public final LinearLayout secondSection;
    public final LinearLayout typeELayout;
    public final RadioGroup otherTypeGroup;
    public final EditText remarksInput;
    public final Button submitButton;

    /** The form's header: back, title action and close. */
    public static final class Header {
        public final View actionView;
        public final ImageButton backButton;
        public final ImageButton closeButton;

        private Header(View actionView, ImageButton backButton, ImageButton closeButton) {
            this.actionView = actionView;
            this.backButton = backButton;
            this.closeButton = closeButton;
        }
    }

    /** The loading indicator over the form: hidden when prepared, shown while a request runs. */
    public static final class ProgressView {
        /**
         * Private, so callers reach the indicator only through prepare, show and hide.
         */
        private final AVLoadingIndicatorView indicator;

        private ProgressView(AVLoadingIndicatorView indicator) {
            this.indicator = indicator;
        }

        /**
         * Has the same effect as hide; call it when the form is set up so the indicator starts
         * hidden.
         */
        public void prepare() {
            indicator.hide();
        }

        public void show() {
            indicator.show();
        }

        public void hide() {
            indicator.hide();
        }
    }

    private FeedbackFormBinding(LinearLayout root) {
        this.root = root;
        // The header's three views are looked up in argument order, and the first missing one
        // throws before the Header is built.
        header = new Header(find(root, R.id.action_view), find(root, R.id.back_button), find(root, R.id.close_button));
        // The view with id progress_view must be an AVLoadingIndicatorView, the type that find
        // infers here from ProgressView's constructor.
        progressView = new ProgressView(find(root, R.id.progress_view));
        firstSection = find(root, R.id.first_section);
        typeFLayout = find(root, R.id.type_f_layout);
        typeSLayout = find(root, R.id.type_s_layout);
        secondSection = find(root, R.id.second_section);
        typeELayout = find(root, R.id.type_e_layout);
        otherTypeGroup = find(root, R.id.other_type_group);
        remarksInput = find(root, R.id.remarks_input);
        submitButton = find(root, R.id.submit_button);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FeedbackFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false returns the layout root rather than the parent, which
        // the LinearLayout cast below relies on.
        View root = inflater.inflate(R.layout.feedback_form, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true.
            parent.addView(root);
        }
        return new FeedbackFormBinding((LinearLayout) root);
    }

    private static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName gives the package:id/entry form, for example the submit_button
            // entry, so a layout mismatch is easy to trace.
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
        }
        return view;
    }
}
