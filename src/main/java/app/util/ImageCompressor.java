package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes a picture small enough to upload: decoded at no more than a given number of megapixels
 * (every other row and column dropped until it fits), then scaled to fit a box and written as
 * JPEG.
 */
public abstract class ImageCompressor {

    /**
     * The picture at uri as JPEG bytes at the given quality, no larger than maxWidth x maxHeight.
     * An unreadable picture gives an empty array.
     */
    public static byte[] compressToBytes(Context context, Uri uri, int maxMegapixels, int maxWidth, int maxHeight, int quality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e("ImageCompressor", "Cannot read " + uri, e);
            return new byte[0];
        }
        options.inSampleSize = sampleSize(options, maxMegapixels);
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e("ImageCompressor", "Cannot read " + uri, e);
            return new byte[0];
        }
        if (bitmap == null) {
            return new byte[0];
        }
        // fit the box, keeping the proportions
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** The picture file at path decoded at no more than maxMegapixels, or null if it can't be read. */
    public static Bitmap decodeScaled(int maxMegapixels, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, maxMegapixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The power of two to divide width and height by so that the picture fits maxMegapixels. */
    private static int sampleSize(BitmapFactory.Options bounds, int maxMegapixels) {
        long maxPixels = maxMegapixels * 1_000_000L;
        int sample = 1;
        while ((long) (bounds.outWidth / sample) * (bounds.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        return sample;
    }
}
