/*
 * Runs the RTF screen on small RTF files written in the test and compares the plain text it shows,
 * including one error message for each kind of bad input. It then reuses the shared search and
 * zoom check.
 */
package com.zalratec.files.all.type.rtf.RtfReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zalratec.files.all.type.rtf.R;
import com.zalratec.files.all.type.rtf.ScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtfScreenTest extends ScreenTest {

    private String shown(String path) {
        return ((TextView) start(rtf_screen.class, path).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void showsPlainTextOfAnRtfFile() throws Exception {
        // The font table adds no text, the bold group adds only its words, each \par ends a line,
        // and \'e9 is the hex escape that must become é.
        String rtf = file("letter.rtf", "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0 Dear {\\b reader},\\par "
                + "Caf\\'e9 opens at nine.\\par}");
        assertEquals("Dear reader,\nCafé opens at nine.\n", shown(rtf));
    }

    @Test
    public void reportsMissingOrUnreadableFiles() throws Exception {
        assertEquals("Error: No file path provided", shown(null));
        // A path to a file that does not exist, and a content URI that no provider answers, each
        // give their own message.
        assertEquals("Error: File not found", shown(folder.getRoot() + "/gone.rtf"));
        assertTrue(shown("content://com.example.none/doc.rtf")
                .startsWith("Error parsing RTF file: "));
        // Text without an RTF header yields nothing to show, which gives the empty-or-unreadable
        // message.
        assertEquals("Error: File is empty or could not be read.", shown(file("plain.rtf", "not rich text")));
        // The group that is opened here is never closed, and the parser's message is shown after
        // the prefix.
        assertEquals("Error parsing RTF file: Unmatched brace", shown(file("broken.rtf", "{\\rtf1 cut")));
    }

    @Test
    public void searchesAndZooms() throws Exception {
        rtf_screen screen = start(rtf_screen.class,
                file("lines.rtf", "{\\rtf1\\ansi Alpha beta alpha\\par Gamma\\par beta\\par}"));
        checkSearchAndZoom(screen);
    }
}
