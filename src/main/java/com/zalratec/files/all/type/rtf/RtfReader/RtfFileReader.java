package com.zalratec.files.all.type.rtf.RtfReader;

import android.content.Context;
import android.net.Uri;

import com.rtfparserkit.converter.text.StringTextConverter;
import com.rtfparserkit.parser.IRtfParser;
import com.rtfparserkit.parser.RtfStreamSource;
import com.rtfparserkit.parser.standard.StandardRtfParser;

import java.io.InputStream;

public class RtfFileReader {
    public static String readRtfFile(Context context, Uri fileUri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            // Create a source and parser
            RtfStreamSource source = new RtfStreamSource(inputStream);
            IRtfParser parser = new StandardRtfParser();

            // Create converter to get text output
            StringTextConverter converter = new StringTextConverter();

            // Parse the RTF content
            parser.parse(source, converter);

            // Return the converted text
            return converter.getText();
        } catch (Exception e) {
            return "Error parsing RTF file: " + e.getMessage();
        }
    }

}
