/*
 * Turns on the debug-to-file preference, makes DebugLogger start afresh, logs one error and reads
 * it back from the debug folder of the logging directory under the public Downloads directory.
 */
package app.security;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import ev.watchdog.R;
import ev.watchdog.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugLoggerTest {

    @Test
    public void withDebugToFileOnTheLogAlsoGoesToAFileUnderDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_other_debug_to_file_option_key), true).commit();
        // The static appContext is pointed at the test application before the logger is fetched.
        ReflectionHelpers.setStaticField(MainActivity.class, "appContext", app);
        DebugLogger logger = DebugLogger.getInstance();
        // The singleton outlives each test, so toFile is cleared before logging and again at the
        // end, leaving no value behind for another test.
        ReflectionHelpers.setField(logger, "toFile", null);

        logger.logError("tag", "adapter lost");

        File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                app.getString(R.string.default_dirname_logging) + "/debug").listFiles();
        // Only the first file listed is read; the expected line is the level letter, the tag, a
        // colon and the message.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("E tag: adapter lost"));
        ReflectionHelpers.setField(logger, "toFile", null);
    }
}
