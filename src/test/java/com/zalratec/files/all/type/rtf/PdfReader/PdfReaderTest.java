/*
 * Tests the PDF screen on a two-page document built with PDFBox, whose pages differ in size. A
 * ViewPager2 shows one page per adapter item, and each page is drawn into a bitmap inside a
 * ZoomageView. The tests check each bitmap's size and that it has content, the toasts for a
 * missing path or a broken file, and that destroying the activity closes the renderer and its file
 * descriptor. That last check reads the adapter's private fields by name.
 */
package com.zalratec.files.all.type.rtf.PdfReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jsibbold.zoomage.ZoomageView;
import com.zalratec.files.all.type.rtf.R;
import com.zalratec.files.all.type.rtf.ScreenTest;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest extends ScreenTest {

    /** Two pages of different sizes, each with a dark box on white. */
    private String twoPagePdf() throws Exception {
        // The PDF is written to memory first and then to a temp file, because the screen is only
        // given a path.
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (PDRectangle size : new PDRectangle[]{new PDRectangle(200, 300), new PDRectangle(400, 250)}) {
                PDPage page = new PDPage(size);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // PDF coordinates start at the bottom left, so this box covers 20 to 120 on
                    // both axes, measured from the bottom.
                    content.addRect(20, 20, 100, 100);
                    content.fill();
                }
            }
            document.save(out);
            return file("two.pdf", out.toByteArray());
        }
    }

    @Test
    public void showsEveryPageAtItsSize() throws Exception {
        ViewPager2 pager = start(pdf_reader.class, twoPagePdf()).findViewById(R.id.viewPager);
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        assertEquals(2, pager.getAdapter().getItemCount());
        int[][] sizes = {{200, 300}, {400, 250}};
        for (int i = 0; i < 2; i++) {
            // Pages are looked up by adapter position. The test expects the pager's inner
            // RecyclerView to have bound both view holders during setup.
            ZoomageView page = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.zoomageView);
            Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
            // The bitmap is expected to match the page size in points, one pixel per point:
            // 200x300 and then 400x250.
            assertEquals(sizes[i][0], bitmap.getWidth());
            assertEquals(sizes[i][1], bitmap.getHeight());
            // Pixel (5, 5) is the white top-left corner. (50, height - 50) is 50 points up from
            // the bottom edge, which is inside the filled box, so the two must differ.
            assertNotEquals(bitmap.getPixel(5, 5), bitmap.getPixel(50, bitmap.getHeight() - 50));
        }
    }

    @Test
    public void reportsAMissingPathOrABrokenFile() throws Exception {
        // With no file_path extra, the screen only shows a toast.
        start(pdf_reader.class, null);
        assertEquals("No File Path", ShadowToast.getTextOfLatestToast());

        ViewPager2 pager = start(pdf_reader.class, file("broken.pdf", "not a pdf")).findViewById(R.id.viewPager);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error opening PDF: "));
        // When the file cannot be opened, no adapter is ever set on the pager.
        assertNull(pager.getAdapter());
    }

    @Test
    public void leavingTheScreenReleasesTheRendererAndItsFile() throws Exception {
        ActivityController<pdf_reader> screen = host(pdf_reader.class, twoPagePdf());
        PDFPagerAdapter adapter = (PDFPagerAdapter) ((ViewPager2) screen.get()
                .findViewById(R.id.viewPager)).getAdapter();
        screen.pause().stop().destroy();
        // The fields are read by their names, pdfRenderer and parcelFileDescriptor, so renaming
        // them in the adapter breaks this test. Both throw IllegalStateException once they have
        // been closed.
        PdfRenderer renderer = ReflectionHelpers.getField(adapter, "pdfRenderer");
        assertThrows(IllegalStateException.class, renderer::getPageCount);
        ParcelFileDescriptor descriptor = ReflectionHelpers.getField(adapter, "parcelFileDescriptor");
        assertThrows(IllegalStateException.class, descriptor::getFd);

        // A screen with no path, and so no renderer, must also get through the whole lifecycle
        // without throwing.
        host(pdf_reader.class, null).pause().stop().destroy();
    }
}
