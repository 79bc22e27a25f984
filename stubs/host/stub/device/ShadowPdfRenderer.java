package stub.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.rendering.RenderDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stands in for the device's PDF reading (Android's PdfRenderer, whose native PDF engine the
 * Robolectric host lacks): a shadow that opens the file behind the descriptor with PDFBox and
 * renders its pages into the caller's bitmap. Host support for the tests and the start,
 * registered in robolectric.properties; only the members the app calls.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private PDDocument document;
    private PDFRenderer renderer;
    private boolean pageOpen;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("File descriptor cannot be null!");
        }
        this.input = input;
        // the stream is not closed: the descriptor stays the caller's until close()
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        document = Loader.loadPDF(in.readAllBytes());
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (pageOpen) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        pageOpen = true;
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        // Android's PdfRenderer.close() throws IllegalStateException while a page is still open.
        // This stub doesn't check pageOpen, so it closes the document and descriptor even then.
        throwIfClosed();
        try {
            document.close();
            input.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        document = null;
    }

    private void throwIfClosed() {
        if (document == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    /** A page of the document; the page size is in points, as the device gives it. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer owner;
        private int index;
        private PDPage page;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.owner = Shadow.extract(renderer);
            this.index = index;
            this.page = owner.document.getPage(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return (int) (turned() ? page.getCropBox().getHeight() : page.getCropBox().getWidth());
        }

        @Implementation
        protected int getHeight() {
            return (int) (turned() ? page.getCropBox().getWidth() : page.getCropBox().getHeight());
        }

        private boolean turned() {
            return page.getRotation() % 180 != 0;
        }

        /**
         * Draws the page over the bitmap's pixels: into destClip (else the whole bitmap), by the
         * transform from page points to pixels, or else stretched to fill the clip.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            if (page == null) {
                throw new IllegalStateException("Already closed");
            }
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Unsupported pixel format");
            }
            // The device also throws IllegalArgumentException for a renderMode that isn't exactly
            // one of RENDER_MODE_FOR_DISPLAY and RENDER_MODE_FOR_PRINT, for a destClip outside the
            // bitmap, and for a non-affine transform. This stub checks none of these. Any mode but
            // print renders as view, a clip outside the bitmap is just cut to it, and a matrix's
            // perspective values are dropped, since only six of its nine are read.
            int width = destination.getWidth();
            int height = destination.getHeight();
            Rect clip = destClip != null ? destClip : new Rect(0, 0, width, height);
            AffineTransform toPixels = new AffineTransform();
            if (transform != null) {
                float[] m = new float[9];
                transform.getValues(m);
                toPixels.setTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
                        m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
            } else {
                toPixels.translate(clip.left, clip.top);
                toPixels.scale(clip.width() / (double) getWidth(), clip.height() / (double) getHeight());
            }
            BufferedImage layer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = layer.createGraphics();
            graphics.setBackground(new Color(0, 0, 0, 0));
            graphics.clipRect(clip.left, clip.top, clip.width(), clip.height());
            graphics.transform(toPixels);
            try {
                owner.renderer.renderPageToGraphics(index, graphics, 1, 1, renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT
                        ? RenderDestination.PRINT : RenderDestination.VIEW);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                graphics.dispose();
            }
            int[] pixels = new int[width * height];
            destination.getPixels(pixels, 0, width, 0, 0, width, height);
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            result.setRGB(0, 0, width, height, pixels, 0, width);
            Graphics2D over = result.createGraphics();
            over.drawImage(layer, 0, 0, null);
            over.dispose();
            result.getRGB(0, 0, width, height, pixels, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void close() {
            if (page == null) {
                throw new IllegalStateException("Already closed");
            }
            page = null;
            owner.pageOpen = false;
        }
    }
}
