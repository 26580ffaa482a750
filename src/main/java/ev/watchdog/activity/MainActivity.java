/*
 * Runs a live session with the car's adapter. onCreate builds the six pages, applies settings and
 * may start connecting. Binding a gateway service resets the trip and posts tick, which queues one
 * batch of commands. Each CommandTask event feeds its values into trip; the batch's last job posts
 * the values to the pages, logs once per log period and posts tick again, so batches run back to
 * back. disconnect stops this loop and ends the trip, while other events update the status icons,
 * toasts and the shared station list.
 */
package ev.watchdog.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.diagnostics.CommandRegistry;
import app.diagnostics.CommandTask;
import app.diagnostics.ScheduledCommand;
import app.net.model.AlertEvent;
import app.net.model.ArrayPayload;
import app.net.model.BackPressedEvent;
import app.net.model.ConnectionResult;
import app.net.model.ItemGroup;
import app.net.model.StateHolder;
import app.net.model.TextFlagValue;
import app.net.upload.LogUploader;
import app.net.upload.StationFinder;
import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.BatteryLogDao;
import app.vehicle.ChargeStation;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.vehicle.VehicleStatus;
import app.vehicle.codes.NetworkState;
import app.vehicle.codes.OperatingMode;
import app.vehicle.spec.VehicleSpecs;

import ev.watchdog.R;
import ev.watchdog.io.BluetoothGatewayService;
import ev.watchdog.io.GatewayService;
import ev.watchdog.io.TripLogCsvWriter;
import ev.watchdog.io.WifiGatewayService;
import ev.watchdog.widget.ToastHelper;

