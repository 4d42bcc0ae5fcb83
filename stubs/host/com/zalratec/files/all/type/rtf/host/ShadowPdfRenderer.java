package com.zalratec.files.all.type.rtf.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the platform's PDF renderer, which is part of the host (Android) and which
 * Robolectric does not provide. A Robolectric shadow of {@link PdfRenderer} and its Page, with
 * only the members that the app calls, handing the work on to Apache PDFBox: the page count and
 * each page's size in points come from the file, and render draws the page into the bitmap.
 * Registered for every Robolectric run in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // As on a device, a file that is not a PDF fails here with an IOException.
        document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the platform, an earlier page left open does not make this throw, so several
        // pages may be open at once.
        throwIfClosed();
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        try {
            document.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        document = null;
    }

    private void throwIfClosed() {
        if (document == null) {
            throw new IllegalStateException("Already closed");
        }
    }

    /** One page of the document, sized in points as the platform sizes it. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer outer, int index) {
            this.renderer = Shadow.extract(outer);
            this.index = index;
        }

        private PDRectangle box() {
            return renderer.document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box().getHeight();
        }

        /** Draws the whole page scaled to the bitmap, as the platform does without clip or transform. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // destClip, transform and renderMode are ignored and the bitmap's config goes
            // unchecked, where the platform applies them and rejects bitmaps that are not
            // ARGB_8888.
            float scale = destination.getWidth() / box().getWidth();
            BufferedImage image;
            try {
                image = new PDFRenderer(renderer.document).renderImage(index, scale);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            int width = Math.min(image.getWidth(), destination.getWidth());
            int height = Math.min(image.getHeight(), destination.getHeight());
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            destination.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        /**
         * Does nothing, so the page stays usable after close, where the platform throws on further
         * use.
         */
        @Implementation
        protected void close() {
        }
    }
}
