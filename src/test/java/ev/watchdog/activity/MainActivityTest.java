/*
 * Starts MainActivity with OBD autostart on and a gateway service handed over by hand, connects it
 * over Wi-Fi or Bluetooth to an Elm327Adapter answering from a table file, and waits until the
 * pages show that table's values. setUp starts the adapter on a free port before each test and
 * tearDown closes the activity and then the adapter, so each test owns its connection. waitFor
 * polls while advancing the main looper, so results from background threads reach the views.
 */
package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import ev.watchdog.R;
import ev.watchdog.io.BluetoothGatewayService;
import ev.watchdog.io.GatewayService;
import ev.watchdog.io.WifiGatewayService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import standin.Elm327Adapter;

/** The start: from MainActivity, through a gateway, to the stand-in adapter and back to the pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private Elm327Adapter adapter;
    /**
     * The port listen(0) picked; the Wi-Fi tests put it into the address preference.
     */
    private int port;
    private GatewayService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        adapter = new Elm327Adapter(Paths.get("stubs/tables/mg_zs.txt"));
        port = adapter.listen(0);
        // Autostart option 1 lets the activity connect once started, as none of the tests tap
        // connect first.
        preferences.edit().putString(app.getString(R.string.pref_obd_autostart_option_key), "1").commit();
    }

    @After
    public void tearDown() throws Exception {
        // controller is set in start(), which every test here calls.
        controller.pause().stop().destroy();
        adapter.close();
    }

    /** Android binds the service in a device; under Robolectric the test hands it over. */
    private void provide(Class<? extends GatewayService> type) {
        service = Robolectric.buildService(type).create().get();
        // bindService for this component then receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(null));
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 30 s; each pass sleeps 10 ms for the background threads and runs 10 ms
        // of main-looper work so their results reach the views.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private String shown(MainActivity activity, int key) {
        // Page views carry their key string as tag, so a value is found by tag anywhere in the
        // pager.
        TextView view = activity.findViewById(R.id.vpgMain).findViewWithTag(activity.getString(key));
        return view.getText().toString();
    }

    private void showsTheTable(MainActivity activity) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.vpgMain)).setCurrentItem(3);
        waitFor(() -> shown(activity, R.string.view_speed_key).equals("48")
                && shown(activity, R.string.view_mileage_key).equals("23456")
                && ((TextView) activity.findViewById(R.id.tvwMaxVoltage)).getText().toString().equals("4.009V"));
        assertEquals("23456", shown(activity, R.string.view_mileage_key));
        assertEquals("54", shown(activity, R.string.view_battery_soc_key));
        // The MG's Cells page shows its coolant and motor temperatures in these rows.
        assertEquals("21", shown(activity, R.string.view_min_battery_temperature_key));
        assertEquals("45", shown(activity, R.string.view_battery_inlet_temperature_key));
        assertEquals("3.998V", ((TextView) activity.findViewById(R.id.tvwMinVoltage)).getText().toString());
    }

    /** With imperial units set, the pages still receive metric values: they convert on a tap. */
    @Test
    public void overWifiThePagesShowTheAdaptersValuesAgainAfterAReconnect() throws Exception {
        preferences.edit().putBoolean(app.getString(R.string.pref_connect_wifi_enable_option_key), true)
                .putString(app.getString(R.string.pref_other_system_of_units_option_key), "1")
                .putString(app.getString(R.string.pref_connect_wifi_address_option_key), "127.0.0.1:" + port)
                .commit();
        provide(WifiGatewayService.class);
        MainActivity activity = start();
        showsTheTable(activity);

        // Off, away from the cell map and back, then on again: the cells are polled again and
        // fill the map's new rows.
        ViewPager pager = activity.findViewById(R.id.vpgMain);
        // The first cell row's view, kept to tell when the page has built new rows.
        View cell = pager.findViewWithTag("cellVoltage1");
        // The status icon toggles the connection: this tap stops it, and the tap after the page
        // switch starts it again.
        activity.findViewById(R.id.ivwOBDStatus).performClick();
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        activity.findViewById(R.id.ivwOBDStatus).performClick();
        // A different view under the same tag shows the rows were rebuilt, and its 3.998V shows
        // the new connection filled it.
        waitFor(() -> pager.findViewWithTag("cellVoltage1") != cell
                && ((TextView) pager.findViewWithTag("cellVoltage1")).getText().toString().equals("3.998V"));
    }

    @Test
    public void overBluetoothThePagesShowTheAdaptersValues() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        preferences.edit().putBoolean(app.getString(R.string.pref_connect_bt_enable_option_key), true)
                .putString(app.getString(R.string.pref_connect_bt_list_devices_option_key), "00:11:22:33:44:55")
                .commit();
        provide(BluetoothGatewayService.class);
        MainActivity activity = start();
        // The service's private socket is Robolectric's shadowed BluetoothSocket; the adapter
        // reads what the app writes to its output sink and feeds its answers into its input
        // stream.
        ShadowBluetoothSocket socket = shadowOf((BluetoothSocket) ReflectionHelpers.getField(service, "socket"));
        adapter.serveInBackground(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        showsTheTable(activity);
    }

    @Test
    public void withNoAdapterListeningThePagesShowTheDisconnectedState() throws Exception {
        // Closing the adapter first leaves nothing listening on the port, so the connection
        // attempt fails.
        adapter.close();
        preferences.edit().putBoolean(app.getString(R.string.pref_connect_wifi_enable_option_key), true)
                .putString(app.getString(R.string.pref_connect_wifi_address_option_key), "127.0.0.1:" + port)
                .commit();
        provide(WifiGatewayService.class);
        MainActivity activity = start();

        // These run right after start with no wait: the status icon and the values are dimmed to
        // 0.4 alpha and the speed reads as a dash.
        assertEquals(0.4f, activity.findViewById(R.id.ivwOBDStatus).getAlpha(), 0f);
        TextView speed = activity.findViewById(R.id.vpgMain).findViewWithTag(activity.getString(R.string.view_speed_key));
        assertEquals(0.4f, speed.getAlpha(), 0f);
        assertEquals(activity.getString(R.string.text_dash), speed.getText().toString());
    }
}
