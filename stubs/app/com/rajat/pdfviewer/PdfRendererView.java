/*
 * Unlike the library, which lays pages out lazily in a RecyclerView as they scroll into view,
 * initWithFile here draws every page at once on the calling thread and keeps all the bitmaps in
 * memory. A failure is only logged.
 */
package com.rajat.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the Pdf-Viewer library's view (the version the app uses is not served here): it
 * draws every page of a PDF file with Android's PdfRenderer, one under the other, in a scrolling
 * column. Only the members the app calls.
 */
public class PdfRendererView extends FrameLayout {
    private final LinearLayout pages;

    public PdfRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollView scroll = new ScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        addView(scroll);
    }

    public void initWithFile(File file, PdfQuality quality) {
        pages.removeAllViews();
        int width = Math.max(getResources().getDisplayMetrics().widthPixels, 1) * quality.ratio / 2;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(bitmap);
                    pages.addView(view);
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.w("PdfRendererView", "cannot show " + file, e);
        }
    }
}
