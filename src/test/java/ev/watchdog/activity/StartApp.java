package ev.watchdog.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.net.upload.LogUploader;
import app.net.upload.StationFinder;

import ev.watchdog.R;
import ev.watchdog.io.BluetoothGatewayService;
import ev.watchdog.io.GatewayService;
import ev.watchdog.io.WifiGatewayService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import standin.Elm327Adapter;
import standin.StationServer;
import standin.UploadServer;

/**
 * Starts the app under Robolectric, the way a device would: the ELM327 stand-in answers from a
 * response table (-Dtable, default the MG ZS), the app connects to it over Wi-Fi or, with
 * -Dlink=bluetooth, over the Bluetooth socket, polls for -Dseconds (default 20), and leaves a
 * picture of each page in target/page-N.png. The upload and charging-station servers are the HTTPS
 * stand-ins, to which the encoded server texts are mapped. Not part of the test run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets each server take a free port, so the URLs below are built from getPort, read
        // after start.
        UploadServer uploads = new UploadServer(0);
        uploads.start();
        StationServer stations = new StationServer(0, "standin-key", new File("stubs/stations.json"));
        stations.start();
        System.setProperty("standin.decode." + ReflectionHelpers.getField(LogUploader.getInstance(app), "serverBaseUrl"),
                "https://127.0.0.1:" + uploads.getPort() + "/");
        System.setProperty("standin.decode." + ReflectionHelpers.getStaticField(StationFinder.class, "encodedEndpoint"),
                "https://127.0.0.1:" + stations.getPort() + "/poi/");
        System.setProperty("standin.decode." + ReflectionHelpers.getStaticField(StationFinder.class, "encodedApiKey"), "standin-key");
        Elm327Adapter adapter = new Elm327Adapter(Paths.get(System.getProperty("table", "stubs/tables/mg_zs.txt")));
        boolean bluetooth = "bluetooth".equals(System.getProperty("link"));
        // The Bluetooth and Wi-Fi flags are opposite, so exactly one link is enabled. The Wi-Fi
        // address carries the port the adapter got from listen(0). commit writes synchronously, so
        // the values are stored before the service and the activity start.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_obd_autostart_option_key), "1")
                .putBoolean(app.getString(R.string.pref_connect_bt_enable_option_key), bluetooth)
                .putString(app.getString(R.string.pref_connect_bt_list_devices_option_key), "00:11:22:33:44:55")
                .putBoolean(app.getString(R.string.pref_connect_wifi_enable_option_key), !bluetooth)
                .putString(app.getString(R.string.pref_connect_wifi_address_option_key), "127.0.0.1:" + adapter.listen(0))
                .commit();
        // The permission is granted on both links, not only for Bluetooth.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Class<? extends GatewayService> type = bluetooth ? BluetoothGatewayService.class : WifiGatewayService.class;
        GatewayService service = Robolectric.buildService(type).create().get();
        // This binder is returned for any bind to this component, so the app talks to the service
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted before the service's socket field is read below.
        shadowOf(Looper.getMainLooper()).idle();
        if (bluetooth) {
            // On the Bluetooth link the adapter serves the shadow socket's streams: it reads what
            // the app writes to the output sink and feeds replies into the input. On the Wi-Fi
            // link it already serves through the port it listens on.
            ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) ReflectionHelpers.getField(service, "socket"));
            adapter.serveInBackground(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        }
        ViewPager pager = activity.findViewById(R.id.vpgMain);
        // Each pass sleeps 10 ms of real time for the background threads and moves the main
        // looper's clock 10 ms, so delayed messages fire. With the default of 20 seconds that
        // gives at most about 2000 passes.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 20);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Without smooth scrolling the pager jumps straight to the page, and idle lets layout
            // finish before the page is drawn.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // The path is relative to the working directory, and FileOutputStream throws if target
            // does not exist.
            try (FileOutputStream out = new FileOutputStream("target/page-" + page + ".png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        adapter.close();
        uploads.stop();
        stations.stop();
    }
}
