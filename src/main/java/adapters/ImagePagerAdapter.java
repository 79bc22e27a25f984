/*
 * Feeds a ViewPager with one ImageView per bitmap in the given list, each scaled to fit and
 * centred. The pager calls instantiateItem to build and attach a page and destroyItem to detach
 * it; the ImageView itself is the key object returned to the pager, so isViewFromObject is a plain
 * identity check.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** Pages of pictures: one full-size bitmap each (the donor cards to share). */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Held as given, not copied; getCount reads its current size on each call.
     */
    private final List<Bitmap> images;

    public ImagePagerAdapter(Context context, List<Bitmap> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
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
        page.setImageBitmap(images.get(position));
        // PagerAdapter leaves attaching to the adapter: the pager does not add the returned object
        // to the container itself.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
