package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for ML Kit's selfie Segmenter (selfie segmentation and its model are not served by
 * any registry here). Without the model it separates the person from a plain background by
 * colour: the background's colour is the mean of the picture's border, and a pixel's confidence
 * of being the person grows with its colour distance from it (full from a distance of 96 on the
 * 0-255 scale of each channel).
 */
public class Segmenter {
    private static final float FULL_DISTANCE = 96f;

    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1) {
                    int p = pixels[y * width + x];
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
        }
        float br = (float) r / n, bg = (float) g / n, bb = (float) b / n;
        ByteBuffer mask = ByteBuffer.allocateDirect(pixels.length * 4).order(ByteOrder.nativeOrder());
        for (int p : pixels) {
            float dr = Color.red(p) - br, dg = Color.green(p) - bg, db = Color.blue(p) - bb;
            float distance = (float) Math.sqrt((dr * dr + dg * dg + db * db) / 3);
            mask.putFloat(Math.min(1f, distance / FULL_DISTANCE));
        }
        mask.rewind();
        return Tasks.forResult(new SegmentationMask(mask, width, height));
    }

    public void close() {
    }
}
