package app.security;

import android.util.Log;

/**
 * The app's debug log, one for the whole process, usable from static initialisers.
 */
public final class DebugLogger {

    private static final DebugLogger INSTANCE = new DebugLogger();

    private DebugLogger() {
    }

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public void logErrorWithTrace(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
