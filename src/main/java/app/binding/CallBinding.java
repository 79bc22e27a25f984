/*
 * Wraps the call screen layout so callers get direct references to its views. inflate builds the
 * view tree from AppLayoutIds.call and passes it to bind. bind looks up the avatar image, the
 * controls and overlay panels, and the local and remote video renderers by id. It wraps the two
 * panels in ControlsBinding and OverlayBinding and stores everything in final fields. If a
 * required view is absent, bind stops at the first gap and throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.webrtc.SurfaceViewRenderer;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding layoutu s WebRTC renderermi a panelmi.
 */
public final class CallBinding {
    /**
     * Exposed only through getRoot. bind casts the given view to ConstraintLayout, so a root of
     * any other type fails with ClassCastException there.
     */
    private final ConstraintLayout root;

    public final ImageView avatarImage;

    public final ControlsBinding controlsPanel;

    public final OverlayBinding overlayPanel;

    public final SurfaceViewRenderer localVideo;

    public final SurfaceViewRenderer remoteVideo;

    private CallBinding(
            ConstraintLayout root,
            ImageView avatarImage,
            ControlsBinding controlsPanel,
            OverlayBinding overlayPanel,
            SurfaceViewRenderer localVideo,
            SurfaceViewRenderer remoteVideo) {
        this.root = root;
        this.avatarImage = avatarImage;
        this.controlsPanel = controlsPanel;
        this.overlayPanel = overlayPanel;
        this.localVideo = localVideo;
        this.remoteVideo = remoteVideo;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The layout is inflated with attach set to false and then added by hand, so parent still
     * supplies layout params and bind receives the inflated root itself. parent must not be null
     * when attachToParent is true, because addView is called on it.
     */
    public static CallBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(AppLayoutIds.call, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Each step overwrites id before searching, so when a lookup returns null, id holds exactly
     * the missing view's id. For example, if the overlay panel is absent, id is
     * AppResourceIds.overlayPanel when the exception is built, and the two renderer lookups never
     * run.
     */
    public static CallBinding bind(View rootView) {
        int id = AppResourceIds.callImage;
        ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
        if (avatarImage != null) {
            id = AppResourceIds.controlsLayout;
            View controlsView = ViewBindings.findChildViewById(rootView, id);
            if (controlsView != null) {
                // The controls binding is built as soon as its container is found, before the
                // overlay and renderers are checked. It is therefore created even when a later
                // lookup fails.
                ControlsBinding controlsPanel = ControlsBinding.bind(controlsView);
                id = AppResourceIds.overlayPanel;
                View overlayView = ViewBindings.findChildViewById(rootView, id);
                if (overlayView != null) {
                    OverlayBinding overlayPanel = OverlayBinding.bind(overlayView);
                    id = AppResourceIds.localVideo;
                    // Both renderers must be SurfaceViewRenderer instances, or the lookups throw
                    // ClassCastException.
                    SurfaceViewRenderer localVideo = ViewBindings.findChildViewById(rootView, id);
                    if (localVideo != null) {
                        id = AppResourceIds.remoteVideo;
                        SurfaceViewRenderer remoteVideo = ViewBindings.findChildViewById(rootView, id);
                        if (remoteVideo != null) {
                            return new CallBinding(
                                    (ConstraintLayout) rootView,
                                    avatarImage,
                                    controlsPanel,
                                    overlayPanel,
                                    localVideo,
                                    remoteVideo);
                        }
                    }
                }
            }
        }
        // Reached whenever any nested check fails. The resource name of the id left in id is
        // placed in the NullPointerException message so the failing view can be identified.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
