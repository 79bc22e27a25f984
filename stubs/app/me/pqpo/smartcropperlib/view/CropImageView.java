package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SmartCropper's crop view (the library is not served by any registry here; the real
 * one finds the document's edges with a native model and crops to them). There is no model, so
 * the crop area is the whole picture: the view shows the picture it is given, and a crop returns
 * that picture.
 */
public class CropImageView extends ImageView {

    private Bitmap picture;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the picture to crop; null clears the view. */
    public void setImageToCrop(Bitmap bitmap) {
        picture = bitmap;
        setImageBitmap(bitmap);
    }

    /** The cropped picture (here the whole of it), or null when none was given. */
    public Bitmap crop() {
        return picture;
    }
}
