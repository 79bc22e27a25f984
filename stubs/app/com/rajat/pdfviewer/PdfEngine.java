package com.rajat.pdfviewer;

/**
 * Stand-in for the Pdf-Viewer library (the version the app uses is not served here): which
 * renderer draws the pages; INTERNAL is Android's own PdfRenderer.
 */
public enum PdfEngine {
    INTERNAL
}
