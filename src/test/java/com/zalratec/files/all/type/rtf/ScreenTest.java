/*
 * Shared base for the screen tests. It writes input files into a temporary folder, then starts an
 * activity with an intent that carries the path as the extra file_path and takes it through
 * create, start and resume. It also sets the app's all-files access app-op, runs the main looper,
 * collects views of a given type in layout order, and holds the search and zoom check that the
 * text and RTF screens share.
 */
package com.zalratec.files.all.type.rtf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts a screen as the host does: its activity, with the String extra file_path. */
public abstract class ScreenTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes a file for the test and gives its path. */
    protected String file(String name, String content) throws IOException {
        // The text is encoded as UTF-8, which is the encoding the RTF and text tests expect when
        // they read characters such as é back.
        return file(name, content.getBytes(StandardCharsets.UTF_8));
    }

    protected String file(String name, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), name);
        // An existing file with the same name is overwritten, so a test can reuse a name such as
        // budget.xlsx.
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    protected <T extends Activity> T start(Class<T> screen, String path) {
        return host(screen, path).get();
    }

    /** The started screen's controller, through which the host also ends it. */
    protected <T extends Activity> ActivityController<T> host(Class<T> screen, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null path leaves the extra out entirely, which is how the tests reach each screen's
        // no-path branch.
        if (path != null) {
            intent.putExtra("file_path", path);
        }
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // once this returns.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Sets the app's all-files access, which the screens check before reading or saving. */
    protected static void allFilesAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        // The mode is set for this app's own uid and package name, which is what a check made by
        // the app itself looks up.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), mode);
    }

    protected static void idle() {
        // Runs every main-looper task that is due within the next second, including posted and
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Every view of the given type below root, in layout order. */
    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is added before its children, depth first. This preorder is the layout order
        // that index-based checks rely on.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The search and zoom of the text and RTF screens, shown with the lines "Alpha beta alpha",
     * "Gamma" and "beta": a search colours the first match of each matching line red, whatever
     * its case; an empty search shows the text first shown again. The zoom buttons change the
     * size by 2 sp and apply nothing under 12 sp.
     */
    protected static void checkSearchAndZoom(Activity screen) {
        TextView text = screen.findViewById(R.id.textView);
        EditText search = screen.findViewById(R.id.searchBar);
        String original = text.getText().toString();

        // The search ignores case, so BETA finds "beta". Only the first match in each line is
        // coloured.
        search.setText("BETA");
        Spanned shown = (Spanned) text.getText();
        assertEquals("Alpha beta alpha\nGamma\nbeta\n", shown.toString());
        ForegroundColorSpan[] spans = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(6, shown.getSpanStart(spans[0]));
        assertEquals(10, shown.getSpanEnd(spans[0]));
        assertEquals(23, shown.getSpanStart(spans[1]));

        search.setText("");
        assertEquals(original, text.getText().toString());

        float density = screen.getResources().getDisplayMetrics().scaledDensity;
        // Dividing the pixel size by scaledDensity turns it back into sp. The start size is 16 sp.
        assertEquals(16, text.getTextSize() / density, 0.01);
        screen.findViewById(R.id.btnZoomIn).performClick();
        assertEquals(18, text.getTextSize() / density, 0.01);
        // From 18 sp, the first three clicks give 16, 14 and 12. The fourth would give 10, which
        // is below 12, so it is not applied.
        for (int i = 0; i < 4; i++) {
            screen.findViewById(R.id.btnZoomOut).performClick();
        }
        assertEquals(12, text.getTextSize() / density, 0.01);
    }
}
