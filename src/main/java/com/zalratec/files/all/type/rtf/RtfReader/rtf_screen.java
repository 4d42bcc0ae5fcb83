package com.zalratec.files.all.type.rtf.RtfReader;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalratec.files.all.type.rtf.R;

import java.io.File;

public class rtf_screen extends AppCompatActivity {
    private ImageView btnZoomIn, btnZoomOut;
    private TextView textView;
    private EditText searchBar;
    private MenuItem saveMenuItem;
    private File currentFile;
    private String originalContent = "";
    private float currentTextSize;
    private static final int STORAGE_PERMISSION_CODE = 100;
    AdView adView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtf_screen);

        initializeViews();
        readTextFile();
        setupViews();


        
        adView2 = findViewById(R.id.adView2);
        AdRequest adRequest=new AdRequest.Builder().build();
        adView2.loadAd(adRequest);

        currentTextSize = textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
        btnZoomIn= findViewById(R.id.btnZoomIn);

        btnZoomOut = findViewById(R.id.btnZoomOut);

        btnZoomIn.setOnClickListener(v -> changeTextSize(2));
        btnZoomOut.setOnClickListener(v -> changeTextSize(-2));


        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                performSearch();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

    }


    private void changeTextSize(int sizeChange) {
        currentTextSize += sizeChange;
        // Minimum text size to prevent text from becoming too small
        if (currentTextSize >= 12) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);
        } else {
            currentTextSize -= sizeChange;
        }
    }

    private void performSearch() {
        String searchText = searchBar.getText().toString().toLowerCase();
        if (searchText.isEmpty()) {
            textView.setText(originalContent);
            return;
        }

        // Create a spannable string for highlighted text
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] lines = originalContent.split("\n");

        for (String line : lines) {
            if (line.toLowerCase().contains(searchText)) {
                int startIndex = line.toLowerCase().indexOf(searchText);
                int endIndex = startIndex + searchText.length();

                SpannableString spannableString = new SpannableString(line + "\n");
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.RED),
                        startIndex,
                        endIndex,
                        0
                );
                builder.append(spannableString);
            } else {
                builder.append(line + "\n");
            }
        }

        if (builder.getSpans(0, builder.length(), ForegroundColorSpan.class).length > 0) {
            textView.setText(builder);
        } else {
            textView.setText("No matches found");
        }
    }

    private void initializeViews() {

        textView = findViewById(R.id.textView);
        searchBar = findViewById(R.id.searchBar);
        if (textView == null) {
            throw new RuntimeException("TextView not found in layout. Please check your layout file.");
        }
    }

    private void setupViews() {

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextIsSelectable(true);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);

    }


    private void readTextFile() {
        try {
            String filePath = getIntent().getStringExtra("file_path");
            if (filePath == null) {
                textView.setText("Error: No file path provided");
                return;
            }

            Uri fileUri = getFileUri(filePath);
            // getFileUri has already shown the error message
            if (fileUri == null) {
                return;
            }
            String content = RtfFileReader.readRtfFile(this, fileUri);
            if (content != null && content.length() > 0) {
                originalContent = content;
                textView.setText(content);

            } else {
                textView.setText("Error: File is empty or could not be read.");
            }
        } catch (Exception e) {
            Log.e("RTFReader", "Error reading file", e);
            textView.setText("Error reading file: " + e.getMessage());
        }
    }

    private Uri getFileUri(String filePath) {
        if (filePath.startsWith("content://")) {
            return Uri.parse(filePath);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                textView.setText("Error: File not found");
                return null;
            }
            return Uri.fromFile(file);
        }
    }
}
