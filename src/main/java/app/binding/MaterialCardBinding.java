/*
 * Binds a list item whose root is a CardView containing an action button and four text views.
 * inflate builds the item from AppLayoutIds.materialCard and passes it to bind. bind looks up the
 * five children in order and returns a populated instance only when every one exists. Otherwise it
 * throws for the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding položky v CardView s tlačidlom a textami.
 */
public final class MaterialCardBinding {
    /* koreňový CardView */
    private final CardView root;
    /* tlačidlo akcie */
    public final MaterialButton actionButton;
    /* text titulku */
    public final TextView titleText;
    /* text podtitulku */
    public final TextView subtitleText;
    /* text detailu */
    public final TextView detailText;
    /* text päty */
    public final TextView footerText;

    private MaterialCardBinding(
            CardView root,
            MaterialButton actionButton,
            TextView titleText,
            TextView subtitleText,
            TextView detailText,
            TextView footerText) {
        this.root = root;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailText = detailText;
        this.footerText = footerText;
    }

    /* napojí layout položky */
    public static MaterialCardBinding bind(View root) {
        // The button is checked first, then the title, subtitle, detail and footer texts. Each
        // step writes its id into id, so a missing detail text produces a message naming
        // AppResourceIds.cardDetailText, and the footer lookup is skipped.
        int id = AppResourceIds.cardActionButton;
        MaterialButton actionButton = ViewBindings.findChildViewById(root, id);
        if (actionButton != null) {
            id = AppResourceIds.cardTitleText;
            TextView titleText = ViewBindings.findChildViewById(root, id);
            if (titleText != null) {
                id = AppResourceIds.cardSubtitleText;
                TextView subtitleText = ViewBindings.findChildViewById(root, id);
                if (subtitleText != null) {
                    id = AppResourceIds.cardDetailText;
                    TextView detailText = ViewBindings.findChildViewById(root, id);
                    if (detailText != null) {
                        id = AppResourceIds.cardFooterText;
                        TextView footerText = ViewBindings.findChildViewById(root, id);
                        if (footerText != null) {
                            // Unlike most bindings here, the root is cast to CardView. An item
                            // layout whose root is another type throws ClassCastException once all
                            // children are found.
                            return new MaterialCardBinding(
                                    (CardView) root,
                                    actionButton,
                                    titleText,
                                    subtitleText,
                                    detailText,
                                    footerText);
                        }
                    }
                }
            }
        }
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /* vytvorí layout a napojí ho */
    public static MaterialCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and then added to parent only when attachToParent is true.
        // This keeps parent's layout params while bind receives the card itself, and it requires a
        // non-null parent in that case.
        View view = inflater.inflate(AppLayoutIds.materialCard, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /* vráti koreňový pohľad */
    public CardView getRoot() {
        return root;
    }
}
