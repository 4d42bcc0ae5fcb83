/*
 * Pages through the PDF named by the "file_path" intent extra, one page per ViewPager2 screen, and
 * loads a banner ad on create. The path becomes a file Uri that is handed to PDFPagerAdapter.
 * onDestroy closes that adapter to release its renderer and file descriptor.
 */
package com.zalratec.files.all.type.rtf.PdfReader;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalratec.files.all.type.rtf.R;

import java.io.File;

public class pdf_reader extends AppCompatActivity {
    AdView adView6;

    private ViewPager2 viewPager;
    private PDFPagerAdapter pdfPagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        viewPager = findViewById(R.id.viewPager);

        getWindow().setStatusBarColor(getResources().getColor(R.color.pdf_color));
        adView6 =  findViewById(R.id.adView6);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView6.loadAd(adRequest);

        String path = getIntent().getStringExtra("file_path");
        // Without the extra no adapter is built, so the viewer stays empty and onDestroy skips
        // close() through its null check.
        if (path != null) {
            Uri pdfUri = Uri.fromFile(new File(path));
            setupPdfViewer(pdfUri);
        } else {
            Toast.makeText(this, "No File Path", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupPdfViewer(Uri pdfUri) {
        // Any failure, such as an unreadable file or an invalid PDF, leaves the ViewPager2 without
        // an adapter and only shows a toast.
        try {
            pdfPagerAdapter = new PDFPagerAdapter(this, pdfUri);
            viewPager.setAdapter(pdfPagerAdapter);

            // Keep only pages adjacent to current page
            viewPager.setOffscreenPageLimit(1);

            // Touch events are never consumed here
            viewPager.setOnTouchListener((v, event) -> false);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error opening PDF: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdfPagerAdapter != null) {
            pdfPagerAdapter.close();
        }
    }

}
