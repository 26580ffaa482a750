package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.obd.pid.VehicleModel;
import app.vehicle.BatteryLogDao;
import app.vehicle.LogDatabase;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.vehicle.VehicleStatus;

import ev.watchdog.R;
import ev.watchdog.io.TripLogCsvWriter;
import ev.watchdog.io.WifiGatewayService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.Elm327Adapter;

/** A drive through the stand-in adapter with logging on, as a paid user's settings have it. */
@RunWith(RobolectricTestRunner.class)
public class TripLoggingTest {

    /**
     * JUnit makes a new instance for each test, so this is the application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric gives each test a new app and closes its databases: the singletons start again. */
    public static void resetDatabase() {
        // The cached writable database handle is cleared with the three singletons, since it would
        // otherwise refer to a database closed along with the previous app.
        ReflectionHelpers.setStaticField(LogDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(LogDatabase.class, "writableDb", null);
        ReflectionHelpers.setStaticField(TripLogStore.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryLogDao.class, "instance", null);
    }

    @Before
    public void setUp() {
        resetDatabase();
    }

    @Test
    public void aDriveLeavesTheTripTheBatteryRowsAndTheCsvFile() throws Exception {
        Elm327Adapter adapter = new Elm327Adapter(Paths.get("stubs/tables/mg_zs.txt"));
        // The cost is stored with its currency sign and compared verbatim on the trip below. The
        // Wi-Fi address uses the port that listen(0) picked.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_obd_autostart_option_key), "1")
                .putBoolean(app.getString(R.string.pref_connect_wifi_enable_option_key), true)
                .putString(app.getString(R.string.pref_connect_wifi_address_option_key), "127.0.0.1:" + adapter.listen(0))
                .putBoolean(app.getString(R.string.pref_log_enable_option_key), true)
                .putString(app.getString(R.string.pref_log_update_period_option_key), "1")
                .putBoolean(app.getString(R.string.pref_log_full_data_option_key), true)
                .putBoolean(app.getString(R.string.pref_gps_enable_option_key), true)
                .putString(app.getString(R.string.pref_other_cost_charged_kwh_option_key), "€0.25")
                .commit();
        // The permission is granted before the activity starts, with GPS enabled in the settings.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiGatewayService service = Robolectric.buildService(WifiGatewayService.class).create().get();
        // As in StartApp, a bind to this component gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WifiGatewayService.class), service.onBind(null));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        fix.setAltitude(520);
        // These coordinates come back as CSV columns 1 to 3; altitude 520 is a double there, so it
        // prints as 520.0.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        long end = System.currentTimeMillis() + 30000;
        // The loop polls until three battery rows exist, with a 30-second wall-clock cap that
        // fails the test with "timed out". Each pass sleeps 10 ms of real time and moves the
        // looper clock by 10 ms.
        while (BatteryLogDao.getInstance(app).readRecords(null, null, null, null, null, null).size() < 3) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The drive is ended before anything is read back, so the counts below (one trip, one CSV
        // file) are taken with the app stopped.
        controller.pause().stop().destroy();
        adapter.close();

        List<VehicleData> trips = TripLogStore.getInstance(app).readRecords(null, null, null, null, null, null);
        assertEquals(1, trips.size());
        VehicleData trip = trips.get(0);
        assertEquals("SDPW1234F5K000001", trip.getVin());
        assertEquals(VehicleModel.MG_ZS_EV_44_5KWH, trip.getBatteryType());
        // Start and current odometer are expected to be equal: the drive covers no distance.
        assertEquals(23456f, trip.getStartOdometer(), 0f);
        assertEquals(23456f, trip.getOdometer(), 0f);
        // The only trip is expected to form its own group.
        assertEquals(trip.getId(), trip.getGroupId());
        assertEquals("€0.25", trip.getCostPerKwh());

        List<VehicleStatus> battery = BatteryLogDao.getInstance(app).readRecords(null, null, null, null, null, null);
        VehicleStatus snapshot = battery.get(0);
        assertEquals("SDPW1234F5K000001", snapshot.getVin());
        assertEquals(23456, snapshot.getOdometer());
        assertEquals(54.0f, snapshot.getSoc(), 0f);
        assertEquals(398.5f, snapshot.getVoltage(), 0f);
        assertEquals(1, snapshot.getType());

        // Exactly one CSV file is expected under the public Downloads folder in evwatchdog/trips.
        File[] csv = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "evwatchdog/trips").listFiles();
        assertEquals(1, csv.length);
        List<String> lines = Files.readAllLines(csv[0].toPath());
        assertTrue(lines.get(0).contains("[SDPW1234F5K000001]"));
        assertTrue(lines.get(1).startsWith("TIME;LATITUDE;LONGITUDE;ALTITUDE;ODOMETER;SPEED;BATTERY_SOC;"));
        assertTrue(lines.get(1).endsWith(";REGEN_DRIVING_PCT"));
        // A limit of -1 keeps trailing empty fields. For example, "a;b;;" gives 4 fields this way
        // but 2 without the limit, so a record with empty values at the end still has as many
        // fields as the header.
        String[] record = lines.get(2).split(";", -1);
        assertEquals(lines.get(1).split(";").length, record.length);
        // Column 0 holds the time, which is not checked.
        assertEquals("48.5;11.25;520.0", record[1] + ";" + record[2] + ";" + record[3]);
        assertEquals("23456.0", record[4]);
        assertEquals("48", record[5]);
        assertEquals("54.0", record[6]);
        assertEquals("398.5", record[10]);
    }

    @Test
    public void aCsvFileThatCannotBeOpenedTakesTheRecordsWithoutFailing() throws Exception {
        // A file stands where the trips folder goes.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "evwatchdog");
        folder.mkdirs();
        // createNewFile returns true only if nothing named trips existed yet, so the assertion
        // confirms the blocking file is really in place.
        assertTrue(new File(folder, "trips").createNewFile());
        TripLogCsvWriter csv = new TripLogCsvWriter("TripLog.csv", "evwatchdog", 1);
        VehicleData trip = new VehicleData();
        trip.setValue("VIN", "SDPW1234F5K000001");
        // The test has no assertion: it passes as long as writeRecord and close throw nothing.
        csv.writeRecord(0, trip, false);
        csv.close();
    }
}
