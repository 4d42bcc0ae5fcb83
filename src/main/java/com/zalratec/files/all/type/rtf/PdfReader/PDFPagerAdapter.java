/*
 * Renders each PDF page into a bitmap shown in a ZoomageView, one RecyclerView item per page. The
 * constructor opens the Uri read-only and builds one PdfRenderer that every bind shares; its page
 * count becomes the item count. Only one page is held open at a time, in currentPage. close()
 * releases the page, the renderer and the descriptor, and must be called once the host is finished
 * with the adapter.
 */
package com.zalratec.files.all.type.rtf.PdfReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.zalratec.files.all.type.rtf.R;

import java.io.IOException;

public class PDFPagerAdapter extends RecyclerView.Adapter<PDFPagerAdapter.PDFViewHolder> {

    private Context context;
    private Uri pdfUri;
    private PdfRenderer pdfRenderer;
    private int pageCount;
    private ParcelFileDescriptor parcelFileDescriptor;
    private PdfRenderer.Page currentPage;

    public PDFPagerAdapter(Context context, Uri pdfUri) throws IOException {
        this.context = context;
        this.pdfUri = pdfUri;
        setupPdfRenderer();
    }

    private void setupPdfRenderer() throws IOException {
        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(pdfUri, "r");
        // If the resolver returns null, pdfRenderer stays null and pageCount stays 0, so
        // getItemCount reports no pages and onBindViewHolder is never reached.
        if (parcelFileDescriptor != null) {
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            pageCount = pdfRenderer.getPageCount();
        }
    }

    @NonNull
    @Override
    public PDFViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.page_item, parent, false);
        return new PDFViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PDFViewHolder holder, int position) {
        // PdfRenderer allows only one open page at a time, so the page from the previous bind is
        // closed first; otherwise openPage throws.
        if (currentPage != null) {
            currentPage.close();
        }

        // Page sizes are in points, so a 612×792 page gives a 612×792 pixel bitmap at 4 bytes per
        // pixel, about 1.9 MB, allocated anew on every bind.
        currentPage = pdfRenderer.openPage(position);

        // Create a bitmap with original dimensions
        Bitmap bitmap = Bitmap.createBitmap(
                currentPage.getWidth(),
                currentPage.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        // Render the page at its original size
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        holder.zoomageView.setImageBitmap(bitmap);
    }

    public void close() {
        // The page is closed before the renderer because PdfRenderer refuses to close while a page
        // is still open.
        if (currentPage != null) {
            currentPage.close();
        }
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }


    static class PDFViewHolder extends RecyclerView.ViewHolder {
        ZoomageView zoomageView;

        PDFViewHolder(View itemView) {
            super(itemView);

            zoomageView = itemView.findViewById(R.id.zoomageView);
        }
    }
}
