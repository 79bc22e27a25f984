/*
 * Inflates one Hajj QR row and binds its single required ImageView, throwing a
 * NullPointerException that names the missing id when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;

import om.gov.moh.phr.R;

/** View binding of one Hajj QR row (hajj_qr_item). */
public final class HajjQrItemBinding {
    private final View root;
    public final ImageView qrImage;

    private HajjQrItemBinding(View root, ImageView qrImage) {
        this.root = root;
        this.qrImage = qrImage;
    }

    public View getRoot() {
        return root;
    }

    public static HajjQrItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent goes straight to inflate, so with true the returned root is parent itself
        // and qr_image is looked up among parent's children.
        View root = inflater.inflate(R.layout.hajj_qr_item, parent, attachToParent);
        ImageView qrImage = ViewBindings.findChildViewById(root, R.id.qr_image);
        if (qrImage == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(R.id.qr_image));
        }
        return new HajjQrItemBinding(root, qrImage);
    }
}
