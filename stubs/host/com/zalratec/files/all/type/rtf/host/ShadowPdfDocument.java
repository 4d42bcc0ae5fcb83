package com.zalratec.files.all.type.rtf.host;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's PDF writer, which is part of the host (Android) and which
 * Robolectric does not provide. A Robolectric shadow of {@link PdfDocument} with only the members
 * that the app calls, handing the work on to Apache PDFBox: each started page becomes a page of
 * the given size, holding the text drawn on its canvas where it was drawn. Registered for every
 * Robolectric run in robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.Page> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__() {
    }

    /**
     * Unlike the platform, starting a page while another is unfinished does not throw, and every
     * started page is kept, finished or not.
     */
    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        PdfDocument.Page page = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new TextCanvas()),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        pages.add(page);
        return page;
    }

    /**
     * Checks nothing, where the platform throws when the page is not the one currently open.
     */
    @Implementation
    protected void finishPage(PdfDocument.Page page) {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (PdfDocument.Page page : pages) {
                PdfDocument.PageInfo info = page.getInfo();
                PDPage pdPage = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                document.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    for (TextCanvas.Text text : ((TextCanvas) page.getCanvas()).texts) {
                        content.beginText();
                        content.setFont(text.font, text.size);
                        content.setNonStrokingColor(new java.awt.Color(text.color, true));
                        // Canvas y runs down from the top, PDF y up from the bottom.
                        content.newLineAtOffset(text.x, info.getPageHeight() - text.y);
                        content.showText(text.text);
                        content.endText();
                    }
                }
            }
            document.save(out);
        }
    }

    @Implementation
    protected void close() {
        // Only drops the pages; later calls still work, where the platform throws once the
        // document is closed.
        pages.clear();
    }

    /** A page's canvas: keeps each drawn text with its place, font, size and colour. */
    static class TextCanvas extends Canvas {

        static class Text {
            String text;
            float x;
            float y;
            float size;
            int color;
            PDType1Font font;
        }

        final List<Text> texts = new ArrayList<>();

        /**
         * Only this overload is recorded, and writeTo reads only these texts, so shapes, images
         * and other drawing never reach the PDF, unlike the platform.
         */
        @Override
        public void drawText(String string, float x, float y, Paint paint) {
            Text text = new Text();
            Typeface typeface = paint.getTypeface();
            // Every typeface becomes Helvetica or Helvetica Bold, so family and italics are lost,
            // where the platform keeps the paint's own font.
            text.font = new PDType1Font(typeface != null && typeface.isBold()
                    ? Standard14Fonts.FontName.HELVETICA_BOLD : Standard14Fonts.FontName.HELVETICA);
            text.text = string;
            text.size = paint.getTextSize();
            text.color = paint.getColor();
            float width;
            try {
                width = text.font.getStringWidth(string) / 1000 * text.size;
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            // The x of a centred or right-aligned text is its centre or its right end.
            if (paint.getTextAlign() == Paint.Align.CENTER) {
                x -= width / 2;
            } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                x -= width;
            }
            text.x = x;
            text.y = y;
            texts.add(text);
        }
    }
}
