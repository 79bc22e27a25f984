package com.rajat.pdfviewer;

/**
 * Stand-in for the Pdf-Viewer library (the version the app uses is not served here): how finely
 * PdfRendererView draws a page, as a multiple of the screen's width.
 */
public enum PdfQuality {
    FAST(1),
    NORMAL(2),
    ENHANCED(3);

    final int ratio;

    PdfQuality(int ratio) {
        this.ratio = ratio;
    }
}
