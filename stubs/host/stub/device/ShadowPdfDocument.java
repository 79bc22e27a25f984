package stub.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Stands in for the device's PDF writing (Android's PdfDocument, whose native PDF engine the
 * Robolectric host lacks): a shadow whose pages hand out a canvas over a bitmap of the page's
 * size, one pixel a point; each finished page becomes that picture on a page of a PDFBox document,
 * which writeTo writes. Host support for the tests and the start, registered in
 * robolectric.properties; only the members the app calls.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final PDDocument document = new PDDocument();
    private boolean closed;
    private PdfDocument.Page currentPage;
    private Bitmap currentPicture;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentPicture = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentPicture);
        Rect content = pageInfo.getContentRect();
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        int width = currentPicture.getWidth();
        int height = currentPicture.getHeight();
        int[] pixels = new int[width * height];
        currentPicture.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        picture.setRGB(0, 0, width, height, pixels, 0, width);
        PDPage pdfPage = new PDPage(new PDRectangle(width, height));
        try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
            // Each page goes into the PDF as one lossless image at one pixel per point. Android's
            // PdfDocument instead records the canvas calls as PDF drawing, so text drawn there
            // stays text. Here, text in the written file can't be selected or extracted, and it
            // blurs when zoomed.
            content.drawImage(LosslessFactory.createFromImage(document, picture), 0, 0, width, height);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        document.addPage(pdfPage);
        ReflectionHelpers.callInstanceMethod(page, "finish");
        currentPage = null;
        currentPicture = null;
    }

    /** Writes the finished pages; like the device, it leaves the stream open. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        document.save(new FilterOutputStream(out) {
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                out.write(bytes, offset, length);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
    }

    @Implementation
    protected void close() {
        if (!closed) {
            closed = true;
            currentPage = null;
            try {
                document.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }
}
