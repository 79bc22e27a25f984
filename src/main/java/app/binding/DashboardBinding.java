/*
 * Binds the dashboard layout and holds a typed reference to each of its children. inflate builds
 * the tree from AppLayoutIds.dashboard and passes it to bind. bind walks a fixed sequence of
 * fourteen id lookups: two cards, an image, three linear layouts, two recycler lists, a list
 * header, a swipe-refresh layout and four text labels. The header container is wrapped in its own
 * ListHeaderBinding. Only when every view is found does bind construct the object. Otherwise it
 * throws a NullPointerException naming the first view it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.AppLayoutIds;
import app.resources.AppResourceIds;
import androidx.viewbinding.ViewBindings;

/**
 * Binding layoutu s kartami, zoznamami a obnovovacím layoutom.
 */
public final class DashboardBinding {
    /* koreňový kontajner */
    private final ConstraintLayout root;
    /* vrchná karta */
    public final CardView topCard;
    /* spodná karta */
    public final CardView bottomCard;
    /* obrázok */
    public final ImageView avatarImage;
    /* prvý panel */
    public final LinearLayout firstLayout;
    /* druhý panel */
    public final LinearLayout secondLayout;
    /* tretí panel */
    public final LinearLayout thirdLayout;
    /* hlavný zoznam */
    public final RecyclerView mainList;
    /* druhý zoznam */
    public final RecyclerView secondList;
    /* hlavička zoznamu */
    public final ListHeaderBinding header;
    /* obnovovací layout */
    public final SwipeRefreshLayout refreshLayout;
    /* prvý popisok */
    public final TextView labelOne;
    /* druhý popisok */
    public final TextView labelTwo;
    /* tretí popisok */
    public final TextView labelThree;
    /* štvrtý popisok */
    public final TextView labelFour;

    /**
     * bind is the only caller and reaches this call only after every lookup returned non-null.
     * Each field of a constructed binding therefore refers to a real view, and the fields are
     * final, so the references never change afterwards.
     */
    private DashboardBinding(
            ConstraintLayout root,
            CardView topCard,
            CardView bottomCard,
            ImageView avatarImage,
            LinearLayout firstLayout,
            LinearLayout secondLayout,
            LinearLayout thirdLayout,
            RecyclerView mainList,
            RecyclerView secondList,
            ListHeaderBinding header,
            SwipeRefreshLayout refreshLayout,
            TextView labelOne,
            TextView labelTwo,
            TextView labelThree,
            TextView labelFour) {
        this.root = root;
        this.topCard = topCard;
        this.bottomCard = bottomCard;
        this.avatarImage = avatarImage;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.mainList = mainList;
        this.secondList = secondList;
        this.header = header;
        this.refreshLayout = refreshLayout;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }

    /* napojí layout */
    public static DashboardBinding bind(View root) {
        // Lookups are nested, each inside the previous non-null check, so the first missing view
        // ends the search and later ids are never queried. id is reassigned before each search so
        // that it always names the view currently being looked for.
        int id = AppResourceIds.topCard;
        // findChildViewById returns null when no matching view is found under root. That null is
        // what routes control past the nested blocks to the exception at the end.
        CardView topCard = ViewBindings.findChildViewById(root, id);
        if (topCard != null) {
            id = AppResourceIds.bottomCard;
            CardView bottomCard = ViewBindings.findChildViewById(root, id);
            if (bottomCard != null) {
                id = AppResourceIds.avatarImage;
                ImageView avatarImage = ViewBindings.findChildViewById(root, id);
                if (avatarImage != null) {
                    id = AppResourceIds.firstLayout;
                    LinearLayout firstLayout = ViewBindings.findChildViewById(root, id);
                    if (firstLayout != null) {
                        id = AppResourceIds.secondLayout;
                        LinearLayout secondLayout = ViewBindings.findChildViewById(root, id);
                        if (secondLayout != null) {
                            id = AppResourceIds.thirdLayout;
                            LinearLayout thirdLayout = ViewBindings.findChildViewById(root, id);
                            if (thirdLayout != null) {
                                id = AppResourceIds.mainList;
                                RecyclerView mainList = ViewBindings.findChildViewById(root, id);
                                if (mainList != null) {
                                    id = AppResourceIds.secondList;
                                    RecyclerView secondList = ViewBindings.findChildViewById(root, id);
                                    if (secondList != null) {
                                        id = AppResourceIds.listHeader;
                                        // The header is located as a plain View and then handed to
                                        // ListHeaderBinding.bind. That nested binding is therefore
                                        // built before refreshLayout and the labels are checked,
                                        // even if one of them turns out to be missing.
                                        View headerView = ViewBindings.findChildViewById(root, id);
                                        if (headerView != null) {
                                            ListHeaderBinding header = ListHeaderBinding.bind(headerView);
                                            id = AppResourceIds.refreshLayout;
                                            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(root, id);
                                            if (refreshLayout != null) {
                                                id = AppResourceIds.labelOne;
                                                TextView labelOne = ViewBindings.findChildViewById(root, id);
                                                if (labelOne != null) {
                                                    id = AppResourceIds.labelTwo;
                                                    TextView labelTwo = ViewBindings.findChildViewById(root, id);
                                                    if (labelTwo != null) {
                                                        id = AppResourceIds.labelThree;
                                                        TextView labelThree = ViewBindings.findChildViewById(root, id);
                                                        if (labelThree != null) {
                                                            // labelFour is looked up under
                                                            // AppResourceIds.titleText. Changing or removing
                                                            // that id in the dashboard layout makes bind fail at
                                                            // this step.
                                                            id = AppResourceIds.titleText;
                                                            TextView labelFour = ViewBindings.findChildViewById(root, id);
                                                            if (labelFour != null) {
                                                                // The root cast to ConstraintLayout happens only
                                                                // after all fourteen children are found. A root of
                                                                // another type therefore throws ClassCastException
                                                                // here, not earlier.
                                                                return new DashboardBinding(
                                                                        (ConstraintLayout) root,
                                                                        topCard,
                                                                        bottomCard,
                                                                        avatarImage,
                                                                        firstLayout,
                                                                        secondLayout,
                                                                        thirdLayout,
                                                                        mainList,
                                                                        secondList,
                                                                        header,
                                                                        refreshLayout,
                                                                        labelOne,
                                                                        labelTwo,
                                                                        labelThree,
                                                                        labelFour);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the view that was missing. For example, if both cards, the image and the three
        // layouts are found but the main list is not, id is AppResourceIds.mainList, and its
        // resource name appears in the exception message.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /* vytvorí layout a napojí ho */
    public static DashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding the view afterwards lets parent supply layout
        // params while bind still receives the inflated root. parent must be non-null when
        // attachToParent is true, since addView is called on it.
        View view = inflater.inflate(AppLayoutIds.dashboard, parent, false);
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
