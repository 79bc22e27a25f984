package app.util;

import android.graphics.Bitmap;

/**
 * One picture in a list (a rendered PDF page in the upload sheet) and the view type it is shown
 * with.
 */
public class ImageItem {

    private final Bitmap bitmap;
    private final int viewType;

    public ImageItem(Bitmap bitmap, int viewType) {
        this.bitmap = bitmap;
        this.viewType = viewType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getViewType() {
        return viewType;
    }
}
