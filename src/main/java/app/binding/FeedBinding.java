/*
 * Binds the feed screen layout to typed references: a card, three linear layouts, a recycler list,
 * a list header and a label. inflate creates the tree from AppLayoutIds.feed and passes it to
 * bind. bind searches for the children one at a time in a fixed order and wraps the header
 * container in a ListHeaderBinding. It returns a populated instance only when every view exists.
 * Otherwise it throws for the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding obrazovky so zoznamom, kartou a panelmi.
 */
public final class FeedBinding {
    /**
     * Available only through getRoot. bind casts the passed view to ConstraintLayout, so the feed
     * layout's root must be of that type.
     */
    private final ConstraintLayout root;

    public final CardView card;

    public final LinearLayout firstLayout;

    public final LinearLayout secondLayout;

    public final LinearLayout thirdLayout;

    public final RecyclerView list;

    public final ListHeaderBinding header;

    public final TextView label;

    private FeedBinding(
            ConstraintLayout root,
            CardView card,
            LinearLayout firstLayout,
            LinearLayout secondLayout,
            LinearLayout thirdLayout,
            RecyclerView list,
            ListHeaderBinding header,
            TextView label) {
        this.root = root;
        this.card = card;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.list = list;
        this.header = header;
        this.label = label;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The view is inflated detached and added manually, so parent provides layout params without
     * bind receiving the parent instead of the inflated root. A null parent with attachToParent
     * true fails at addView.
     */
    public static FeedBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(AppLayoutIds.feed, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Every step writes the next id into id before searching, so the exception always names the
     * first absent view. For example, if the card and all three layouts exist but the list does
     * not, the message names AppResourceIds.feedList and the header and label lookups are skipped.
     */
    public static FeedBinding bind(View rootView) {
        int id = AppResourceIds.card;
        CardView card = ViewBindings.findChildViewById(rootView, id);
        if (card != null) {
            // The field names differ from the ids used: firstLayout is read from
            // AppResourceIds.controlsLayout, secondLayout from AppResourceIds.secondaryLayout, and
            // label from AppResourceIds.titleText. Those ids decide which views land in these
            // fields.
            id = AppResourceIds.controlsLayout;
            LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstLayout != null) {
                id = AppResourceIds.secondaryLayout;
                LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
                if (secondLayout != null) {
                    id = AppResourceIds.thirdLayout;
                    LinearLayout thirdLayout = ViewBindings.findChildViewById(rootView, id);
                    if (thirdLayout != null) {
                        id = AppResourceIds.feedList;
                        RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                        if (list != null) {
                            id = AppResourceIds.listHeader;
                            View headerView = ViewBindings.findChildViewById(rootView, id);
                            if (headerView != null) {
                                // The header binding is built from its container before the label
                                // is checked, so it exists even when bind later throws for a
                                // missing label.
                                ListHeaderBinding header = ListHeaderBinding.bind(headerView);
                                id = AppResourceIds.titleText;
                                TextView label = ViewBindings.findChildViewById(rootView, id);
                                if (label != null) {
                                    return new FeedBinding(
                                            (ConstraintLayout) rootView,
                                            card,
                                            firstLayout,
                                            secondLayout,
                                            thirdLayout,
                                            list,
                                            header,
                                            label);
                                }
                            }
                        }
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
