/*
 * Looks up the main screen's drawer, navigation menu and app-bar views once, so the activity
 * reaches them through fields. bind checks the four required children in turn and builds the
 * nested AppBar from the toolbar and the close and search icons. drawerLayout and getRoot return
 * the same root view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import om.gov.moh.phr.R;

/** View binding of the main screen's layout (activity_main): the drawer, its menu and the app bar. */
public final class ActivityMainBinding {
    private final DrawerLayout root;
    public final AppBar appBar;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    /** The app bar included at the top of the main screen. */
    public static final class AppBar {
        public final Toolbar toolbar;
        public final ImageView ivClose;
        public final ImageView ivSearch;

        private AppBar(Toolbar toolbar, ImageView ivClose, ImageView ivSearch) {
            this.toolbar = toolbar;
            this.ivClose = ivClose;
            this.ivSearch = ivSearch;
        }
    }

    private ActivityMainBinding(DrawerLayout root, AppBar appBar, NavigationView navView) {
        this.root = root;
        this.appBar = appBar;
        // drawerLayout is not a child lookup but the root itself, so the root must be the
        // DrawerLayout.
        this.drawerLayout = root;
        this.navView = navView;
    }

    public DrawerLayout getRoot() {
        return root;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are ignored until the view is placed in a
        // container.
        return bind(inflater.inflate(R.layout.activity_main, null, false));
    }

    public static ActivityMainBinding bind(View root) {
        // id is set before each lookup, so a failure leaves it naming the missing view. The nested
        // checks stop at the first null.
        int id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(root, id);
        if (toolbar != null) {
            id = R.id.iv_close;
            ImageView ivClose = ViewBindings.findChildViewById(root, id);
            if (ivClose != null) {
                id = R.id.iv_search;
                ImageView ivSearch = ViewBindings.findChildViewById(root, id);
                if (ivSearch != null) {
                    id = R.id.nav_view;
                    NavigationView navView = ViewBindings.findChildViewById(root, id);
                    if (navView != null) {
                        // The cast requires the view passed to bind to be a DrawerLayout.
                        return new ActivityMainBinding((DrawerLayout) root, new AppBar(toolbar, ivClose, ivSearch), navView);
                    }
                }
            }
        }
        // This line is reached only when a lookup returned null; id still holds that lookup's id.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
