package app.binding;

import android.view.View;

/**
 * Binding of the call's overlay panel; no view inside it is read.
 */
public final class OverlayBinding {
    private final View root;

    private OverlayBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public static OverlayBinding bind(View rootView) {
        return new OverlayBinding(rootView);
    }
}
