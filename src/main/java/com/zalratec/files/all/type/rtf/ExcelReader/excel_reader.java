/*
 * Shows a spreadsheet file, whose path arrives as the "file_path" intent extra, as scrollable,
 * pinch-zoomable grids of text views, and can also draw it into a PDF in the public Downloads
 * folder. onCreate first settles storage access, then processFile reads and parses the file on a
 * background task and hands the workbook to displayWorkbook on the main thread, which builds one
 * labelled grid per sheet through createZoomableSheetTable and the row and cell builders. Cell
 * text comes from setCellContent, and cell looks come from applyCellStyles and
 * applyExactFormatting, which turn the sheet's fonts, fills, alignments, column widths and row
 * heights into gravity, minimum sizes and text spans. The PDF path starts from
 * onRequestPermissionsResult after a grant: it reopens the file by extension, asks for a name and
 * draws each sheet on its own page with the same value formatting. The progress dialog and the
 * zoom factor are fields shared between these stages and the lifecycle callbacks.
 */
package com.zalratec.files.all.type.rtf.ExcelReader;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalratec.files.all.type.rtf.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Each instance shows one file; its fields hold the progress dialog, the pinch detector and the
 * current zoom, which processFile, displayWorkbook and the lifecycle callbacks read or change.
 */
public class excel_reader extends AppCompatActivity {

    /**
     * Height in dp of the gap addTableSpacing inserts between tables in processSheet; 50 dp is 100
     * px at density 2.0.
     */
    private static final int TABLE_SPACING = 50;
    /**
     * Shared by every pinch on the current display and read once per sheet when
     * createZoomableSheetTable builds its grid; the detector's listener keeps it within MIN_SCALE
     * and MAX_SCALE.
     */
    private float scaleFactor = 1.0f; // Initial scale (1.0 means no zoom by default)
    /**
     * Replaced on each displayWorkbook call, so only the newest zoom container feeds pinch events
     * to a live detector.
     */
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Used both as the runtime permission request code and as the request code of the all-files
     * access screen, so onRequestPermissionsResult and onActivityResult each match on it.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 123;
    /**
     * Converted with dpToPx, so at density 2.0 each data and empty cell starts at least 160 px
     * wide, until a positive sheet width replaces that minimum in applyExactFormatting.
     */
    private static final int MIN_CELL_WIDTH_DP = 80;  // Standard cell width in dp
    private static final int DEFAULT_ROW_HEIGHT = 40; // Default row height in dp
    /**
     * Raw pixels, not dp: the same 10 px padding is used on every side at every density.
     */
    private static final int CELL_PADDING = 10;      // Cell padding in pixels
    private ExecutorService executorService;
    /**
     * Header and row-number cells are at least this many dp wide, half the data cell minimum.
     */
    private static final int HEADER_CELL_WIDTH = 40;

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; checkFileSize lets a file of exactly this length
     * through.
     */
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024; // 10MB in bytes
    /**
     * Created by processFile and not cleared afterwards, so onRequestPermissionsResult reads null
     * as meaning the load has not started yet.
     */
    private ProgressDialog progressDialog;
    /**
     * isColorDark calls a background dark when 1 minus its weighted brightness reaches this value.
     */
    private static final double DARKNESS_THRESHOLD = 0.5;
    /**
     * Assigned in onCreate after the load starts; displayWorkbook looks the container up again
     * itself instead of reading this field.
     */
    LinearLayout mainLayout;
    private static final int FIRST_ROW_INDEX = 1;
    private static final float MAX_SCALE = 2.0f; // Maximum zoom level (200%)
    private static final float MIN_SCALE = 0.5f; // Minimum zoom level (50%)
    AdView adView7;
    /**
     * The progress dialog is dismissed here so it does not stay attached while the activity
     * finishes with a load still pending.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismiss ProgressDialog if it exists
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        finish();


    }
    /**
     * Dismissing here also covers exits that do not pass through onBackPressed, such as the system
     * destroying the activity; a dialog left showing on a destroyed activity leaks its window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown ExecutorService if it's running
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdown();
        }
        // Dismiss ProgressDialog if it's showing
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the banner first, then starts the file load only once storage access is settled; a
     * missing "file_path" extra still reaches processFile, as null, and ends in the error toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_reader);
        Window window = getWindow();

        // Colors the status bar from resources before any file content exists.
        window.setStatusBarColor(getResources().getColor(R.color.xlsx_color));
        adView7 = findViewById(R.id.adView7);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView7.loadAd(adRequest);
        Intent intent = getIntent();
        // May be null; each branch below passes it on unchanged, and processFile's task returns no
        // workbook for it.
        String filePath = intent.getStringExtra("file_path");

        // Below Android 10 the file opens only if write permission is already held; otherwise the
        // outcome arrives in onRequestPermissionsResult. On Android 11 and later, all-files access
        // is required, and without it the system settings screen opens first; the file loads in
        // onActivityResult once access is granted. Android 10 loads the file directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST_CODE);
            } else {
                processFile(filePath);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (!Environment.isExternalStorageManager()) {
                    Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    permissionIntent.setData(Uri.parse("package:" + getPackageName()));
                    // The "package:" URI opens the access page for this app directly rather than
                    // the list of all apps.
                    startActivityForResult(permissionIntent, STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    processFile(filePath);
                }
            } else {
                processFile(filePath);
            }
        }
        // Runs before any of the load's UI work, which is posted to the main thread and so only
        // runs after onCreate returns.
        mainLayout = findViewById(R.id.mainLayout);
    }
    /**
     * Shows a non-cancelable dialog, then parses on an AsyncTask so file reading and POI parsing
     * stay off the main thread. Every failure, whether a null path, an oversized file or
     * unreadable content, ends as a null workbook and the same generic toast.
     */
    private void processFile(String filePath) {
        // Show loading indicator
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Opening Excel file...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Process file in background thread
        new AsyncTask<String, Void, Workbook>() {
            @Override
            protected Workbook doInBackground(String... params) {
                if (params[0] != null) {
                    // File.length() returns 0 for a path that does not exist, so a missing file
                    // passes the size check and fails only when opened below.
                    File file = new File(params[0]);

                    // Check file size before processing
                    if (!checkFileSize(file)) {
                        return null;
                    }

                    try {
                        Uri uri = Uri.fromFile(file);
                        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                            // Try-with-resources closes the stream once getWorkbook has copied all
                            // of it into memory.
                            return getWorkbook(inputStream);
                        }
                    } catch (Exception e) {
                        // Any exception, from opening the file or from both parsers rejecting it,
                        // is logged and turns into the null result.
                        Log.e("ExcelReader", "Error reading file: " + e.getMessage());
                        return null;
                    }
                }
                return null;
            }

            // Runs on the main thread; the view building is posted 500 ms later, still on the main
            // thread, so the dialog shows for at least that long after parsing ends.
            @Override
            protected void onPostExecute(final Workbook workbook) {
                // Add delay before updating UI (500 milliseconds)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only after displayWorkbook returns, so it stays
                        // up while every sheet's views are being built.
                        if (workbook != null) {
                            // Process workbook on UI thread after delay
                            displayWorkbook(workbook);

                            // Dismiss progress dialog after processing
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } else {
                            // Dismiss progress dialog if file is not found or processing failed
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(excel_reader.this, "Error processing file", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 500);
            }
        }.execute(filePath);
    }
    /**
     * Compares the length in bytes: a 10,485,761-byte file fails, an empty file passes.
     */
    private boolean checkFileSize(File file) {
        return file.length() <= MAX_FILE_SIZE;
    }

