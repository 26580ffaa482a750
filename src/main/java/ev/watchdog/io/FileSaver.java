/*
 * Draws an activity's whole window, via its decor view, into an ARGB bitmap and writes it as a PNG
 * into a folder under the public Downloads directory, creating the folder if needed.
 */
package ev.watchdog.io;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import app.security.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of an activity's window as a PNG file under Downloads/<folder>/.
 */
public class FileSaver {
    private static final DebugLogger LOGGER = DebugLogger.getInstance();
    private static final String logTag = FileSaver.class.getName();

    private final Activity activity;

    public FileSaver(Activity activity) {
        this.activity = activity;
    }

    public void save(String folder, String fileName) {
        View view = activity.getWindow().getDecorView();
        // Before layout a view can report a width or height of 0, which createBitmap rejects; the
        // max turns that into a 1 by 1 pixel image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The failure is only logged, so the caller gets no sign that the file was not
            // written.
            LOGGER.logErrorWithTrace(logTag, "Could not save " + fileName, e);
        }
    }
}
