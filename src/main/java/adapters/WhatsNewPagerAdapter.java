/*
 * Feeds a ViewPager with one ImageView per drawable resource id in the list, scaled to fit and
 * centred. Pages are built on demand in instantiateItem, attached to the container and returned as
 * their own key, so isViewFromObject compares by identity and destroyItem only detaches the view.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** The pages of a what's-new tour: one full-size picture each, given as drawable ids. */
public class WhatsNewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Integer> pages;

    public WhatsNewPagerAdapter(Context context, List<Integer> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each entry must be a drawable resource id; the picture is loaded anew every time the
        // page is built.
        page.setImageResource(pages.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Called for pages beyond the pager's offscreen limit; if the page comes back,
        // instantiateItem builds a fresh view.
        container.removeView((View) object);
    }
}
