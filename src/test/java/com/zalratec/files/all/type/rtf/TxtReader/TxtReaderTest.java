/*
 * Tests the text screen. It shows the file as HTML, can switch to a RichEditor for editing, and
 * saves through a Save As dialog. The editor is a WebView, so the tests stand in for its page and
 * script: they finish loading the page through its WebViewClient, feed typed HTML in as a callback
 * URL, and read back the last script the screen sent. Saving is checked for a file beside the
 * original, for Documents when there is no file, and for a detour through the all-files access
 * setting. Leaving with unsaved changes must prompt first, and discarding them must restore the
 * original text.
 */
package com.zalratec.files.all.type.rtf.TxtReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalratec.files.all.type.rtf.R;
import com.zalratec.files.all.type.rtf.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.wasabeef.richeditor.RichEditor;

@RunWith(RobolectricTestRunner.class)
public class TxtReaderTest extends ScreenTest {
    /**
     * Same lines as the shared search and zoom check expects, and also the text the editor must
     * hold again after a discard.
     */
    private static final String LINES = "Alpha beta alpha\nGamma\nbeta\n";

    private TxtReader screen;
    private RichEditor editor;

    /** Opens notes.txt and switches to the editor, whose page the host has loaded. */
    private void startEditing() throws Exception {
        startEditing(file("notes.txt", LINES));
    }

    private void startEditing(String path) {
        screen = start(TxtReader.class, path);
        editor = screen.findViewById(R.id.editor);
        // The edit button hides the text view and shows the editor and its toolbar.
        screen.findViewById(R.id.fabEdit).performClick();
        // Robolectric never loads the editor page. Calling onPageFinished with its asset URL is
        // what lets the editor take the text and accept commands.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        idle();
    }

    /** What the editor reports when the user types: its new HTML, as a callback URL. */
    private void type(String html) {
        // RichEditor reports edits through URLs with this scheme. Passing one to its client makes
        // the screen see the HTML as if the user had typed it.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + html);
    }

    /** Clicks a button of the latest dialog, whose handler runs on the main looper. */
    private static void press(int button) {
        // Button handlers post their work, so the looper is idled before any result is checked.
        dialog().getButton(button).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        ListView list = dialog().getListView();
        // Clicks the list item at this position, using the adapter's own view for it, the same as
        // a tap on a single-choice dialog.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    private String lastScript() {
        // The javascript: URL of the last script the screen evaluated in the editor.
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    @Test
    public void showsTheFileAsHtmlOrTellsWhyNot() throws Exception {
        screen = start(TxtReader.class, file("notes.txt", "Plain and <b>bold</b>\nnext line\n"));
        Spanned shown = (Spanned) ((TextView) screen.findViewById(R.id.textView)).getText();
        // Rendered as HTML, the newline becomes a space, and the bold tag becomes a StyleSpan
        // covering just "bold".
        assertEquals("Plain and bold next line", shown.toString().trim());
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals("bold", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());

        start(TxtReader.class, null);
        assertEquals("No File Path", ShadowToast.getTextOfLatestToast());
        start(TxtReader.class, folder.getRoot() + "/gone.txt");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error reading file: "));
    }

    @Test
    public void searchesAndZooms() throws Exception {
        checkSearchAndZoom(start(TxtReader.class, file("lines.txt", LINES)));
    }

    @Test
    public void editModeSendsEachFormattingCommandToTheEditor() throws Exception {
        startEditing();
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomAppBar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.textView).getVisibility());

        // Each button must send the command at the same index in commands, so the two arrays have
        // to stay in step.
        int[] buttons = {R.id.action_bold, R.id.action_italic, R.id.action_underline,
                R.id.action_strikethrough, R.id.action_superscript, R.id.action_subscript,
                R.id.action_align_left, R.id.action_align_center, R.id.action_align_right,
                R.id.action_bullet, R.id.action_numbered, R.id.action_indent, R.id.action_outdent,
                R.id.action_undo, R.id.action_redo};
        String[] commands = {"setBold", "setItalic", "setUnderline", "setStrikeThrough",
                "setSuperscript", "setSubscript", "setJustifyLeft", "setJustifyCenter",
                "setJustifyRight", "setBullets", "setNumbers", "setIndent", "setOutdent", "undo", "redo"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals("javascript:RE." + commands[i] + "();", lastScript());
        }

