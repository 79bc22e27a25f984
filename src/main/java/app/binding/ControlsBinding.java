/*
 * Binds the call's control layout: bind looks up the four required buttons under a LinearLayout
 * root and keeps them, with the root, in fields. The lookups run in a fixed order, and id always
 * holds the one being looked up, so the first missing view's resource name goes into the
 * NullPointerException.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import app.resources.AppResourceIds;

/**
 * Binding of the call's control panel: end, microphone, video and camera buttons.
 */
public final class ControlsBinding {
    private final LinearLayout root;

    public final ImageButton endButton;

    public final ImageButton micButton;

    public final ImageButton videoButton;

    public final ImageButton switchCameraButton;

    private ControlsBinding(
            LinearLayout root,
            ImageButton endButton,
            ImageButton micButton,
            ImageButton videoButton,
            ImageButton switchCameraButton) {
        this.root = root;
        this.endButton = endButton;
        this.micButton = micButton;
        this.videoButton = videoButton;
        this.switchCameraButton = switchCameraButton;
    }

    /**
     * The bound layout's root, for a caller to show or attach.
     */
    public LinearLayout getRoot() {
        return root;
    }

    public static ControlsBinding bind(View rootView) {
        // id is reassigned before each lookup so the failure path below knows which view was
        // missing.
        int id = AppResourceIds.endButton;
        ImageButton endButton = ViewBindings.findChildViewById(rootView, id);
        if (endButton != null) {
            id = AppResourceIds.micButton;
            ImageButton micButton = ViewBindings.findChildViewById(rootView, id);
            if (micButton != null) {
                id = AppResourceIds.videoButton;
                ImageButton videoButton = ViewBindings.findChildViewById(rootView, id);
                if (videoButton != null) {
                    id = AppResourceIds.switchCameraButton;
                    ImageButton switchCameraButton = ViewBindings.findChildViewById(rootView, id);
                    if (switchCameraButton != null) {
                        return new ControlsBinding(
                                (LinearLayout) rootView,
                                endButton,
                                micButton,
                                videoButton,
                                switchCameraButton);
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the id into
        // package:type/entry form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
