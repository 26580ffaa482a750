/*
 * Runs the app's server sync and nearby charging station lookup against local HTTPS servers
 * started for each test, one taking uploads and one serving stations from a JSON file. setUp
 * clears the singletons and EventBus, starts both servers and, through map(), ties the uploader's
 * URL and the finder's endpoint and key to them; tearDown stops all that the test started. The
 * sync tests store a battery row and a trip as unsynced, start MainActivity connected over Wi-Fi
 * to an Elm327Adapter, and wait on posted rows, synced flags and the network icon. The others
 * drive the sync checkbox in settings and a simulated GPS fix.
 */
package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.net.upload.LogUploader;
import app.net.upload.StationFinder;
import app.security.AesHelper;
import app.vehicle.BatteryLogDao;
import app.vehicle.LogDatabase;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.vehicle.VehicleStatus;
import app.vehicle.codes.NetworkState;

import ev.watchdog.R;
import ev.watchdog.io.GatewayService;
import ev.watchdog.io.WifiGatewayService;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.Elm327Adapter;
import standin.StationServer;
import standin.UploadServer;

/** Server sync and nearby charging stations, against the HTTPS stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** The VIN of the MG ZS response table. */
    private static final String VIN = "SDPW1234F5K000001";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private UploadServer uploads;
    private StationServer stationServer;
    private Elm327Adapter adapter;
    private ActivityController<MainActivity> controller;
    private VehicleStatus battery;
    private VehicleData trip;

    /**
     * Puts value into the system property named standin.decode. followed by the encoded value's
     * string form; aFailedUploadLeavesTheRowsUnsynced clears one such property to make uploads
     * fail.
     */
    private static void map(Object encoded, String value) {
        System.setProperty("standin.decode." + encoded, value);
    }

    @Before
    public void setUp() throws Exception {
        // Each test has a fresh app; the singletons would keep the last test's, and EventBus's
        // main-thread poster may be left stuck by the last test's looper.
        for (Class<?> type : Arrays.asList(LogDatabase.class, BatteryLogDao.class, TripLogStore.class,
                LogUploader.class, StationFinder.class)) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "appContext", app);
        MainActivity.stations.clear();
        // Port 0 lets each server take a free port, read back with getPort() for the URLs below.
        uploads = new UploadServer(0);
        uploads.start();
        // The station server expects test-key, the same value mapped for the finder's encoded key
        // below.
        stationServer = new StationServer(0, "test-key", new File("stubs/stations.json"));
        stationServer.start();
        // The uploader's URL field is read from a new instance, created here after the reset
        // above; the finder's endpoint and key are static fields.
        map(ReflectionHelpers.getField(LogUploader.getInstance(app), "serverBaseUrl"), "https://127.0.0.1:" + uploads.getPort() + "/");
        map(ReflectionHelpers.getStaticField(StationFinder.class, "encodedEndpoint"), "https://127.0.0.1:" + stationServer.getPort() + "/poi/");
        map(ReflectionHelpers.getStaticField(StationFinder.class, "encodedApiKey"), "test-key");
    }

    @After
    public void tearDown() throws Exception {
        // controller and adapter stay null in tests that never start MainActivity or never
        // connect.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (adapter != null) {
            adapter.close();
        }
        uploads.stop();
        stationServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * A battery row and a trip of an earlier drive, stored as the logger stores them; then the
     * start with sync on (a paid user's stored setting), connected to the adapter stand-in.
     */
    private MainActivity startWithUnsyncedRows() throws Exception {
        // Odometer 23000 and SoH 96.5 are checked later in the uploaded battery row.
        battery = new VehicleStatus();
        battery.setVin(VIN);
        battery.setAppId(ConfigActivity.getAppId());
        battery.put("ODOMETER", "23000");
        battery.put("BATTERY_SOH", "96.5");
        BatteryLogDao.getInstance(app).insertRecord(battery);
        trip = new VehicleData();
        trip.setVin(VIN);
        trip.setAppId(ConfigActivity.getAppId());
        // The first setOdometer gives the start reading and the second the end, as the uploaded
        // START_ODOMETER 22950 and END_ODOMETER 23000 show.
        trip.setOdometer(22950f);
        trip.setOdometer(23000f);
        TripLogStore.getInstance(app).createRecord(trip);

        adapter = new Elm327Adapter(Paths.get("stubs/tables/mg_zs.txt"));
        preferences.edit().putString(app.getString(R.string.pref_obd_autostart_option_key), "1")
                .putBoolean(app.getString(R.string.pref_connect_wifi_enable_option_key), true)
                .putString(app.getString(R.string.pref_connect_wifi_address_option_key), "127.0.0.1:" + adapter.listen(0))
                .putBoolean(app.getString(R.string.pref_database_sync_to_server_option_key), true)
                .commit();
        GatewayService service = Robolectric.buildService(WifiGatewayService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiGatewayService.class), service.onBind(null));
        // Not idled here: the callers' waitFor runs the main looper while the uploads go on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private boolean batterySynced() {
        // Rereads the stored row by id, so the flag is the one the upload wrote rather than the
        // in-memory object's.
        return BatteryLogDao.getInstance(app).readRecords(null, "ID=" + battery.getId(), null, null, null, null).get(0).isSynced();
    }

    private boolean tripSynced() {
        return TripLogStore.getInstance(app).readRecords(null, "ID=" + trip.getId(), null, null, null, null).get(0).isSynced();
    }

    private static int netStatus(MainActivity activity) {
        // The network icon's drawable level holds a NetworkState code.
        return ((ImageView) activity.findViewById(R.id.ivwNetStatus)).getDrawable().getLevel();
    }

    private static JSONObject stored(UploadServer server, String endpoint, Object id) {
        // The first row posted to the endpoint whose ID matches, or null until it arrives.
        return server.getRows(endpoint).stream().filter(row -> id.equals(row.opt("ID"))).findFirst().orElse(null);
    }

    @Test
    public void theStartChecksMembershipAndUploadsTheUnsyncedRows() throws Exception {
        // A beta flag left from before: the check asks again and the stand-in says no. With
        // logging on, each log period's snapshot goes up too.
        preferences.edit().putBoolean(app.getString(R.string.pref_betatester), true)
                .putBoolean(app.getString(R.string.pref_log_enable_option_key), true).commit();
        MainActivity activity = startWithUnsyncedRows();
        // Waits for all of: both rows posted and marked synced, a snapshot posted, the beta flag
        // cleared and the icon back at idle.
        waitFor(() -> stored(uploads, "post_batt_data_v8.php", battery.getId()) != null
                && !uploads.getRows("post_batt_snap_v8.php").isEmpty()
                && stored(uploads, "post_trip_data_v8.php", trip.getId()) != null
                && batterySynced() && tripSynced()
                && !preferences.getBoolean(app.getString(R.string.pref_betatester), true)
                && netStatus(activity) == NetworkState.NET_IDLE.getCode());

        JSONObject row = stored(uploads, "post_batt_data_v8.php", battery.getId());
        assertEquals(VIN, row.getString("VIN"));
        assertEquals(23000, row.getInt("ODOMETER"));
        assertEquals(96.5, row.getDouble("BATTERY_SOH"), 0.001);
        row = uploads.getRows("post_batt_snap_v8.php").get(0);
        assertEquals(VIN, row.getString("VIN"));
        // 23456 is the odometer the adapter reports, not the stored 23000.
        assertEquals(23456, row.getInt("ODOMETER"));
        row = stored(uploads, "post_trip_data_v8.php", trip.getId());
        assertEquals(22950, row.getDouble("START_ODOMETER"), 0.001);
        assertEquals(23000, row.getDouble("END_ODOMETER"), 0.001);

        // Settings opened from the start, as for a user who is no member: sync stays limited.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the menu tap started.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // With membership refused, the sync option is disabled and its stored value turned off.
        assertFalse(config.findPreference(app.getString(R.string.pref_database_sync_to_server_option_key)).isEnabled());
        assertFalse(preferences.getBoolean(app.getString(R.string.pref_database_sync_to_server_option_key), true));
    }

    @Test
    public void aFailedUploadLeavesTheRowsUnsynced() throws Exception {
        // Removing the mapping for the uploader's URL cuts uploads off from the local server, so
        // they end in NET_ERROR.
        System.clearProperty("standin.decode." + ReflectionHelpers.getField(LogUploader.getInstance(app), "serverBaseUrl"));
        MainActivity activity = startWithUnsyncedRows();
        waitFor(() -> netStatus(activity) == NetworkState.NET_ERROR.getCode());
        assertFalse(batterySynced());
        assertFalse(tripSynced());
    }

    @Test
    public void theSyncCheckboxOptsInAndOutOnTheServer() throws Exception {
        // Settings of a paid user: not the free release.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)
                .putExtra("VIN", VIN).putExtra("freeRelease", false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The id expected on the clipboard and at the server for this VIN.
        String netId = AesHelper.encrypt(VIN, AesHelper.createKey());

        // The first click opts in: its dialog is confirmed, the id is copied to the clipboard and
        // the server records it as not frozen.
        clickSync(config);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(netId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitFor(() -> Boolean.FALSE.equals(uploads.getFrozenStates().get(netId)));

        // The second click, with no dialog answered, opts out and the server marks the id frozen.
        clickSync(config);
        waitFor(() -> Boolean.TRUE.equals(uploads.getFrozenStates().get(netId)));
    }

    private void clickSync(ConfigActivity config) {
        // The root adapter's positions match the preference list's rows, so clicking the row at
        // the sync preference's position is handled as a tap on it.
        ListAdapter items = config.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == config.findPreference(app.getString(R.string.pref_database_sync_to_server_option_key))) {
                config.getListView().performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void aLocationGivesTheNearestStationsInTheListWithTheirDistances() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Settings take a period and a distance typed with a decimal comma.
        preferences.edit().putBoolean(app.getString(R.string.pref_gps_enable_option_key), true)
                .putString(app.getString(R.string.pref_gps_update_period_option_key), "1,5")
                .putString(app.getString(R.string.pref_gps_distance_period_option_key), "2,5").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationRequest request = shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals(1500, request.getIntervalMillis());
        assertEquals(2.5f, request.getMinUpdateDistanceMeters(), 0f);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.0);
        here.setLongitude(10.0);
        // The fix reaches the app's listener; the station lookup it starts ends with the icon back
        // at idle.
        shadowOf(locations).simulateLocation(here);
        waitFor(() -> netStatus(activity) == NetworkState.NET_IDLE.getCode());

        shadowOf(activity).clickMenuItem(R.id.action_charging_stations);
        ChargingStationListActivity list = Robolectric.buildActivity(ChargingStationListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListAdapter rows = list.getListAdapter();
        // Five stations, nearest first; distances under 10 km show one decimal, while 56 km shows
        // none.
        String[] distances = {"1.1km", "3.3km", "7.9km", "8.9km", "56km"};
        assertEquals(distances.length, rows.getCount());
        for (int i = 0; i < distances.length; i++) {
            TextView distance = rows.getView(i, null, list.getListView()).findViewById(R.id.tvwCardDistance);
            assertEquals(distances[i], distance.getText().toString());
        }
        TextView title = rows.getView(0, null, list.getListView()).findViewById(R.id.tvwCardTitle);
        assertEquals("Mill Square", title.getText().toString());
    }
}
