package com.zalratec.files.all.type.rtf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of starting a screen, as {@code am start -n <package>/<activity> --es file_path
 * <path>} would on a device whose user has granted storage access. Run under Robolectric:
 * {@code mvn test -Dtest=AmStart -Dactivity=TxtReader.TxtReader -Dfile_path=<path>}. It lets the
 * screen settle, writes a PNG screenshot of the window to target/screenshot.png and prints its
 * path and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmStart {
    static final String PACKAGE = "com.zalratec.files.all.type.rtf";

    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        // Unlike am start's full component, the activity is joined to PACKAGE, so
        // TxtReader.TxtReader names PACKAGE.TxtReader.TxtReader; an unset property leaves a name
        // ending in null, which Class.forName cannot load.
        intent.setClassName(PACKAGE, PACKAGE + "." + System.getProperty("activity"));
        String path = System.getProperty("file_path");
        if (path != null) {
            intent.putExtra("file_path", path);
        }
        // All-files access is granted once the device has its external storage.
        ShadowEnvironment.addExternalDir("sdcard");
        // Background work runs as it is queued; the idle below lets the screen's delays pass.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The class is loaded by name from the classpath instead of being resolved through the
        // package manager as on a device.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screenshot = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("Screenshot: " + screenshot);
    }
}