    /**
     * Shows the limit and then closes the activity, returning the user to the previous screen.
     */
    private void showFileSizeError() {
        Toast.makeText(this,
                "File size exceeds 10MB limit. Please choose a smaller file.",
                Toast.LENGTH_LONG).show();
        finish(); // Close the activity if file is too large
    }
    /**
     * Parses and displays on the calling thread; a null workbook leaves the screen unchanged, and
     * any exception shows as a toast carrying its message.
     */
    private void handleFileSelection(Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            Workbook workbook = getWorkbook(inputStream);
            if (workbook != null) {
                displayWorkbook(workbook);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error reading file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("ExcelReader", "Error reading file: " + e.getMessage());
        }
    }
    /**
     * Rebuilds the screen from scratch: whatever mainLayout held is removed, then mainLayout holds
     * a vertical scroll view, which holds the zoom container, which holds a column of one name
     * label, one grid and one 32 px spacer per sheet.
     */
    private void displayWorkbook(Workbook workbook) {
        // Get the main layout from your XML
        LinearLayout mainLayout = findViewById(R.id.mainLayout);

        // Clear existing content
        mainLayout.removeAllViews();

        // Create the zoom container
        LinearLayout zoomContainer = new LinearLayout(this);
        zoomContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        zoomContainer.setOrientation(LinearLayout.VERTICAL);

        // Create and add a ScrollView to allow scrolling
        NestedScrollView scrollView = new NestedScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        LinearLayout contentContainer = new LinearLayout(this);
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        // Initialize ScaleGestureDetector
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Multiplies rather than sets, so the zoom compounds across gestures: 1.8 × 1.25 =
            // 2.25 is clamped to 2.0, and 0.6 × 0.75 = 0.45 is raised to 0.5.
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Modify scaleFactor based on gesture
                scaleFactor *= detector.getScaleFactor();
                // Limit the scaleFactor to a range (0.5x to 2.0x)
                scaleFactor = Math.max(MIN_SCALE, Math.min(scaleFactor, MAX_SCALE));
                // Apply the new scaleFactor and update the dimensions
                zoomContainer.setScaleX(scaleFactor);
                zoomContainer.setScaleY(scaleFactor);

                // Zoom around the gesture focus point
                zoomContainer.setPivotX(detector.getFocusX());
                // The pivot is the gesture focus in the container's own coordinates, since the
                // detector is fed the container's touch events, so scaling happens around the
                // point between the fingers.
                zoomContainer.setPivotY(detector.getFocusY());
                zoomContainer.requestLayout();
                return true;
            }
        });

        // Set touch listener to capture gestures on the layout
        zoomContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handle pinch-zoom gestures
                scaleGestureDetector.onTouchEvent(event);
                // Returning true claims the whole touch sequence for this container, so the
                // detector receives every pointer event of a pinch after the first touch.
                return true;
            }
        });

        // Add sheets to scrollable container
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            // Sheets are visited in workbook order; a null sheet is skipped with no label or
            // spacer.
            Sheet sheet = workbook.getSheetAt(i);
            if (sheet != null) {
                // Add sheet name label
                TextView sheetNameView = new TextView(this);
                sheetNameView.setText(sheet.getSheetName());
                sheetNameView.setTextSize(18);
                sheetNameView.setPadding(16, 16, 16, 16);
                sheetNameView.setTypeface(null, Typeface.BOLD);
                contentContainer.addView(sheetNameView);

                // Create a zoomable table for the current sheet
                createZoomableSheetTable(sheet, contentContainer);

                // Add spacing between sheets
                View spacing = new View(this);
                spacing.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 32
                ));
                contentContainer.addView(spacing);
            }
        }

        // Content goes inside the zoom container and that inside the scroll view, so zooming
        // scales the content while scrolling moves the scaled result.
        zoomContainer.addView(contentContainer);
        scrollView.addView(zoomContainer);
        mainLayout.addView(scrollView);  // Add the scrollable layout
    }


    /**
     * Builds a grid of exactly 501 sheet rows, indices 0 to 500, whatever the sheet's length,
     * beside a separate row-number column; rows absent from the sheet become empty cells so every
     * row has maxColumns cells. Sheet rows past index 500 are not shown.
     */
    private void createZoomableSheetTable(Sheet sheet, LinearLayout contentContainer) {
        int maxColumns = getMaxColumns(sheet);

        // Create vertical scroll view
        NestedScrollView verticalScrollView = new NestedScrollView(this);
        verticalScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Container for row numbers and table
        LinearLayout tableContainer = new LinearLayout(this);
        tableContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Create row numbers column (fixed)
        LinearLayout rowNumbersColumn = createRowNumbersColumn(0, 500);

        // Create and populate main table
        TableLayout table = new TableLayout(this);
        table.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        // Stretching spreads any spare width over all columns when the table is narrower than its
        // parent.
        table.setStretchAllColumns(true);

        // Add column headers
        addColumnHeaders(table, maxColumns);

        // Add data rows with exact Excel formatting
        for (int rowIndex = 0; rowIndex <= 500; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            ));

            if (row == null) {
                addEmptyRow(tableRow, maxColumns);
            } else {
                addRowWithExactFormatting(tableRow, row, maxColumns);
            }

            table.addView(tableRow);
        }

        // Horizontal scroll for table
        HorizontalScrollView tableScrollView = new HorizontalScrollView(this);
        // Only the table scrolls sideways; the row-number column sits outside this view, so it
        // stays in place while columns scroll.
        tableScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        tableScrollView.addView(table);

        // Add zoom and resize support
        tableContainer.addView(rowNumbersColumn);
        tableContainer.addView(tableScrollView);
        // The grid takes the zoom current at build time; later pinches scale only the outer zoom
        // container.
        tableContainer.setScaleX(scaleFactor);
        tableContainer.setScaleY(scaleFactor);

        verticalScrollView.addView(tableContainer);
        contentContainer.addView(verticalScrollView);
    }


    /**
     * Same grid as createZoomableSheetTable, except that rows and the horizontal scroll view wrap
     * their content and no zoom scale is set on the container.
     */
    private void createSheetTable(Sheet sheet, LinearLayout contentContainer) {
        int maxColumns = getMaxColumns(sheet);

        // Create vertical scroll view
        NestedScrollView verticalScrollView = new NestedScrollView(this);
        verticalScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // Container for row numbers and table
        LinearLayout tableContainer = new LinearLayout(this);
        tableContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Create row numbers column
        LinearLayout rowNumbersColumn = createRowNumbersColumn(0, 500);

        // Create and populate main table
        TableLayout table = new TableLayout(this);
        table.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        table.setStretchAllColumns(true);

        // Add column headers
        addColumnHeaders(table, maxColumns);

        // Add data rows with exact Excel formatting
        for (int rowIndex = 0; rowIndex <= 500; rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            ));

            if (row == null) {
                addEmptyRow(tableRow, maxColumns);
            } else {
                addRowWithExactFormatting(tableRow, row, maxColumns);
            }

            table.addView(tableRow);
        }

        // Add table to horizontal scroll view
        HorizontalScrollView tableScrollView = new HorizontalScrollView(this);
        tableScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        tableScrollView.addView(table);

        tableContainer.addView(rowNumbersColumn);
        tableContainer.addView(tableScrollView);
        verticalScrollView.addView(tableContainer);

        contentContainer.addView(verticalScrollView);
    }

    // Create row numbers column
    private LinearLayout createRowNumbersColumn(int startRow, int endRow) {
        // endRow is inclusive and labels are 1-based: (0, 500) yields a blank corner cell and then
        // 501 cells labelled 1 to 501, one beside the letter header row and one per data row.
        LinearLayout rowNumbersLayout = new LinearLayout(this);
        rowNumbersLayout.setOrientation(LinearLayout.VERTICAL);

        // Add empty cell for header
        rowNumbersLayout.addView(createHeaderCell(""));

        // Add row numbers
        for (int i = startRow; i <= endRow; i++) {
            rowNumbersLayout.addView(createRowNumberCell(String.valueOf(i + 1)));
        }

        return rowNumbersLayout;
    }

    /**
     * One header per column in the order A, B, C and onward, with no corner cell, because the row
     * numbers live in their own column outside the table.
     */
    private void addColumnHeaders(TableLayout table, int maxColumns) {
        TableRow headerRow = new TableRow(this);

        // Add alphabetical column headers
        for (int colIndex = 0; colIndex < maxColumns; colIndex++) {
            headerRow.addView(createHeaderCell(getColumnLetter(colIndex)));
        }

        table.addView(headerRow);
    }


    // Create header cell
    private TextView createHeaderCell(String text) {
        // A bold centred label at least 40 dp by 40 dp with 10 px padding; called with "" it gives
        // the blank corner cell.
        TextView cell = new TextView(this);
        cell.setText(text);
        cell.setTypeface(null, Typeface.BOLD);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundResource(R.drawable.table_header_border); // Header-specific border
        cell.setMinWidth(dpToPx(HEADER_CELL_WIDTH));
        cell.setMinHeight(dpToPx(DEFAULT_ROW_HEIGHT));
        cell.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
        return cell;
    }

    // Create row number cell
    private TextView createRowNumberCell(String text) {
        // Builds a full header cell and then swaps only its background, so size, padding and bold
        // text match the column headers.
        TextView cell = createHeaderCell(text);
        cell.setBackgroundResource(R.drawable.table_row_number_border); // Specific border for row numbers
        return cell;
    }


    // Create data cell
    private TextView createCellView(Cell cell) {
        // Makes the base bordered cell, at least 80 dp by 40 dp, showing up to three lines with an
        // ellipsis after the third, then fills and styles it when a cell is given; a null cell
        // stays empty and unstyled.
        TextView cellView = new TextView(this);
        cellView.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
        cellView.setBackgroundResource(R.drawable.table_cell_border);
        cellView.setMinWidth(dpToPx(MIN_CELL_WIDTH_DP));
        cellView.setMinHeight(dpToPx(DEFAULT_ROW_HEIGHT));
        cellView.setGravity(Gravity.CENTER_VERTICAL);
        cellView.setMaxLines(3);
        cellView.setEllipsize(TextUtils.TruncateAt.END);

        // Handle cell content and styling
        if (cell != null) {
            setCellContent(cell, cellView);
            applyCellStyles(cell, cellView);
        } else {
            cellView.setText("");
        }

        return cellView;
    }

    /**
     * Converts sheet units straight to pixels with no density factor: a 300-twip row is 300 / 20 =
     * 15 px tall, and a column width of 2048 units is 2048 / 256 = 8 px. setHeight and setWidth
     * fix the size exactly, unlike the minimums used elsewhere; zero sizes keep the dp minimums
     * instead.
     */
    private void applyCellDimensions(Cell cell, TextView cellView) {
        if (cell != null) {
            Row row = cell.getRow();
            Sheet sheet = cell.getSheet();

            // Get row height (in twips, 1/20 of a point)
            if (row != null && row.getHeight() > 0) {
                float rowHeightInTwips = row.getHeight();
                float rowHeightInPx = rowHeightInTwips / 20;
                cellView.setHeight(Math.round(rowHeightInPx));
            } else {
                cellView.setMinHeight(dpToPx(DEFAULT_ROW_HEIGHT));
            }

            // Get column width (in 1/256 of a character width)
            if (sheet != null && cell.getColumnIndex() >= 0) {
                int columnWidthInExcelUnits = sheet.getColumnWidth(cell.getColumnIndex());

                if (columnWidthInExcelUnits > 0) {
                    float widthInPx = columnWidthInExcelUnits / 256f; // Approximate width conversion
                    cellView.setWidth(Math.round(widthInPx));
                } else {
                    cellView.setMinWidth(dpToPx(MIN_CELL_WIDTH_DP));
                }
            }
        }
    }




    /**
     * Fills a row with maxColumns blank bordered cells so a row missing from the sheet still has
     * the grid's column count.
     */
    private void addEmptyRow(TableRow row, int maxColumns) {
        for (int i = 0; i < maxColumns; i++) {
            row.addView(createEmptyCell());
        }
    }

    /**
     * Uses the same padding, border and minimums as createCellView so empty rows have the same
     * base size as filled ones.
     */
    private TextView createEmptyCell() {
        TextView cellView = new TextView(this);
        cellView.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
        cellView.setBackgroundResource(R.drawable.table_cell_border);
        cellView.setMinWidth(dpToPx(MIN_CELL_WIDTH_DP));
        cellView.setMinHeight(dpToPx(DEFAULT_ROW_HEIGHT));
        cellView.setText("");
        cellView.setGravity(Gravity.CENTER_VERTICAL);
        return cellView;
    }

    /**
     * CREATE_NULL_AS_BLANK returns a blank cell for an unset column, so every column here still
     * gets its sheet width and style. applyExactFormatting runs last: its gravity replaces the one
     * set before, and its spans wrap the text already set.
     */
    private void addRowWithExactFormatting(TableRow tableRow, Row row, int maxColumns) {
        for (int colIndex = 0; colIndex < maxColumns; colIndex++) {
            Cell cell = row.getCell(colIndex, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            TextView cellView = createCellView(cell);

            // Apply exact Excel cell formatting
            applyCellStyles(cell, cellView);

            // Apply exact sizing, alignment and colors
            applyExactFormatting(cell, cellView);

            tableRow.addView(cellView);
        }
    }

    /**
     * Sizes the view from the sheet, either from the merged region holding the cell or from the
     * cell's own row and column, then sets gravity and rebuilds the text as spans for bold,
     * italic, fill and font color. Sheet units are scaled by density here: a 300-twip row is 15
     * pt, which at density 2.0 gives a 30 px minimum height.
     */
    private void applyExactFormatting(Cell cell, TextView cellView) {
        if (cell == null || cell.getCellStyle() == null) return;

        CellStyle style = cell.getCellStyle();
        Sheet sheet = cell.getSheet();
        Row row = cell.getRow();

        // Handle merged cells
        CellRangeAddress mergedRegion = getMergedRegion(cell);
        if (mergedRegion != null) {
            // Every column in the region adds its width, and every row that exists adds its
            // height, while missing rows add 0. Example: columns A and B at 2048 units each give
            // 4096 / 256 = 16, times density 2.0 = 32 px.
            int width = 0;
            for (int i = mergedRegion.getFirstColumn(); i <= mergedRegion.getLastColumn(); i++) {
                width += sheet.getColumnWidth(i);
            }

            int height = 0;
            for (int i = mergedRegion.getFirstRow(); i <= mergedRegion.getLastRow(); i++) {
                Row mergedRow = sheet.getRow(i);
                if (mergedRow != null) {
                    height += mergedRow.getHeight();
                }
            }

            // Only a positive total replaces the 80 dp minimum set by createCellView; a zero total
            // keeps it.
            if (width > 0) {
                cellView.setMinWidth((int)(width / 256f * getResources().getDisplayMetrics().density));
            }
            if (height > 0) {
                cellView.setMinHeight((int)(height / 20f * getResources().getDisplayMetrics().density));
            }
        } else {
            // Regular cell sizing
            if (row != null && row.getHeight() > 0) {
                float rowHeightPts = row.getHeight() / 20f;
                cellView.setMinHeight(Math.round(rowHeightPts * getResources().getDisplayMetrics().density));
            }

            if (sheet != null) {
                // The width is read for this cell's own column index, so each cell in a row gets
                // its own column's minimum.
                int columnWidth = sheet.getColumnWidth(cell.getColumnIndex());
                if (columnWidth > 0) {
                    float widthPixels = columnWidth / 256f;
                    cellView.setMinWidth(Math.round(widthPixels * getResources().getDisplayMetrics().density));
                }
            }
        }

        // Apply text alignment
        int gravity = getGravityFromAlignment(style.getAlignment(), style.getVerticalAlignment());
        // This gravity replaces the one from applyCellStyles and now carries the sheet's vertical
        // alignment as well.
        cellView.setGravity(gravity);

        // Apply font formatting
        Font font = cell.getSheet().getWorkbook().getFontAt(style.getFontIndex());
        // Built from the text setCellContent already set; each span covers all of it, so an empty
        // cell gets zero-length spans with no visible effect.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(cellView.getText());

        if (font.getBold()) {
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (font.getItalic()) {
            spanBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Apply exact colors
        int backgroundColor = getFillColor(cell, style);
        int fontColor = getFontColor(font, cell.getSheet().getWorkbook());

        // getFillColor returns TRANSPARENT when the style has no RGB fill, when its index is
        // not in the table, or on an exception. No background span is added in those cases.
        if (backgroundColor != Color.TRANSPARENT) {
            spanBuilder.setSpan(new BackgroundColorSpan(backgroundColor), 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // getFontColor falls back to black, so TRANSPARENT can only come from an HSSF color index
        // that the table does not list.
        if (fontColor != Color.TRANSPARENT) {
            spanBuilder.setSpan(new ForegroundColorSpan(fontColor), 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Setting the builder replaces the plain text with the styled copy.
        cellView.setText(spanBuilder);
    }


    /**
     * A linear scan from the first region on each call, returning the first region that contains
     * the cell, or null; with n columns and m regions one row costs up to n × m range checks.
     */
    private CellRangeAddress getMergedRegion(Cell cell) {
        Sheet sheet = cell.getSheet();

        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
            CellRangeAddress mergedRegion = sheet.getMergedRegion(i);
            if (mergedRegion.isInRange(cell.getRowIndex(), cell.getColumnIndex())) {
                return mergedRegion;
            }
        }

        return null;
    }

    /**
     * Combines one horizontal and one vertical flag with a bitwise OR: RIGHT with CENTER gives END
     * | CENTER_VERTICAL. GENERAL, JUSTIFY, FILL and any other horizontal value fall to START, and
     * vertical values other than the three listed fall to TOP.
     */
    private int getGravityFromAlignment(HorizontalAlignment hAlign, VerticalAlignment vAlign) {
        int gravity = 0;

        // Horizontal alignment
        switch (hAlign) {
            case LEFT:
                gravity |= Gravity.START;
                break;
            case CENTER:
                gravity |= Gravity.CENTER_HORIZONTAL;
                break;
            case RIGHT:
                gravity |= Gravity.END;
                break;
            default:
                gravity |= Gravity.START;
        }

        // Vertical alignment
        switch (vAlign) {
            case TOP:
                gravity |= Gravity.TOP;
                break;
            case CENTER:
                gravity |= Gravity.CENTER_VERTICAL;
                break;
            case BOTTOM:
                gravity |= Gravity.BOTTOM;
                break;
            default:
                gravity |= Gravity.TOP;
        }

        return gravity;
    }

    /**
     * Lays out one sheet as a letter header plus its non-empty rows in a table inside a horizontal
     * scroll view, numbering each row from its 1-based sheet index. A single empty row is skipped;
     * two in a row close the current table and add spacing when a row has already been added.
     */
    private void processSheet(Sheet sheet, LinearLayout tablesContainer) {
        if (sheet == null || tablesContainer == null) {
            Log.e("ExcelReader", "Sheet or tablesContainer is null");
            return;
        }

        int columns = getMaxColumns(sheet);
        TableLayout currentTable = null;
        boolean isFirstTable = true;
        int emptyRowCount = 0;

        HorizontalScrollView mainScrollView = new HorizontalScrollView(this);
        mainScrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        currentTable = createNewTable(columns);
        if (currentTable == null) {
            Log.e("ExcelReader", "Failed to create table");
            return;
        }
        mainScrollView.addView(currentTable);
        tablesContainer.addView(mainScrollView);

        // Add column headers
        addColumnHeader(currentTable, columns);

        // Process rows; two consecutive empty rows end the table
        for (int rowIndex = 0; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            boolean isEmpty = isRowEmpty(row);

            if (isEmpty) {
                emptyRowCount++;
                if (emptyRowCount >= 2) {
                    if (currentTable != null) {
                        addTableSpacing(tablesContainer, isFirstTable);
                        currentTable = null;
                    }
                    continue;
                }
            } else {
                emptyRowCount = 0;
                if (currentTable != null) {
                    addRowToTable(row, currentTable, columns, rowIndex + 1);
                    isFirstTable = false;
                }
            }
        }
    }

    // Helper method to add column headers
    private void addColumnHeader(TableLayout table, int columns) {
        // The header goes in at index 0 so it stays first even if rows were added earlier; each
        // header cell has 1 px margins and the plain cell border, not the header drawable used by
        // the zoomable grid.
        TableRow headerRow = new TableRow(this);
        headerRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));

        for (int i = 0; i < columns; i++) {
            TextView headerCell = new TextView(this);
            headerCell.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
            headerCell.setBackgroundResource(R.drawable.table_cell_border);
            headerCell.setText(getColumnLetter(i));
            headerCell.setGravity(Gravity.CENTER);
            headerCell.setTypeface(null, Typeface.BOLD);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(1, 1, 1, 1);
            headerCell.setLayoutParams(params);

            headerRow.addView(headerCell);
        }
        table.addView(headerRow, 0);
    }

    // Helper method to add row to table
    private void addRowToTable(Row row, TableLayout table, int columns, int rowNumber) {
        // rowNumber is shown as given; processSheet passes rowIndex + 1, so sheet row index 0
        // shows as 1. The number cell comes first, so each such row has columns + 1 cells.
        if (row == null || table == null) {
            Log.e("ExcelReader", "Row or table is null");
            return;
        }

        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));

        // Add row number cell
        TextView rowNumberCell = new TextView(this);
        rowNumberCell.setPadding(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
        rowNumberCell.setBackgroundResource(R.drawable.table_cell_border);
        rowNumberCell.setText(String.valueOf(rowNumber));
        rowNumberCell.setGravity(Gravity.CENTER);

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(1, 1, 1, 1);
        rowNumberCell.setLayoutParams(params);

        tableRow.addView(rowNumberCell);

        // Add data cells
        for (int cellNum = 0; cellNum < columns; cellNum++) {
            Cell cell = row.getCell(cellNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            TextView cellView = createCellView(cell);

            // applyTextAlignment runs after applyCellStyles, so its gravity is the one kept.
            if (cell != null) {
                applyCellStyles(cell, cellView);
                applyTextAlignment(cell, cellView);
            }

            params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(1, 1, 1, 1);
            cellView.setLayoutParams(params);

            tableRow.addView(cellView);
        }

        // A failure to add is logged and the row is left out instead of stopping the rest of the
        // sheet.
        try {
            table.addView(tableRow);
        } catch (Exception e) {
            Log.e("ExcelReader", "Error adding row to table: " + e.getMessage());
        }
    }

    // Helper method to convert column number to letter (A, B, C, ...)
    private String getColumnLetter(int columnNum) {
        // Bijective base 26: subtracting 1 after each division makes A to Z the digits, with no
        // zero digit. 0 gives A and 25 gives Z; 26 gives 26 % 26 = 0, so A, then 26 / 26 − 1 = 0,
        // so another A, giving AA. 701 gives ZZ and 702 gives AAA.
        StringBuilder columnName = new StringBuilder();
        while (columnNum >= 0) {
            columnName.insert(0, (char) ('A' + columnNum % 26));
            columnNum = columnNum / 26 - 1;
        }
        return columnName.toString();
    }

    /**
     * Only cells stored in the row are iterated; a null row, or one whose stored cells are all
     * BLANK, counts as empty, while any value, formula or error cell makes it non-empty.
     */
    private boolean isRowEmpty(Row row) {
        if (row == null) return true;

        for (Cell cell : row) {
            if (cell != null && cell.getCellType() != CellType.BLANK) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the whole stream into memory first, 1024 bytes at a time, because a failed parse
     * consumes the stream; the byte array lets the second parser start again from byte 0. If both
     * parsers reject the bytes, the HSSF exception goes to the caller.
     */
    private Workbook getWorkbook(InputStream inputStream) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        byte[] bytes = baos.toByteArray();

        // Try the XLSX format first, fall back to XLS
        try {
            return new XSSFWorkbook(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return new HSSFWorkbook(new ByteArrayInputStream(bytes));
        }
    }



    /**
     * Rounds to the nearest pixel: 80 dp at density 1.5 is 120 px, and 40 dp at 2.625 is 105 px.
     */
    private int dpToPx(int dp) {

        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Returns a new empty wrap-content table that stretches all its columns; it never returns
     * null.
     */
    private TableLayout createNewTable(int columns) {
        TableLayout table = new TableLayout(this);
        table.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        ));
        table.setStretchAllColumns(true);
        return table;
    }

    /**
     * Adds a full-width gap of TABLE_SPACING dp only when isFirstTable is false; 50 dp is 150 px
     * at density 3.0.
     */
    private void addTableSpacing(LinearLayout tablesContainer, boolean isFirstTable) {
        if (!isFirstTable) {
            View spacer = new View(this);
            spacer.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(TABLE_SPACING)
            ));
            tablesContainer.addView(spacer);
        }
    }

    /**
     * Like the four-argument form but with no row-number cell and no null checks, so row and table
     * must be non-null and the row gets exactly columns cells.
     */
    private void addRowToTable(Row row, TableLayout table, int columns) {
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        ));

        for (int cellNum = 0; cellNum < columns; cellNum++) {
            Cell cell = row.getCell(cellNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
            TextView cellView = createCellView(cell);
            applyCellStyles(cell, cellView);
            applyTextAlignment(cell, cellView);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(1, 1, 1, 1);
            cellView.setLayoutParams(params);

            tableRow.addView(cellView);
        }
        table.addView(tableRow);
    }

    /**
     * Numbers show with two decimals in the default locale and no grouping: 1234.5 becomes
     * 1234.50, or 1234,50 where a comma is the decimal separator. Date-formatted numbers use
     * day/month/year. BLANK, ERROR and any other type show as empty.
     */
    private void setCellContent(Cell cell, TextView cellView) {
        switch (cell.getCellType()) {
            case STRING:
                cellView.setText(cell.getStringCellValue());
                break;
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    cellView.setText(sdf.format(cell.getDateCellValue()));
                } else {
                    cellView.setText(String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue()));
                }
                break;
            case BOOLEAN:
                cellView.setText(String.valueOf(cell.getBooleanCellValue()));
                break;
            // Uses the cached result: a numeric result is formatted, POI throws for a non-numeric
            // one, which moves on to the string value, and if that throws too, as for a boolean or
            // error result, the formula text itself is shown.
            case FORMULA:
                try {
                    cellView.setText(String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue()));
                } catch (Exception e) {
                    try {
                        cellView.setText(cell.getStringCellValue());
                    } catch (Exception ex) {
                        cellView.setText(cell.getCellFormula());
                    }
                }
                break;
            default:
                cellView.setText("");
        }
    }

    /**
     * Builds the text in a fresh builder; when the cell has a hyperlink, the whole text becomes
     * one clickable span.
     */
    private void handleStringCell(Cell cell, TextView cellView) {
        SpannableStringBuilder content = new SpannableStringBuilder();
        String text = cell.getStringCellValue();
        Hyperlink hyperlink = cell.getHyperlink();

        if (hyperlink != null) {
            addHyperlinkSpan(text, hyperlink, content, cellView);
        } else {
            content.append(text);
        }

        cellView.setText(content);
    }

    /**
     * The span covers the whole text. LinkMovementMethod is what lets a TextView pass taps to
     * clickable spans; without it the link would draw but not respond.
     */
    private void addHyperlinkSpan(String text, Hyperlink hyperlink,
                                  SpannableStringBuilder content, TextView cellView) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = createClickableSpan(hyperlink.getAddress());
        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.append(spannableString);
        cellView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The address is parsed when tapped, not when the span is built, and handed to whatever
     * activity handles ACTION_VIEW for it. updateDrawState forces blue underlined text over the
     * view's own link color.
     */
    private ClickableSpan createClickableSpan(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);
            }
        };
    }

    /**
     * Same date and two-decimal rules as the NUMERIC branch of setCellContent.
     */
    private void handleNumericCell(Cell cell, TextView cellView) {
        if (DateUtil.isCellDateFormatted(cell)) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            cellView.setText(sdf.format(cell.getDateCellValue()));
        } else {
            cellView.setText(String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue()));
        }
    }

    /**
     * Same fallback chain as the FORMULA branch of setCellContent: numeric result, then string
     * result, then formula text.
     */
    private void handleFormulaCell(Cell cell, TextView cellView) {
        try {
            cellView.setText(String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue()));
        } catch (Exception e) {
            try {
                cellView.setText(cell.getStringCellValue());
            } catch (Exception ex) {
                cellView.setText(cell.getCellFormula());
            }
        }
    }

    // Common color methods
    private int getFillColor(Cell cell, CellStyle style) {
        // For .xlsx styles only an explicit RGB fill counts, read from its first three bytes as
        // unsigned values so 0xFF gives 255 and not −1; .xls styles go through the index table
        // instead.
        try {
            if (style instanceof XSSFCellStyle) {
                XSSFColor color = ((XSSFCellStyle) style).getFillForegroundColorColor();
                if (color != null && color.getRGB() != null) {
                    byte[] rgb = color.getRGB();
                    return Color.rgb(
                            Byte.toUnsignedInt(rgb[0]),
                            Byte.toUnsignedInt(rgb[1]),
                            Byte.toUnsignedInt(rgb[2])
                    );
                }
            } else {
                short colorIndex = style.getFillForegroundColor();
                return getColorFromIndex(colorIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.TRANSPARENT;
    }

    /**
     * Uses weighted brightness 0.299 R + 0.587 G + 0.114 B. Pure red gives 76.245 / 255 = 0.299,
     * so darkness 0.701 and dark; white gives darkness 0; mid grey 128 gives about 0.502, just
     * over the 0.5 threshold.
     */
    private boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) +
                0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= DARKNESS_THRESHOLD;
    }

    /**
     * Sets gravity from the horizontal alignment, vertically centred in each case, and bold
     * typeface from the cell's font. A bold font sets the typeface, but a non-bold one leaves
     * whatever typeface the view already had.
     */
    private void applyCellStyles(Cell cell, TextView cellView) {
        if (cell == null || cell.getCellStyle() == null) return;

        CellStyle style = cell.getCellStyle();
        switch (style.getAlignment()) {
            case CENTER:
                cellView.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                cellView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            default:
                cellView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        Font font = cell.getSheet().getWorkbook().getFontAt(style.getFontIndex());
        if (font.getBold()) {
            cellView.setTypeface(null, Typeface.BOLD);
        }
    }


    // Helper method to get maximum number of columns
    private int getMaxColumns(Sheet sheet) {
        // Returns at least 1, counted from the rows the sheet stores; gaps between stored rows add
        // nothing.
        int maxColumns = 1;
        for (Row row : sheet) {
            if (row != null) {
                // getLastCellNum is one past the last cell index, so it is already a column count:
                // cells up to column D give 4. Rows without cells report -1, which the max with 1
                // absorbs. A sheet with no cells yields one empty column: a table without columns
                // can't stretch them, and its layout would divide by zero.
                maxColumns = Math.max(maxColumns, row.getLastCellNum());
            }
        }
        return maxColumns;
    }

    /**
     * Replaces the border drawable with a filled one carrying a 1 px gray stroke, and picks white
     * text on dark fills and black on light ones; a TRANSPARENT result leaves background and text
     * color as they were.
     */
    private void applyBackgroundColor(Cell cell, CellStyle style, TextView cellView) {
        int backgroundColor = getFillColor(cell, style);
        if (backgroundColor != Color.TRANSPARENT) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setStroke(1, Color.GRAY);
            cellView.setBackground(background);
            cellView.setTextColor(isColorDark(backgroundColor) ? Color.WHITE : Color.BLACK);
        }
    }

    /**
     * Re-spans the text already in the view; any exception from the font lookup or the span code
     * is printed and the view keeps its earlier text.
     */
    private void applyFontStyles(Cell cell, CellStyle style, TextView cellView) {
        try {
            Workbook workbook = cell.getSheet().getWorkbook();
            Font font = workbook.getFontAt(style.getFontIndexAsInt());
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(cellView.getText());
            applyFontFormatting(font, spanBuilder);
            applyFontColor(font, workbook, spanBuilder);
            cellView.setText(spanBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each style spans the full length captured at the start; any underline kind other than
     * U_NONE, single or double, becomes one plain underline.
     */
    private void applyFontFormatting(Font font, SpannableStringBuilder spanBuilder) {
        int length = spanBuilder.length();
        if (font.getBold()) {
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (font.getItalic()) {
            spanBuilder.setSpan(new StyleSpan(Typeface.ITALIC), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (font.getUnderline() != Font.U_NONE) {
            spanBuilder.setSpan(new UnderlineSpan(), 0, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Skips the span in the TRANSPARENT case, so the view's own text color shows.
     */
    private void applyFontColor(Font font, Workbook workbook, SpannableStringBuilder spanBuilder) {
        int fontColor = getFontColor(font, workbook);
        if (fontColor != Color.TRANSPARENT) {
            spanBuilder.setSpan(new ForegroundColorSpan(fontColor), 0, spanBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * setGravity replaces both axes, so LEFT, RIGHT and the default leave text at the top,
     * dropping the CENTER_VERTICAL set in createCellView; only CENTER also centres vertically.
     */
    private void applyTextAlignment(Cell cell, TextView cellView) {
        CellStyle cellStyle = cell.getCellStyle();
        if (cellStyle != null) {
            switch (cellStyle.getAlignment()) {
                case LEFT:
                    cellView.setGravity(Gravity.START);
                    break;
                case CENTER:
                    cellView.setGravity(Gravity.CENTER);
                    break;
                case RIGHT:
                    cellView.setGravity(Gravity.END);
                    break;
                default:
                    cellView.setGravity(Gravity.START);
            }
        }
    }

    // Map legacy color index to RGB: 0 to 7 and 8 to 15 are the fixed colors, then the default
    // palette
    private int getColorFromIndex(short colorIndex) {
        switch (colorIndex) {
            case 0:
            case 8:
                return Color.rgb(0, 0, 0);
            case 1:
            case 9:
                return Color.rgb(255, 255, 255);
            case 2:
            case 10:
                return Color.rgb(255, 0, 0);
            case 3:
            case 11:
                return Color.rgb(0, 255, 0);
            case 4:
            case 12:
                return Color.rgb(0, 0, 255);
            case 5:
            case 13:
                return Color.rgb(255, 255, 0);
            case 6:
            case 14:
                return Color.rgb(255, 0, 255);
            case 7:
            case 15:
                return Color.rgb(0, 255, 255);
            case 16:
                return Color.rgb(128, 0, 0);
            case 17:
                return Color.rgb(0, 128, 0);
            case 18:
                return Color.rgb(0, 0, 128);
            case 19:
                return Color.rgb(128, 128, 0);
            case 20:
                return Color.rgb(128, 0, 128);
            case 21:
                return Color.rgb(0, 128, 128);
            case 22:
                return Color.rgb(192, 192, 192);
            case 23:
                return Color.rgb(128, 128, 128);
            case 24:
                return Color.rgb(153, 153, 255);
            case 25:
                return Color.rgb(153, 51, 102);
            case 26:
                return Color.rgb(255, 255, 204);
            case 28:
                return Color.rgb(102, 0, 102);
            case 29:
                return Color.rgb(255, 128, 128);
            case 30:
                return Color.rgb(0, 102, 204);
            case 31:
                return Color.rgb(204, 204, 255);
            // Index 27 and any index above 31 land here; callers treat TRANSPARENT as no color.
            default:
                return Color.TRANSPARENT;
        }
    }

    // The all-files access settings screen gives no result; the access itself tells the grant.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && Environment.isExternalStorageManager()) {
            // The path is read from the intent again, because onCreate kept it only in a local.
            processFile(getIntent().getStringExtra("file_path"));
        }
    }

    // Permission result handler
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults array, which a cancelled request gives, counts as a denial below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reached from the pre-Android-10 request in onCreate. A grant here opens the file, if
        // that request kept it from opening, and then the save-as-PDF flow; a denial only shows a
        // toast.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (progressDialog == null) {
                    processFile(getIntent().getStringExtra("file_path"));
                }
                // processFile only starts its background task, so this dialog can appear before
                // the grid is built.
                showSaveAsPDFDialog();
            } else {
                Toast.makeText(this, "Storage permission is required to save the PDF", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Parses the file again from its path on the main thread, as a workbook separate from the one
     * on screen; a null path or a file that can't be read ends in a toast.
     */
    private void showSaveAsPDFDialog() {
        String filePath = getIntent().getStringExtra("file_path");
        if (filePath != null) {
            Workbook workbook = getWorkbook(filePath);
            if (workbook != null) {
                showFileNameDialog(workbook); // Show file name dialog first
            } else {
                Toast.makeText(this, "Error reading Excel file", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "No Excel file provided", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The name is used exactly as typed, with ".pdf" added by saveWorkbookAsPDF, so "report"
     * becomes report.pdf in Downloads. Tapping Save with an empty field only shows a toast, and
     * the dialog closes either way.
     */
    private void showFileNameDialog(Workbook workbook) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter file name");

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Save", (dialog, which) -> {
            String fileName = input.getText().toString();
            if (!fileName.isEmpty()) {
                saveWorkbookAsPDF(workbook, fileName); // Proceed with saving
            } else {
                Toast.makeText(this, "File name cannot be empty", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        // Show the dialog
        builder.show();
    }

    /**
     * Draws one page per sheet, sized from that sheet: 5 columns and 12 stored rows give 500 by 12
     * × 30 + 60 = 420 points. A file of the same name in Downloads is overwritten, the document is
     * closed even when writing fails, and only IOException leads to the error toast.
     */
    private void saveWorkbookAsPDF(Workbook workbook, String fileName) {
        try {
            // Set the file path for saving the PDF (inside Downloads folder)
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File pdfFile = new File(downloadsDir, fileName + ".pdf");

            // Create a PdfDocument
            PdfDocument pdfDocument = new PdfDocument();
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
                Sheet sheet = workbook.getSheetAt(i);

                // Get the dimensions of the sheet; an empty sheet still gets one column's width
                int maxColumns = getMaxColumns(sheet);

                // Set up a page info with a size based on the sheet content
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                        maxColumns * 100, // Width based on columns
                        sheet.getPhysicalNumberOfRows() * 30 + 60, // Height based on rows plus title area
                        i + 1
                ).create();

                // startPage and finishPage must pair before the next page starts; finishPage below
                // closes each page.
                PdfDocument.Page page = pdfDocument.startPage(pageInfo);

                // Create a Canvas to draw content on the page
                Canvas canvas = page.getCanvas();
                // One Paint serves the whole page; setCellStyle resets typeface, color and
                // alignment for each styled cell, so only a cell without a style keeps the
                // previous cell's settings.
                Paint paint = new Paint();
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD)); // Set bold typeface
                paint.setTextSize(24); // Adjust text size

                // Draw the sheet name as a title
                canvas.drawText(sheet.getSheetName(), 10, 40, paint);

                // Reset typeface to regular for cell content
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                paint.setTextSize(16); // Adjust text size for content

                // Draw Excel data onto the page
                int y = 60; // Starting y-coordinate for content
                // Only stored rows are visited and each moves y down 30, so absent rows leave no
                // gap on the page, and the last row's baseline stays 30 above the page bottom.
                for (Row row : sheet) {
                    int x = 10; // Starting x-coordinate for each row
                    // Only stored cells are drawn; the column index, not the cell's position in
                    // the row, places each one.
                    for (Cell cell : row) {
                        String text = getCellContent(cell);
                        setCellStyle(cell, paint); // Apply cell style (font, color, alignment)

                        // Draw text with specific position and style, under the cell's own column:
                        // 10 into it, or on its middle or 10 before its end, as the alignment asks.
                        // This 100 matches the per-column width used for the page size.
                        float cellX = paint.getTextAlign() == Paint.Align.CENTER ? 50
                                : paint.getTextAlign() == Paint.Align.RIGHT ? 90 : x;
                        canvas.drawText(text, cellX + cell.getColumnIndex() * 100, y, paint);
                    }
                    y += 30; // Vertical spacing between rows
                }

                pdfDocument.finishPage(page);
            }

            // Write the PDF to file
            try (OutputStream outputStream = new FileOutputStream(pdfFile)) {
                pdfDocument.writeTo(outputStream);
                outputStream.flush();
            } finally {
                pdfDocument.close();
            }
            Toast.makeText(this, "PDF saved at: " + pdfFile.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error saving PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * String form of a cell for the PDF, following the same rules as setCellContent; a null cell
     * gives the empty string.
     */
    private String getCellContent(Cell cell) {
        if (cell == null) return "";
        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    return sdf.format(cell.getDateCellValue());
                } else {
                    return String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue());
                }
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            case FORMULA:
                try {
                    return String.format(Locale.getDefault(), "%.2f", cell.getNumericCellValue());
                } catch (Exception e) {
                    try {
                        return cell.getStringCellValue();
                    } catch (Exception ex) {
                        return cell.getCellFormula();
                    }
                }
            default:
                return "";
        }
    }

    /**
     * Sets all three paint properties for each styled cell; a TRANSPARENT font color becomes black
     * here, while the on-screen path just skips the color span.
     */
    private void setCellStyle(Cell cell, Paint paint) {
        if (cell == null || cell.getCellStyle() == null) return;

        CellStyle cellStyle = cell.getCellStyle();

        // Apply font styles for PDF generation
        Font font = cell.getSheet().getWorkbook().getFontAt(cellStyle.getFontIndexAsInt());
        if (font.getBold()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }

        // Font color based on Excel
        int fontColor = getFontColor(font, cell.getSheet().getWorkbook());
        if (fontColor != Color.TRANSPARENT) {
            paint.setColor(fontColor);
        } else {
            paint.setColor(Color.BLACK); // Default to black
        }

        // Set text alignment
        switch (cellStyle.getAlignment()) {
            case LEFT:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.LEFT);
        }
    }

        /**
         * Black is the result for .xlsx fonts without an explicit RGB and after any exception;
         * .xls fonts return the table result, which is TRANSPARENT for an index the table lacks.
         * Bytes are read unsigned, so 0x80 gives 128.
         */
        private int getFontColor(Font font, Workbook workbook) {
        try {
            if (font instanceof XSSFFont) {
                XSSFColor color = ((XSSFFont) font).getXSSFColor();
                if (color != null && color.getRGB() != null) {
                    byte[] rgb = color.getRGB();
                    return Color.rgb(
                            Byte.toUnsignedInt(rgb[0]),
                            Byte.toUnsignedInt(rgb[1]),
                            Byte.toUnsignedInt(rgb[2])
                    );
                }
            } else {
                // Fallback for OLE2 format
                short colorIndex = font.getColor();
                return getColorFromIndex(colorIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.BLACK; // Default to black for text
    }

    private Workbook getWorkbook(String filePath) {
        Workbook workbook = null;
        try (InputStream inputStream = getContentResolver().openInputStream(Uri.fromFile(new File(filePath)))) {
            if (inputStream != null) {
                // The format is chosen by extension, case-sensitively, so ".XLSX" or any other
                // ending returns null. ".xlsx" does not end in ".xls", so the order of the two
                // tests does not matter. Unlike the stream overload, this one does not try both
                // parsers. Content that its parser can't read, which throws unchecked exceptions
                // as well, returns null.
                if (filePath.endsWith(".xlsx")) {
                    workbook = new XSSFWorkbook(inputStream);
                } else if (filePath.endsWith(".xls")) {
                    workbook = new HSSFWorkbook(inputStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return workbook;
    }
}
