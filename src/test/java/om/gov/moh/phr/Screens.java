package om.gov.moh.phr;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: what MainActivity shows, and a user's taps on the home's tiles. */
public final class Screens {
    private Screens() {
    }

    /** The screen on top of MainActivity's navigation host, once its view is made. */
    public static Fragment shown(FragmentActivity main) {
        Fragment[] top = new Fragment[1];
        Backend.waitUntil(() -> {
            List<Fragment> screens = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getFragments();
            top[0] = screens.isEmpty() ? null : screens.get(screens.size() - 1);
            return top[0] != null && top[0].getView() != null;
        });
        return top[0];
    }

    /** The home's tiles, shown with the button that switches from the sections to them. */
    public static RecyclerView tiles(FragmentActivity main) {
        View home = shown(main).getView();
        RecyclerView tiles = home.findViewById(R.id.main_menu_recycler);
        Backend.waitUntil(() -> tiles.getAdapter() != null && tiles.getAdapter().getItemCount() > 0);
        if (tiles.getVisibility() != View.VISIBLE) home.findViewById(R.id.toggle_fab).performClick();
        Backend.waitUntil(() -> tiles.getChildCount() > 0);
        return tiles;
    }

    /** Taps the tile at this position, scrolled into view. */
    public static void tap(RecyclerView tiles, int position) {
        tiles.scrollToPosition(position);
        Backend.waitUntil(() -> tiles.findViewHolderForAdapterPosition(position) != null);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the home's tile with this title (the seed's menuName). */
    public static void tapTile(FragmentActivity main, String title) {
        RecyclerView tiles = tiles(main);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            int position = i;
            tiles.scrollToPosition(position);
            Backend.waitUntil(() -> tiles.findViewHolderForAdapterPosition(position) != null);
            View tile = tiles.findViewHolderForAdapterPosition(position).itemView;
            if (title.equals(text(tile, R.id.menu_name))) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The texts of a view and its children, each followed by a space. */
    public static String allText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The text of the text view with this id. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows, a line each, once it holds and shows the given number of them. */
    public static String rows(View screen, int listId, int count) {
        RecyclerView list = screen.findViewById(listId);
        Backend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < count; i++) texts.append(allText(list.getChildAt(i))).append('\n');
        return texts.toString();
    }

    /** The next activity that this one starts, once it has asked for it. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
