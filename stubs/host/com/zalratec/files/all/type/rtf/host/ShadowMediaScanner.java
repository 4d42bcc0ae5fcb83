package com.zalratec.files.all.type.rtf.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the device's media scanner, which is part of the host (Android); Robolectric's
 * own shadow records the paths but never answers. scanFile indexes each file that exists under a
 * new content URI of the external media store and tells the listener on the main thread, as the
 * scanner does once it has scanned; a file that does not exist gets a null URI. Registered for
 * every Robolectric run in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {
    private static long lastId;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            // The URI only carries a counter id starting at 1, and no media store row is written
            // behind it, unlike the device's scanner.
            Uri uri = new File(path).exists() ? MediaStore.Files.getContentUri("external", ++lastId) : null;
            if (callback != null) {
                mainThread.post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }
}
