/*
 * Builds one spreadsheet in code, in both the .xlsx and .xls formats, opens it in the Excel
 * screen, and checks the table of text views the screen builds from it. It also checks the toasts
 * for a corrupt or oversized file, and how the screen waits for all-files access or the storage
 * permission. The last test follows the path to the PDF export: a permission grant opens the save
 * dialog, the name typed there names a file in Downloads, and each sheet becomes one page.
 * Background loading runs on the calling thread, so each open is complete after the main looper
 * idles.
 */
package com.zalratec.files.all.type.rtf.ExcelReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalratec.files.all.type.rtf.R;
import com.zalratec.files.all.type.rtf.ScreenTest;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExcelReaderTest extends ScreenTest {

    /**
     * The screen's work is done through AsyncTask. Running that work inline means the table and
     * any toasts are ready once idle() drains the main looper. The external dir gives Environment
     * a storage root to use when the PDF is written.
     */
    @Before
    public void grantAllFilesAccessAndRunBackgroundWorkInPlace() {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Sheet "Budget" with text, numbers, a date, a boolean, a formula, styles and a merged row with
     * a gap before a right-aligned cell; sheet "Notes"; the empty sheet "Empty".
     */
    private static byte[] budget(Workbook book) throws Exception {
        Sheet sheet = book.createSheet("Budget");
        Font boldRed = book.createFont();
        boldRed.setBold(true);
        boldRed.setColor(IndexedColors.RED.getIndex());
        CellStyle heading = book.createCellStyle();
        heading.setFont(boldRed);
        heading.setAlignment(HorizontalAlignment.CENTER);
        Font italic = book.createFont();
        italic.setItalic(true);
        CellStyle slanted = book.createCellStyle();
        slanted.setFont(italic);
        CellStyle date = book.createCellStyle();
        // The dd/mm/yyyy format is what makes the date cell come out as day, month and four-digit
        // year in the expected texts.
        date.setDataFormat(book.createDataFormat().getFormat("dd/mm/yyyy"));
        CellStyle filled = book.createCellStyle();
        filled.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        filled.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        CellStyle right = book.createCellStyle();
        right.setAlignment(HorizontalAlignment.RIGHT);

        Row row = sheet.createRow(0);
        row.createCell(0).setCellValue("Item");
        row.getCell(0).setCellStyle(heading);
        row.createCell(1).setCellValue("Cost");
        row.getCell(1).setCellStyle(slanted);
        row = sheet.createRow(1);
        row.createCell(0).setCellValue("Paper");
        row.createCell(1).setCellValue(3.5);
        // Calendar months count from zero, so month 0 is January and the cell is expected to read
        // 31/01/2024.
        row.createCell(2).setCellValue(new GregorianCalendar(2024, 0, 31).getTime());
        row.getCell(2).setCellStyle(date);
        row = sheet.createRow(2);
        row.createCell(0).setCellValue("Ink");
        row.createCell(1).setCellValue(12);
        row.createCell(2).setCellValue(true);
        row = sheet.createRow(3);
        row.createCell(0).setCellValue("Total");
        row.createCell(1).setCellFormula("B2+B3");
        row.getCell(1).setCellStyle(filled);
        // Row index 4 is never created. The screen still shows it as a row of three empty cells
        // between Total and the merged note.
        row = sheet.createRow(5);
        row.createCell(0).setCellValue("Merged note");
        row.createCell(2).setCellValue("Signed");
        row.getCell(2).setCellStyle(right);
        // Cells A6 and B6 are merged, so the note's view has to be as wide as two columns, while
        // C6 stays a separate right-aligned cell.
        sheet.addMergedRegion(new CellRangeAddress(5, 5, 0, 1));
        book.createSheet("Notes").createRow(0).createCell(0).setCellValue("Second sheet");
        book.createSheet("Empty");
        // Evaluating every formula before writing stores the result of B2+B3, 3.5 + 12 = 15.5, in
        // the file. The total cell is expected to show that value as 15.50.
        book.getCreationHelper().createFormulaEvaluator().evaluateAll();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return out.toByteArray();
    }

    /**
     * Starts the screen for the path, then idles the looper so that loading and any toast from it
     * have happened before the caller checks anything.
     */
    private excel_reader open(String path) {
        excel_reader screen = start(excel_reader.class, path);
        idle();
        return screen;
    }

    /**
     * Every TextView under mainLayout in layout order. Each sheet adds its name, a blank corner,
     * 501 row numbers, its column letters, and then its cells row by row.
     */
    private static List<TextView> cells(excel_reader screen) {
        return views(screen.findViewById(R.id.mainLayout), TextView.class);
    }

    /**
     * Texts of the cells from index from up to, but not including, index to.
     */
    private static List<String> texts(List<TextView> cells, int from, int to) {
        return cells.subList(from, to).stream().map(c -> c.getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void showsEverySheetOfAnXlsxOrXlsAsATable() throws Exception {
        for (String path : new String[]{file("budget.xlsx", budget(new XSSFWorkbook())),
                file("budget.xls", budget(new HSSFWorkbook()))}) {
            List<TextView> cells = cells(open(path));
            // The sheet's name, the corner and row numbers 1 to 501, the column letters, then the rows.
            assertEquals(Arrays.asList("Budget", "", "1", "2"), texts(cells, 0, 4));
            // Index 2 holds row number 1, so index 502 holds row number 501. Index 502 is the last
            // of the 503 header views (name, corner, 501 numbers) before the letters A to C at 503
            // to 505.
            assertEquals("501", cells.get(502).getText().toString());
            assertEquals(Arrays.asList("A", "B", "C"), texts(cells, 503, 506));
            // Eighteen cells are checked, six sheet rows of three columns each, from index 506.
            // Numbers are shown with two decimals, and cells that were never set show as empty
            // text.
            assertEquals(Arrays.asList("Item", "Cost", "", "Paper", "3.50", "31/01/2024",
                    "Ink", "12.00", "true", "Total", "15.50", "", "", "", "", "Merged note", "", "Signed"),
                    texts(cells, 506, 524));
            // Budget has 501 rows of 3 cells, which is 1503 cells after index 506. So its 2009
            // views end where the Notes sheet's name begins.
            int notes = 506 + 501 * 3;
            assertEquals("Notes", cells.get(notes).getText().toString());
            // The empty sheet shows one empty column A.
            int empty = notes + 503 + 1 + 501;
            assertEquals(Arrays.asList("Empty", "", "1"), texts(cells, empty, empty + 3));
            assertEquals(Arrays.asList("A", ""), texts(cells, empty + 503, empty + 505));
            // Empty adds 503 header views, the letter A, and 501 empty cells. That last view is
            // the end of the whole list.
            assertEquals(empty + 503 + 502, cells.size());

            // Styles, with the .xls colours taken from its palette.
            Spanned item = (Spanned) cells.get(506).getText();
            // Index 506 is Item. Its text spans cover all four letters: the bold font becomes a
            // bold StyleSpan, the red font colour a ForegroundColorSpan, and centre alignment the
            // view's gravity.
            assertEquals(Typeface.BOLD, item.getSpans(0, 4, StyleSpan.class)[0].getStyle());
            assertEquals(Color.RED, item.getSpans(0, 4, ForegroundColorSpan.class)[0].getForegroundColor());
            assertEquals(Gravity.CENTER_HORIZONTAL, cells.get(506).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
            Spanned cost = (Spanned) cells.get(507).getText();
            assertEquals(Typeface.ITALIC, cost.getSpans(0, 4, StyleSpan.class)[0].getStyle());
            // Index 516 is row 4, column B, the Total row's 15.50. Its solid yellow fill appears
            // as a BackgroundColorSpan over all five characters.
            Spanned total = (Spanned) cells.get(516).getText();
            assertEquals(Color.YELLOW, total.getSpans(0, 5, BackgroundColorSpan.class)[0].getBackgroundColor());
            // The merged note spans columns A and B: twice a single column's width.
            assertEquals(2 * cells.get(509).getMinWidth(), cells.get(521).getMinWidth());
        }
    }

    @Test
    public void refusesCorruptOrTooLargeFilesAndWaitsForAccess() throws Exception {
        // A file that is not a workbook fails when it is first opened. Granting the storage
        // permission afterwards tries again, and that second attempt fails with a different toast.
        excel_reader corrupt = open(file("corrupt.xlsx", "not a workbook"));
        assertEquals("Error processing file", ShadowToast.getTextOfLatestToast());
        grant(corrupt, PackageManager.PERMISSION_GRANTED);
        assertEquals("Error reading Excel file", ShadowToast.getTextOfLatestToast());

        // Zeros after a workbook are not read: at 10 MB it opens, one byte more is refused.
        byte[] book = budget(new XSSFWorkbook());
        // Clearing the toasts here lets assertNull prove that opening the limit file raised none
        // of its own.
        ShadowToast.reset();
        // copyOf pads with zeros to exactly 10 * 1024 * 1024 = 10,485,760 bytes, which still
        // opens. 10,485,761 bytes gets the processing error.
        assertEquals("Budget", cells(open(file("limit.xlsx", Arrays.copyOf(book, 10 * 1024 * 1024))))
                .get(0).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        open(file("large.xlsx", Arrays.copyOf(book, 10 * 1024 * 1024 + 1)));
        assertEquals("Error processing file", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Without all-files access, the screen sends the user to the system setting and builds no
        // table.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        excel_reader screen = open(file("budget.xlsx", book));
        // The settings intent is kept, so that it can be delivered back to the screen as a result
        // later in the test.
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals(0, ((LinearLayout) screen.findViewById(R.id.mainLayout)).getChildCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A grant of the storage permission that the screen waited for opens the file, then the save dialog.
        excel_reader asked = open(file("asked.xlsx", book));
        // All-files access is still ignored here, yet the storage grant alone loads the table and
        // shows the save dialog.
        grant(asked, PackageManager.PERMISSION_GRANTED);
        idle();
        assertEquals("Budget", cells(asked).get(0).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back from the settings with access granted, the file opens.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED. So what reopens the file is the access mode being
        // checked again, not the result code.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Budget", cells(screen).get(0).getText().toString());
    }

    private static void grant(excel_reader screen, int result) {
        // Sends the screen a permission result for WRITE_EXTERNAL_STORAGE with request code 123,
        // as if the system dialog had been answered.
        screen.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{result});
    }

    private static void saveAs(String name) {
        // Types the name into the first EditText of the latest dialog, confirms it, and idles so
        // that the export finishes.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void savesEachSheetAsAPdfPageOnceStorageIsGranted() throws Exception {
        excel_reader screen = open(file("budget.xlsx", budget(new XSSFWorkbook())));
        // Granting the permission after the table has loaded is what brings up the save dialog.
        // saveAs then types the name.
        grant(screen, PackageManager.PERMISSION_GRANTED);
        saveAs("report");

        // The name from the dialog gets .pdf added and goes into the public Downloads directory.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf");
        try (PDDocument document = Loader.loadPDF(pdf)) {
            assertEquals(3, document.getNumberOfPages());
            // Three columns of 100, five rows of 30 under a title of 60.
            assertEquals(300, document.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(210, document.getPage(0).getMediaBox().getHeight(), 0);
            PDFTextStripper text = new PDFTextStripper();
            // Sorting by position makes the stripper read cells left to right along each row,
            // whatever order they were drawn in.
            text.setSortByPosition(true);
            text.setEndPage(1);
            assertEquals(Arrays.asList("Budget", "Item Cost", "Paper 3.50 31/01/2024", "Ink 12.00 true",
                    "Total 15.50", "Merged note Signed"), Arrays.asList(text.getText(document).trim().split("\\R")));
            // Each cell under its own column: column C holds the date, true and, after a gap, the
            // right-aligned Signed.
            PDFTextStripperByArea columnC = new PDFTextStripperByArea();
            // The rectangle covers x 200 to 300 over the full page height of 210, which is exactly
            // the third column of 100.
            columnC.addRegion("C", new Rectangle(200, 0, 100, 210));
            columnC.extractRegions(document.getPage(0));
            assertEquals(Arrays.asList("31/01/2024", "true", "Signed"),
                    Arrays.asList(columnC.getTextForRegion("C").trim().split("\\R")));
            text.setStartPage(2);
            text.setEndPage(2);
            // Line endings are normalised, because the stripper may write \r\n between lines.
            assertEquals("Notes\nSecond sheet", text.getText(document).trim().replace("\r", ""));
            // The empty sheet: a page one column wide with its name.
            assertEquals(100, document.getPage(2).getMediaBox().getWidth(), 0);
            text.setStartPage(3);
            text.setEndPage(3);
            assertEquals("Empty", text.getText(document).trim());
        }

        // A second grant opens the dialog again. An empty name must be refused with a toast.
        grant(screen, PackageManager.PERMISSION_GRANTED);
        saveAs("");
        assertEquals("File name cannot be empty", ShadowToast.getTextOfLatestToast());
        // A denied permission gives a toast instead of a dialog.
        grant(screen, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage permission is required to save the PDF", ShadowToast.getTextOfLatestToast());
    }
}
