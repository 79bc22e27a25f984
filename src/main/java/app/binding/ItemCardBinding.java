/*
 * Binds a list item layout made of an image and two text views. inflate builds it from
 * AppLayoutIds.itemCard and passes it to bind. bind looks up the three children in order and
 * returns an instance only when all of them exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding položky s obrázkom a textami.
 */
public final class ItemCardBinding {
    /* koreňový kontajner */
    private final ConstraintLayout root;
    /* obrázok položky */
    public final ImageView image;
    /* text titulku */
    public final TextView titleText;
    /* text podtitulku */
    public final TextView subtitleText;

    private ItemCardBinding(
            ConstraintLayout root,
            ImageView image,
            TextView titleText,
            TextView subtitleText) {
        this.root = root;
        this.image = image;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /* napojí kartu položky */
    public static ItemCardBinding bind(View root) {
        // The image is searched first, then the title, then the subtitle. id is updated before
        // each search, so if the title is missing, the exception names
        // AppResourceIds.itemTitleText and the subtitle is never looked up.
        int id = AppResourceIds.itemImage;
        ImageView image = ViewBindings.findChildViewById(root, id);
        if (image != null) {
            id = AppResourceIds.itemTitleText;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText != null) {
                id = AppResourceIds.itemSubtitleText;
                TextView subtitleText = ViewBindings.findChildViewById(root, id);
                if (subtitleText != null) {
                    // The root is cast to ConstraintLayout here, after all three children are
                    // found, so a root of another type fails only at this point.
                    return new ItemCardBinding(
                            (ConstraintLayout) root,
                            image,
                            titleText,
                            subtitleText);
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /* vytvorí layout a napojí ho */
    public static ItemCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached, then added to parent only when attachToParent is true. parent must be
        // non-null in that case, and bind always receives the inflated item root.
        View view = inflater.inflate(AppLayoutIds.itemCard, parent, false);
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