        screen.findViewById(R.id.action_font_size).performClick();
        // The third font size choice must set size 20.
        pick(2);
        assertEquals("javascript:RE.setFontSize('20');", lastScript());
        screen.findViewById(R.id.action_font_family).performClick();
        pick(3);
        // The font family is applied through loadUrl, not evaluateJavascript, so it is checked
        // against the last loaded URL.
        assertTrue(shadowOf(editor).getLastLoadedUrl().endsWith("document.execCommand('fontName', false, 'monospace');"));
        screen.findViewById(R.id.action_text_color).performClick();
        // Tapping the sixth swatch in the colour grid must send red as a hex string. For the
        // background, the eighth swatch must send blue.
        views(dialog().getWindow().getDecorView(), GridLayout.class).get(0).getChildAt(5).performClick();
        assertEquals("javascript:RE.setTextColor('#FF0000');", lastScript());
        screen.findViewById(R.id.action_bg_color).performClick();
        views(dialog().getWindow().getDecorView(), GridLayout.class).get(0).getChildAt(7).performClick();
        assertEquals("javascript:RE.setTextBackgroundColor('#0000FF');", lastScript());
        // Picking a colour closes its dialog.
        assertFalse(dialog().isShowing());
    }

    @Test
    public void anEditShowsSaveAndSaveAsWritesTheHtmlBesideTheOriginal() throws Exception {
        // Gives Environment an external storage root, which the save paths use.
        ShadowEnvironment.addExternalDir("sdcard");
        startEditing();
        View window = screen.getWindow().getDecorView();
        // The Save item is absent from the menu until there is an edit.
        assertNull(window.findViewById(R.id.action_save));
        type("<b>Changed</b>");
        idle();
        // Idling lets the menu be rebuilt after the edit, and the Save item is then shown.
        assertTrue(window.findViewById(R.id.action_save).isShown());

        shadowOf(screen).clickMenuItem(R.id.action_save);
        EditText name = views(dialog().getWindow().getDecorView(), EditText.class).get(0);
        // The suggested name is the original name with _new added before .txt. A typed name
        // without an extension gets .txt added.
        assertEquals("notes_new.txt", name.getText().toString());
        name.setText("copy");
        press(DialogInterface.BUTTON_POSITIVE);

        // The file is saved in the original's own folder and holds the editor's HTML as it is.
        // Saving also returns the screen to view mode, rendering that HTML.
        File saved = new File(folder.getRoot(), "copy.txt");
        assertEquals("<b>Changed</b>", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("Changed", ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        // The saved file is also recorded as a content URI of the app's provider, and the URI must
        // open to the same bytes.
        String uri = screen.getSharedPreferences("FilePrefs", Context.MODE_PRIVATE).getString("last_saved_file_uri", null);
        assertTrue(uri.startsWith("content://com.zalratec.files.all.type.rtf.provider/"));
        try (InputStream in = screen.getContentResolver().openInputStream(Uri.parse(uri))) {
            assertEquals("<b>Changed</b>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void withoutAFileSaveAsOffersNewTxtInDocuments() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // With no file path, the screen starts empty, and Save As suggests new.txt inside the
        // Documents folder of external storage.
        startEditing(null);
        type("Fresh");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertEquals("new.txt", views(dialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        File saved = new File(Environment.getExternalStorageDirectory(), "Documents/new.txt");
        assertEquals("Fresh", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void saveWithoutStorageAccessAsksForIt() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        startEditing();
        // Access is taken away after the editor has started, so the check happens only when
        // saving.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        type("Changed");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        press(DialogInterface.BUTTON_POSITIVE);

        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The intent is for this app's own access setting, and nothing is written before access is
        // granted.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertFalse(new File(folder.getRoot(), "notes_new.txt").exists());

        // Back from the settings with access granted, Save As is offered again and saves.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // When the settings screen returns with access, the Save As dialog is shown again, and
        // confirming it saves under the suggested name.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Changed", new String(Files.readAllBytes(
                new File(folder.getRoot(), "notes_new.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void leavingEditModeOrGoingBackWithChangesPromptsAndDiscardRestores() throws Exception {
        startEditing();
        type("Changed");
        // Back with unsaved changes shows a prompt instead of finishing.
        screen.onBackPressed();
        assertTrue(dialog().isShowing());
        // The neutral button dismisses the prompt and keeps the screen open.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.fabEdit).performClick();
        // The negative button, from the prompt on leaving edit mode, discards the edit. It puts
        // the original text back in the editor and returns to view mode.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LINES, editor.getHtml());
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
        // Once the changes are discarded, back finishes the screen without a prompt.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