import obd.core.ev.commands.ObdPid;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: hosts the live pages, connects to the adapter chosen in settings, runs the poll
 * schedule and posts what the pages show.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Set at the start of onCreate and null before that; DebugLogger skips its file setup while
     * this is null.
     */
    private static Context appContext;
    /** The charging stations near the last GPS fix, nearest first. */
    static final List<ChargeStation> stations = new ArrayList<>();

    private final DebugLogger log = DebugLogger.getInstance();
    /**
     * Main-looper handler: tick and screenSwitch always run on the UI thread, the same thread as
     * the views they touch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps a parameter description, as commands report it in their labels, to the enum name that
     * trip.setValue uses as its key.
     */
    private final Map<String, String> parameterNames = new HashMap<>();
    private SharedPreferences preferences;
    private ViewPager pager;
    /**
     * Non-null only from onServiceConnected until disconnect or onServiceDisconnected; connect and
     * the status icon read null as "not connected".
     */
    private GatewayService gateway;
    /**
     * Replaced at each connection, so every connection starts a new trip with no id.
     */
    private VehicleData trip = new VehicleData();
    /**
     * Starts as UNKNOWN and changes only in identifyVehicle, once the VIN maps to a known model.
     */
    private VehicleModel model = VehicleModel.UNKNOWN;
    /**
     * Number of ticks since connecting; CommandRegistry uses it to pick the commands that are due.
     */
    private int interval;
    /**
     * Id of the running batch's last job, or -1 when none is pending; onEvent compares each
     * finished job against it to find the batch end.
     */
    private long lastJobId = -1;
    /**
     * elapsedRealtime of the last logPeriod run; at 0, the first batch end logs as soon as uptime
     * exceeds one period.
     */
    private long lastLogMillis;
    private LocationManager locationManager;
    /**
     * Created by logPeriod on first use and closed by endTrip, so each connection writes its own
     * CSV file.
     */
    private TripLogCsvWriter csvWriter;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Pages in the legacy mode that still calls setUserVisibleHint, which the pages act on.
     */
    private static class LivePagerAdapter extends FragmentPagerAdapter {

        LivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Six pages, matching the cases in getItem; position 5 falls to the default, the trip
            // page.
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return DashboardFragment.newInstance();
                case 1:
                    return BatteryFragment.newInstance();
                case 2:
                    return CellsFragment.newInstance();
                case 3:
                    return CellsVoltageFragment.newInstance();
                case 4:
                    return ChartsFragment.newInstance();
                default:
                    return TripFragment.newInstance();
            }
        }
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Assigned before start, so that when start fails, disconnect finds the gateway, stops
            // it if running and unbinds.
            gateway = ((GatewayService.GatewayBinder) binder).getService();
            try {
                gateway.start();
            } catch (IOException e) {
                log.logErrorWithTrace(TAG, "Could not connect to the adapter..", e);
                disconnect();
                return;
            }
            // The trip, model and interval are reset before the first tick, and the UNKNOWN model
            // gets a schedule until the VIN is read.
            trip = new VehicleData();
            model = VehicleModel.UNKNOWN;
            interval = 0;
            CommandRegistry.configureForVehicle(model, 101);
            // Starts the poll loop; after this, ticks are posted from onEvent at each batch end.
            handler.post(tick);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is cleared, so the next tick ends the loop and a click on the
            // status icon can bind again.
            gateway = null;
        }
    };

    /**
     * Queues the enabled commands of this interval, leaving out those unchecked in the debug
     * settings. The last job of the batch, once finished, starts the next one.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick posted before disconnect, or one that runs after the gateway stopped, ends
            // the loop here.
            if (gateway == null || !gateway.isRunning()) {
                return;
            }
            lastJobId = -1;
            for (ScheduledCommand command : CommandRegistry.getCommandsForInterval(interval)) {
                // The key is group#name#period; a command missing from the preferences counts as
                // enabled.
                if (preferences.getBoolean(command.getGroup() + "#" + command.getCommand().getName() + "#" + command.getPeriod(), true)) {
                    CommandTask job = new CommandTask(command.getCommand());
                    gateway.enqueue(job);
                    // Each queued job overwrites this, so it ends up holding the id of the batch's
                    // last job.
                    lastJobId = job.getId();
                }
            }
            // The count moves on even when nothing was queued, so commands due at later counts
            // still come up.
            interval++;
            if (lastJobId < 0) {
                // With no job queued, no CommandTask event will come to post the next tick, so the
                // loop retries after one second.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable screenSwitch = new Runnable() {
        @Override
        public void run() {
            // Wraps past the last page: with six pages, page 5 moves to 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
            // The setting is in minutes, so 2 gives 120000 ms; the runnable reposts itself until
            // onPause removes it.
            handler.postDelayed(this, ConfigActivity.getAutoScreenSwitchPeriod() * 60000L);
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stored as text under fixed names, the same way the values from commands are stored.
            trip.setValue("LATITUDE", String.valueOf(location.getLatitude()));
            trip.setValue("LONGITUDE", String.valueOf(location.getLongitude()));
            trip.setValue("ALTITUDE", String.valueOf(location.getAltitude()));
            if (ConfigActivity.isGpsAutoUpdateEnabled()) {
                // The stations come back later as an ArrayPayload event, handled at the end of
                // this class.
                StationFinder.getInstance(appContext).fetchNearbyStations(location.getLatitude(), location.getLongitude());
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so code reached while fragments are restored, such as the logger,
        // already finds a context.
        appContext = getApplicationContext();
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        for (ObdParameter parameter : ObdParameter.values()) {
            // When two constants share a description, the first one in enum order keeps the entry.
            if (!parameterNames.containsKey(parameter.getDescription())) {
                parameterNames.put(parameter.getDescription(), parameter.name());
            }
        }
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.vpgMain);
        // Five offscreen pages plus the current one keeps all six attached, so every page keeps
        // receiving values.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(new LivePagerAdapter(getSupportFragmentManager()));
        findViewById(R.id.ivwOBDStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status icon toggles the connection: it binds when there is no gateway and
                // disconnects otherwise.
                if (gateway == null) {
                    connect();
                } else {
                    disconnect();
                }
            }
        });
        CommandRegistry.getInstance();
        // Subscribes every onEvent method below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        applySettings();
        if (ConfigActivity.getObdAutostart() > 0) {
            // After the pages are laid out and listening, so they see the connection state.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page switching runs only while the activity is in the foreground; onPause cancels it.
        handler.postDelayed(screenSwitch, ConfigActivity.getAutoScreenSwitchPeriod() * 60000L);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(screenSwitch);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Ends the trip and unbinds while the activity still exists, and then stops GPS updates so
        // the listener no longer writes into trip.
        disconnect();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // The settings screen gets the VIN, the beta flag, the free-release flag and
            // debugOptions, which is set only in debuggable builds.
            startActivity(new Intent(this, ConfigActivity.class)
                    .putExtra("VIN", trip.getVin())
                    .putExtra("betaTester", preferences.getBoolean(getString(R.string.pref_betatester), false))
                    .putExtra("freeRelease", true)
                    .putExtra("debugOptions", (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
            return true;
        }
        if (item.getItemId() == R.id.action_trips) {
            startActivity(new Intent(this, TripListActivity.class).putExtra("VIN", trip.getVin()));
            return true;
        }
        if (item.getItemId() == R.id.action_battery_history) {
            startActivity(new Intent(this, BatteryListActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_charging_stations) {
            startActivity(new Intent(this, ChargingStationListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Orientation and GPS; the connect mode and the autostart are read when connecting.
     */
    private void applySettings() {
        // Setting 0 asks for portrait and any other value for landscape; a request is made only
        // when the current orientation differs.
        if (ConfigActivity.getOrientation() == 0) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Removed first, so a second call after the settings change re-registers with the new
        // period and distance instead of adding a second listener.
        locationManager.removeUpdates(locationListener);
        // Both the GPS setting and the fine location permission are needed; without either, no
        // updates are requested.
        if (ConfigActivity.isGpsEnabled()
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ConfigActivity.getGpsUpdatePeriodMs(),
                    ConfigActivity.getGpsDistancePeriod(), locationListener);
        }
    }

    private void connect() {
        int mode = ConfigActivity.getConnectMode();
        // Mode 0 means no connection, 1 is Bluetooth and any other value Wi-Fi; binding is skipped
        // while a gateway is already set.
        if (gateway == null && mode != 0) {
            bindService(new Intent(this, mode == 1 ? BluetoothGatewayService.class : WifiGatewayService.class),
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnect() {
        // Cancels a tick waiting in the queue, so no new batch starts after the gateway goes.
        handler.removeCallbacks(tick);
        if (gateway != null) {
            if (gateway.isRunning()) {
                gateway.stop();
            }
            unbindService(connection);
            gateway = null;
            // The trip is stored with its last values and, with sync on, the unsynced rows are
            // sent.
            endTrip();
            // The pages stop waiting for cell data; a reconnect identifies the car again.
            EventBus.getDefault().post(new ConnectionResult(false, model));
        }
    }

    /**
     * Runs once each log period while connected. With logging on and the car's VIN and odometer
     * read, the trip is stored (created the first time, updated after), a battery snapshot is
     * added (and sent, with sync on) and a record is written to the trip's CSV file under
     * Downloads/<folder>/trips. With sync on, the unsynced rows then go up.
     */
    private void logPeriod() {
        // Logging needs the setting, a VIN and an odometer reading of 0 or more, so nothing is
        // stored before the car is read.
        if (preferences.getBoolean(getString(R.string.pref_log_enable_option_key), false) && !trip.getVin().isEmpty() && trip.getOdometer() >= 0) {
            // The first log of a trip takes the else branch only after the trip has an id.
            if (trip.getId() == null) {
                trip.setAppId(ConfigActivity.getAppId());
                trip.setCostPerKwh(ConfigActivity.getCostChargedKwh());
                TripLogStore.getInstance(getApplicationContext()).createRecord(trip);
            } else {
                TripLogStore.getInstance(getApplicationContext()).updateRecord(trip);
            }
            VehicleStatus status = new VehicleStatus();
            status.updateFrom(trip);
            status.setType(1);
            status.setAppId(trip.getAppId());
            BatteryLogDao.getInstance(getApplicationContext()).insertRecord(status);
            if (isSyncOn()) {
                LogUploader.getInstance(appContext).uploadBatterySnapshot(status);
            }
            if (csvWriter == null) {
                // The file name carries the time it was created, so each connection's trip gets
                // its own CSV.
                csvWriter = new TripLogCsvWriter("TripLog" + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss").format(new Date()) + ".csv",
                        ConfigActivity.getFilesDirname(), ConfigActivity.getLogUpdatePeriod());
            }
            csvWriter.writeRecord(System.currentTimeMillis(), trip, preferences.getBoolean(getString(R.string.pref_log_full_data_option_key), false));
        }
        // Runs every period even with logging off, so earlier unsynced rows still go up when sync
        // is on.
        uploadUnsynced(false);
    }

    /**
     * Runs when the connection stops: the stored trip gets its last values, the CSV file is
     * closed and, with sync on, the unsynced rows go up.
     */
    private void endTrip() {
        if (trip.getId() != null) {
            TripLogStore.getInstance(getApplicationContext()).updateRecord(trip);
        }
        if (csvWriter != null) {
            csvWriter.close();
            csvWriter = null;
        }
        // true, so the trip that just ended is no longer held back by deferred sync.
        uploadUnsynced(true);
    }

    /**
     * Sync to the server is a premium setting (Settings turns it off in the free release), and
     * it needs the car's VIN.
     */
    private boolean isSyncOn() {
        return preferences.getBoolean(getString(R.string.pref_database_sync_to_server_option_key), false)
                && !trip.getVin().isEmpty();
    }

    /**
     * With sync on, sends the car's unsynced battery rows and trips on LogUploader's threads.
     * Deferred trip sync holds the running trip back until it ends: only the trips that ended
     * before it started go up (tripRestart; 0 holds none back).
     */
    private void uploadUnsynced(boolean tripEnded) {
        if (isSyncOn()) {
            boolean deferred = preferences.getBoolean(getString(R.string.pref_database_deferred_trips_sync_option_key), false);
            LogUploader.getInstance(appContext).uploadBatteryDataForVin(trip.getVin(), BatteryLogDao.getInstance(appContext));
            // With deferred sync during a trip, the trip's start time is passed and the running
            // trip waits; at the end, or without deferral, 0 is passed.
            LogUploader.getInstance(appContext).uploadTripDataForVin(trip.getVin(), TripLogStore.getInstance(appContext),
                    deferred && !tripEnded ? trip.getStartDate().getTime() : 0);
        }
    }

    /**
     * Each finished job feeds its values to the trip under their parameter names. After the VIN
     * group the model is known and its schedule is set; after the last job of a batch the pages
     * get the new values and the next batch is queued.
     */
    @Subscribe
    public void onEvent(CommandTask job) {
        ObdPid command = job.getCommand();
        if (job.getStatus() == CommandTask.Status.FINISHED) {
            trip.addObdCommands(1);
            List<String> labels = command.getLabels();
            List<String> values = command.getValues();
            // An invalid command still counts as finished, but none of its values are stored.
            if (command.isValid()) {
                // The shorter list bounds the loop, so a command with more labels than values does
                // not read past its values.
                for (int i = 0; i < Math.min(labels.size(), values.size()); i++) {
                    String name = parameterNames.get(labels.get(i));
                    if (name != null) {
                        trip.setValue(name, values.get(i));
                    }
                }
            }
            // A job whose first label is NOP_COMMAND's description triggers an attempt to identify
            // the car from the VIN read so far.
            if (ObdParameter.NOP_COMMAND.getDescription().equals(labels.get(0))) {
                identifyVehicle();
            }
        } else {
            trip.addObdErrors(1);
        }
        // Only the batch's last job, whether it finished or failed, refreshes the pages and posts
        // the next tick.
        if (job.getId() == lastJobId) {
            lastJobId = -1;
            trip.refreshTimer();
            showValues();
            // The log period is in seconds, so 10 means logPeriod runs at most once every 10000 ms
            // of elapsedRealtime.
            if (SystemClock.elapsedRealtime() - lastLogMillis >= ConfigActivity.getLogUpdatePeriod() * 1000L) {
                lastLogMillis = SystemClock.elapsedRealtime();
                logPeriod();
            }
            handler.post(tick);
        }
    }

    private void identifyVehicle() {
        VehicleModel found = VehicleSpecs.fromVin(trip.getVin());
        // Returning on an unknown or unchanged model means the schedule and the events below go
        // out once for each model change.
        if (found == VehicleModel.UNKNOWN || found == model) {
            return;
        }
        model = found;
        trip.setBatteryType(model);
        CommandRegistry.configureForVehicle(model, 101);
        EventBus.getDefault().post(new ConnectionResult(true, model));
        EventBus.getDefault().post(new TextFlagValue(model.name(), true));
        EventBus.getDefault().post(new StateHolder(model));
        if (isSyncOn()) {
            LogUploader.getInstance(appContext).checkMember(trip.getVin());
        }
    }

    private void show(String title, Object... values) {
        // String.valueOf turns numbers into their text and a null into "null".
        String[] names = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            names[i] = String.valueOf(values[i]);
        }
        EventBus.getDefault().post(new ItemGroup(title, names, true));
    }

    private void show(int key, Object... values) {
        show(getString(key), values);
    }

    /**
     * One ItemGroup per shown value, its names in the order that the page's unit expressions read
     * them (var0, var1, ...).
     */
    private void showValues() {
        float current = trip.getBatteryCurrent();
        float voltage = trip.getVoltage();
        int torque = trip.getFrontTorque() + trip.getRearTorque();
        // Power is an unscaled torque times rpm sum: 100 at 2000 rpm in front and 50 at 1000 rpm
        // at the rear give 250000.
        int power = trip.getFrontTorque() * trip.getFrontRpm() + trip.getRearTorque() * trip.getRearRpm();
        double charged = trip.getChargedCurrent();
        double discharged = trip.getDischargedCurrent();

        show(R.string.view_speed_key, trip.getSpeed());
        show(R.string.view_mileage_key, trip.getOdometer(), trip.getRemainingRange());
        show(R.string.view_trip_time_key, trip.getElapsedTime(), trip.getIdleTime());
        show(R.string.view_average_altitude_key, trip.getCurrentAltitude());
        // The third value is current times voltage over 1000, to one decimal: 100 A at 400 V gives
        // 40.0.
        show(R.string.view_battery_current_key, current, voltage, NumberUtils.round(current * voltage / 1000f, 1));
        show(R.string.view_aux_battery_voltage_key, trip.getAuxBatteryVoltage());
        show(R.string.view_distance_traveled_key, trip.getDistance());
        show(R.string.view_front_motor_rpm_key, trip.getFrontRpm());
        show(R.string.view_front_motor_torque_key, trip.getFrontTorque(), trip.getFrontTorque() * trip.getFrontRpm());
        show(R.string.view_motors_comb_power_key, torque, power);

        // The base bit is moving or stationary; a negative current adds charging at a standstill
        // and regen when moving, a positive one adds power, and zero adds nothing.
        int mode = trip.getSpeed() > 0 ? OperatingMode.OPMODE_MOVING.getCode() : OperatingMode.OPMODE_STATIONARY.getCode();
        if (current < 0 && trip.getSpeed() == 0) {
            mode |= OperatingMode.OPMODE_CHARGING.getCode();
        } else if (current < 0) {
            mode |= OperatingMode.OPMODE_MOTORS_REGEN.getCode();
        } else if (current > 0) {
            mode |= OperatingMode.OPMODE_MOTORS_POWER.getCode();
        }
        show("OPERATING_MODE", mode);
        // Only drive modes 1 to 5 are posted; any other value leaves the page with its last one.
        if (trip.getDriveMode() >= 1 && trip.getDriveMode() <= 5) {
            show("DRIVE_MODE", trip.getDriveMode());
        }
        // The displayed SOC falls back to the raw SOC while the display value is 0 or less.
        show("BATTERY_DISPLAYED_SOC", trip.getBatterySocDisplay() > 0 ? trip.getBatterySocDisplay() : trip.getBatterySoc());

        show(R.string.view_battery_capacity_key, trip.getBatteryCapacity(), voltage, VehicleSpecs.getUsableCapacity(model));
        show(R.string.view_battery_soc_key, trip.getBatterySoc());
        show(R.string.view_battery_charge_key, trip.getBatteryCharge(), voltage);
        show(R.string.view_battery_soh_key, trip.getBatterySoh());
        show(R.string.view_battery_voltage_key, voltage);
        show(R.string.view_battery_regenerated_key, trip.getRegenAh(), trip.getRegenEnergy());
        show(R.string.view_battery_consumed_key, trip.getDriveAh(), trip.getDriveEnergy());
        // The charge-side maxima are negated, so they are posted with the sign opposite to the
        // discharge-side ones below.
        show(R.string.view_battery_max_power_in_key, -trip.getMaxChargePower(), -trip.getMaxObservedInPower());
        show(R.string.view_battery_max_power_out_key, trip.getMaxDischargePower(), trip.getMaxObservedOutPower());
        // -9999, the "no value", when the fan value is missing or unparsable.
        show(R.string.view_battery_cool_fan_pwm_out_key, NumberUtils.parseFloat(trip.getValue(ObdParameter.BATTERY_COOL_FAN_PWM_OUT.name()), -9999));

        // The third value, charged plus discharged, is the same total in both rows.
        show(R.string.view_battery_total_charged_key, charged, trip.getChargedEnergy(), charged + discharged);
        show(R.string.view_total_discharged_key, discharged, trip.getDischargedEnergy(), charged + discharged);
        show(R.string.view_battery_total_usage_key, charged + discharged, trip.getChargedEnergy() + trip.getDischargedEnergy());
        show(R.string.view_battery_recharged_key, trip.getRechargeAh(), trip.getRechargeEnergy());
        // Recharged minus consumed, for both charge and energy; it is positive when more was put
        // back than used.
        show(R.string.view_battery_recharged_diff_key, trip.getRechargeAh() - trip.getDriveAh(), trip.getRechargeEnergy() - trip.getDriveEnergy());
        // The MG reports no inlet or minimum battery temperature: its Cells page shows the motor
        // and the coolant in those rows.
        boolean mg = model == VehicleModel.MG_ZS_EV_44_5KWH;
        // On the MG, these rows show the motor and coolant temperatures, or -9999 when they are
        // missing or unparsable.
        show(R.string.view_battery_inlet_temperature_key, mg ? NumberUtils.parseIntOrDefault(trip.getValue(ObdParameter.FRONT_MOTOR_TEMPERATURE.name()), -9999) : trip.getBatteryInletTemp());
        show(R.string.view_min_battery_temperature_key, mg ? NumberUtils.parseIntOrDefault(trip.getValue(ObdParameter.BATTERY_COOLANT_TEMP.name()), -9999) : trip.getBatteryMinTemp());
        show(R.string.view_max_battery_temperature_key, trip.getBatteryTemp());
        show(R.string.view_min_cell_voltage_key, trip.getCellMinVoltage());
        show(R.string.view_max_cell_voltage_key, trip.getCellMaxVoltage());
        show(R.string.view_min_cell_voltage_id_key, trip.getCellMinId());
        show(R.string.view_max_cell_voltage_id_key, trip.getCellMaxVoltageId());
        show(R.string.view_cell_avg_voltage_key, trip.getVoltagePerCell());
        show(R.string.view_target_cell_voltage_key, trip.getMidCellVoltage());
        show(R.string.view_cell_max_dif_volt_key, trip.getCellSpread());

        StringBuilder cells = new StringBuilder();
        // Maps 1 to 9 are joined with commas and empty ones skipped; when all are empty, no group
        // is posted and the page keeps its last map.
        for (int i = 1; i <= 9; i++) {
            String map = trip.getValue("CELLS_VOLTAGE_" + i + "_MAP");
            if (map != null && !map.isEmpty()) {
                cells.append(cells.length() > 0 ? "," : "").append(map);
            }
        }
        if (cells.length() > 0) {
            show("CELLS_VOLTAGE_MAP", cells.toString());
        }

        show(R.string.view_trip_still_percent_key, trip.getIdlePercent());
        show(R.string.view_trip_glide_percent_key, trip.getGlideTimeShare(), trip.getGlideDistance());
        show(R.string.view_trip_regen_percentkey, trip.getRegenTimeShare(), trip.getRegenDistance());
        // kWh per km times 100 gives kWh per 100 km, so 0.15 shows as 15; -9999 until some
        // distance is covered.
        show(R.string.view_average_electricity_consumption_key, trip.getDistance() > 0 ? trip.getDriveKwhPerKm() * 100f : -9999);
        // Instant consumption is posted only while moving, otherwise -9999.
        show(R.string.view_instant_consumption_key, trip.getSpeed() > 0 ? trip.getConsumption() * 100f : -9999);
        show(R.string.view_climb_key, trip.getAltitudeGain());
        show(R.string.view_descent_key, trip.getAltitudeLoss());
        show(R.string.view_average_speed_key, trip.getAverageSpeed());
        show(R.string.view_maximum_speed_key, trip.getMaxSpeedRecorded());
        show("TRIP_ECO_SCORE", trip.getScore());
    }

    @Subscribe
    public void onEvent(BackPressedEvent event) {
        // The settings screen was left, so orientation and GPS are applied again with the new
        // values.
        applySettings();
    }

    @Subscribe
    public void onEvent(AlertEvent event) {
        // The message resource is formatted with the event's value as its argument.
        new ToastHelper(this).showIconToast(event.getIconResId(), getString(event.getMessageResId(), event.getValue()));
    }

    @Subscribe
    public void onEvent(TextFlagValue event) {
        if ("ivwOBDStatus".equals(event.getText())) {
            // Only this text is handled: a true flag shows the icon in full, a false one dims it
            // to 0.4.
            findViewById(R.id.ivwOBDStatus).setAlpha(event.getFlag() ? 1.0f : 0.4f);
        }
    }

    /**
     * LogUploader posts these from its own threads; StationFinder on this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StateHolder event) {
        // Other states in a StateHolder, such as the model posted by identifyVehicle, are ignored
        // here.
        if (event.getState() instanceof NetworkState) {
            ((ImageView) findViewById(R.id.ivwNetStatus)).setImageLevel(((NetworkState) event.getState()).getCode());
        }
    }

    /**
     * The stations StationFinder found; an error (no array) keeps the last ones.
     */
    @Subscribe
    public void onEvent(ArrayPayload event) {
        // The list is rebuilt in place, so ChargingStationListActivity's copies of it are not
        // affected.
        if (event.getArray() != null) {
            stations.clear();
            for (int i = 0; i < event.getArray().length(); i++) {
                stations.add(new ChargeStation(event.getArray().optJSONObject(i)));
            }
        }
    }
}
