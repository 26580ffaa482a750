package app.security;

import android.os.Environment;
import android.util.Log;

import ev.watchdog.activity.ConfigActivity;
import ev.watchdog.activity.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's debug log, one for the whole process, usable from static initialisers. It writes to
 * logcat, and also to Downloads/<folder>/debug/ when the debug-to-file setting is on. The setting
 * is read once, at the first message after the app has started, since changing it asks for a
 * restart.
 */
public final class DebugLogger {

    private static final DebugLogger INSTANCE = new DebugLogger();

    private Boolean toFile;
    private File logFile;

    private DebugLogger() {
    }

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, message);
        writeToFile("D", tag, message);
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
        writeToFile("E", tag, message);
    }

    public void logErrorWithTrace(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
        writeToFile("E", tag, message + "\n" + Log.getStackTraceString(error));
    }

    private synchronized void writeToFile(String level, String tag, String message) {
        if (toFile == null) {
            if (MainActivity.getAppContext() == null) {
                return;
            }
            toFile = ConfigActivity.isDebugToFileEnabled();
            if (toFile) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        ConfigActivity.getFilesDirname() + File.separator + "debug");
                dir.mkdirs();
                logFile = new File(dir, "DebugLog" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".log");
            }
        }
        if (toFile) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + level + " " + tag + ": " + message + "\n");
            } catch (IOException e) {
                Log.e(DebugLogger.class.getName(), "Write to debug log file failed: " + e);
            }
        }
    }
}
