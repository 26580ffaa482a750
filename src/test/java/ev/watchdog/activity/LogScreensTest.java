/*
 * Drives the trip list, battery history and settings screens under Robolectric over rows written
 * straight into the log stores, then checks what the screens show and what their menus and dialogs
 * leave in the stores. Each test starts from a reset database and stores trips through drive() the
 * way logging stores them. It then builds the activity and idles the main looper so lists and
 * dialogs lay out. Dialogs are answered through the latest shown dialog or, for the trip list's
 * text dialogs, by calling onDialogResult directly, and the stores are reread afterwards to check
 * the edits.
 */
package ev.watchdog.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import app.obd.pid.VehicleModel;
import app.vehicle.BatteryLogDao;
import app.vehicle.TripLogStore;
import app.vehicle.VehicleData;
import app.vehicle.VehicleStatus;

import ev.watchdog.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The trips screen, the battery history and the database jobs in Settings, over stored rows. */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {

    private static final String VIN = "SDPW1234F5K000001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts each test from an empty log so the row counts below hold; MainActivity's static
        // appContext is then pointed at this test's application.
        TripLoggingTest.resetDatabase();
        ReflectionHelpers.setStaticField(MainActivity.class, "appContext", app);
    }

    /** A trip stored as the data loop stores it: created once its odometer is read, then updated. */
    private VehicleData drive(String vin, long start, int fromKm, int toKm) {
        // The two writes give a trip whose odometer runs from fromKm to toKm and whose update time
        // is 30 minutes (1800000 ms) after its start; every trip gets the same SoH and SoC.
        VehicleData trip = new VehicleData();
        trip.setStartDate(new Date(start));
        trip.setValue("VIN", vin);
        trip.setBatteryType(VehicleModel.MG_ZS_EV_44_5KWH);
        trip.setValue("BATTERY_SOH", "96.5");
        trip.setValue("BATTERY_SOC", "54.0");
        trip.setValue("ODOMETER", String.valueOf(fromKm));
        // Created while ODOMETER still holds the start reading; the update below then carries the
        // end reading.
        TripLogStore.getInstance(app).createRecord(trip);
        trip.setValue("ODOMETER", String.valueOf(toKm));
        trip.updateTime(new Date(start + 1800000));
        TripLogStore.getInstance(app).updateRecord(trip);
        return trip;
    }

    private List<VehicleData> storedTrips() {
        // Reads back every stored trip, used after the screens' edits to check what reached the
        // store.
        return TripLogStore.getInstance(app).readRecords(null, null, null, null, null, null);
    }

    /** Runs what is queued, with the next frame's layout. */
    private static void idle() {
        // Advances the main looper by 100 ms so posted work and delayed layout both run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Long-presses the row and picks the context menu's item. */
    private static void choose(ListView list, int row, int item) {
        // getChildAt only finds rows that are laid out, which the tall h2000dp screen of the tests
        // allows; the menu is the latest dialog, and its entry at index item is clicked.
        list.showContextMenuForChild(list.getChildAt(row));
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    /** The list of the screen's page: 0 Trips, 1 Day, 2 Week, 3 Month, 4 Year. */
    private static ListView page(TripListActivity activity, int page) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so the fragment is found by that tag and its root view is the list.
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpgTripList + ":" + page).getView();
    }

    /** The start and end SoC in the row's detail. */
    private static String soc(ListView list, int row) {
        // A click on the row opens its detail dialog; the text is read after dismiss, since the
        // dismissed dialog still holds its views.
        list.performItemClick(list.getChildAt(row), row, 0);
        idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        detail.dismiss();
        return ((TextView) detail.findViewById(R.id.tvwAboutTripStartEndSoC)).getText().toString();
    }

    /** Confirms the dialog now open. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Picks the row's context menu item, then answers its dialog. Robolectric's showDialog only
     * calls onCreateDialog(int), not the onCreateDialog(int, Bundle) that the screen builds its
     * DialogFactory dialogs in, so the answer goes straight to the screen's listener.
     */
    private static void edit(TripListActivity activity, ListView list, int row, int item, int dialog, String text) {
        choose(list, row, item);
        // The text is null for dialogs that only ask for a yes, as the delete and merge calls
        // below pass.
        activity.onDialogResult(dialog, true, text);
        idle();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void theTripsScreenListsByTripAndByDayAndItsMenuEditsTheRows() {
        // Noon on a fixed day and exactly one day later: the first trip falls on day 1, the other
        // two on day 2, half an hour apart.
        long day1 = new GregorianCalendar(2024, 4, 9, 12, 0).getTimeInMillis();
        long day2 = day1 + 86400000L;
        // Each trip starts where the previous one ended: 10, 20 and 30 km, with the odometer
        // ending at 1060.
        VehicleData first = drive(VIN, day1, 1000, 1010);
        VehicleData second = drive(VIN, day2, 1010, 1030);
        VehicleData third = drive(VIN, day2 + 1800000L, 1030, 1060);
        // 4.5 kWh over 30 km is 15 kWh/100km, shown in kWh/100mi as 15 x 1.609.
        third.setDriveEnergy(4.5f);
        third.setMinAltitude(100f);
        third.setMaxAltitude(200f);
        // Writes the energy and altitudes onto the third trip after drive() has already stored it.
        TripLogStore.getInstance(app).updateRecord(third);
        // Consumption option 2 gives kWh/100mi, as the 24.1 kWh/100mi asserted below shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_other_preferred_consumption_unit_option_key), "2").commit();
        TripListActivity activity = Robolectric.buildActivity(TripListActivity.class,
                new Intent(app, TripListActivity.class).putExtra("VIN", VIN)).setup().get();
        idle();
        ListView trips = page(activity, 0);
        ListView days = page(activity, 1);
        // Three trips give three trip rows but two day rows; the newest is first on both pages, so
        // trip row 0 is the third trip (1030 to 1060, 30 km) and day row 0 is day 2 (20 + 30 = 50
        // km).
        assertEquals(3, trips.getCount());
        assertEquals(2, days.getCount());
        assertEquals("30 km", ((TextView) trips.getChildAt(0).findViewById(R.id.tvwCardTripDistance)).getText().toString());
        assertEquals("50 km", ((TextView) days.getChildAt(0).findViewById(R.id.tvwCardTripDistance)).getText().toString());
        // 15 kWh/100km × 1.609 = 24.135, shown with one decimal.
        assertEquals("24.1 kWh/100mi", ((TextView) trips.getChildAt(0).findViewById(R.id.tvwCardTripConsumption)).getText().toString());

        trips.performItemClick(trips.getChildAt(0), 0, 0);
        idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        // The trip distance, then in brackets the end odometer of 1060.
        assertEquals("30.0 ( 1060.0 )  km", ((TextView) detail.findViewById(R.id.tvwAboutTripDistanceTraveled)).getText().toString());
        // Start and end SoC match because drive() stores the same BATTERY_SOC on every trip.
        assertEquals("56.8% → 56.8% [ 24.0 kWh ]", ((TextView) detail.findViewById(R.id.tvwAboutTripStartEndSoC)).getText().toString());
        assertEquals("24.1 kWh/100mi", ((TextView) detail.findViewById(R.id.tvwAboutTripAverageConsumption)).getText().toString());
        detail.dismiss();
        // In imperial units the 100 m between the lowest and the highest point read in feet, and
        // the card's 15 kWh/100km still make 4.5 kWh over the 19 mi.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_other_system_of_units_option_key), "1").commit();
        // getView with a null convertView builds the card anew, so it reflects the units just set
        // without rebuilding the screen.
        TextView total = trips.getAdapter().getView(0, null, trips).findViewById(R.id.tvwCardTripEConsumptionStats);
        assertTrue(total.getText().toString(), total.getText().toString().endsWith("= 4.5 kWh"));
        trips.performItemClick(trips.getChildAt(0), 0, 0);
        idle();
        detail = (AlertDialog) ShadowDialog.getLatestDialog();
        // 328 ft is 100 m / 0.3048 m per foot, 328.08 rounded down.
        assertEquals("\u2191 0 \u2193 0 \u0394 328 ft", ((TextView) detail.findViewById(R.id.tvwAboutTripElevationStats)).getText().toString());
        detail.dismiss();
        // Back to metric so the cards checked after the edits read in km.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_other_system_of_units_option_key), "0").commit();

        // Menu item 0 on trip row 0 (the third trip) opens dialog 2, whose text becomes that
        // trip's note.
        edit(activity, trips, 0, 0, 2, "Coast road");
        // Menu item 1 on trip row 1 (the second trip) opens dialog 1, whose text becomes its cost
        // per kWh.
        edit(activity, trips, 1, 1, 1, "€0.20");
        for (VehicleData trip : storedTrips()) {
            // Only the targeted trip changed; every other trip keeps an empty note and cost.
            assertEquals(trip.getId().equals(third.getId()) ? "Coast road" : "", trip.getNote());
            assertEquals(trip.getId().equals(second.getId()) ? "€0.20" : "", trip.getCostPerKwh());
        }

        // Only the page on screen acts: row 1 of the day page is another trip.
        edit(activity, trips, 1, 3, 4, null);
        // Item 3 with dialog 4 deleted trip row 1, the second trip, so the new row 1 is the first
        // trip, whose cost was never set.
        assertEquals(2, storedTrips().size());
        assertEquals(2, trips.getCount());
        assertEquals("", ((TextView) trips.getChildAt(1).findViewById(R.id.tvwCardTripCostPerkWh)).getText().toString());

        // Item 2 with dialog 3 on row 0 merges the third trip with the first, leaving a single
        // row.
        edit(activity, trips, 0, 2, 3, null);
        assertEquals(1, trips.getCount());
        // Every stored trip now carries the first trip's id as its group id.
        for (VehicleData trip : storedTrips()) {
            assertEquals(first.getId(), trip.getGroupId());
        }

        // The floating button saves a screenshot as a PNG into the evwatchdog folder under
        // Downloads.
        activity.findViewById(R.id.fabTripList).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "evwatchdog");
        assertTrue(folder.list()[0].matches("Screenshot_.*\\.png"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aDayRowIsChargedAsItsTripsMergedAndOffersNoTripMenu() {
        // Two trips an hour apart on the same day, so the day page has one row over both.
        long start = new GregorianCalendar(2024, 4, 9, 9, 0).getTimeInMillis();
        drive(VIN, start, 1000, 1010);
        drive(VIN, start + 3600000L, 1010, 1030);
        TripListActivity activity = Robolectric.buildActivity(TripListActivity.class,
                new Intent(app, TripListActivity.class).putExtra("VIN", VIN)).setup().get();
        idle();
        ListView days = page(activity, 1);
        // showContextMenuForChild returns false when no menu was shown, so a day row has no trip
        // menu.
        assertFalse(days.showContextMenuForChild(days.getChildAt(0)));
        // The day row's SoC text, kept to compare with the merged trip's.
        String day = soc(days, 0);

        // Merges the two trips on the trip page (item 2, dialog 3); the single merged row must
        // then show the day row's SoC.
        edit(activity, page(activity, 0), 0, 2, 3, null);
        assertEquals(1, page(activity, 0).getCount());
        assertEquals(day, soc(page(activity, 0), 0));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void withNoVinTheDayHasARowForEachCarAndTheEditsStillActOnTheChosenTrip() {
        long start = new GregorianCalendar(2024, 4, 9, 9, 0).getTimeInMillis();
        // Trips of two cars an hour apart on the same day; the screen opens with an empty VIN so
        // both are listed.
        drive("KNADC81C1K7000001", start, 500, 520);
        drive(VIN, start + 3600000L, 1000, 1010);
        TripListActivity activity = Robolectric.buildActivity(TripListActivity.class,
                new Intent(app, TripListActivity.class).putExtra("VIN", "")).setup().get();
        idle();
        ListView trips = activity.findViewById(R.id.lvwTripList);
        assertEquals(2, trips.getCount());
        // The day holds a row for each car, each with its own start and end SoC.
        ListView days = page(activity, 1);
        assertEquals(2, days.getCount());
        for (int row = 0; row < 2; row++) {
            // Splitting text like 56.8% → 56.8% [ 24.0 kWh ] on runs of %, →, [ and spaces gives
            // 56.8, 56.8, 24.0, kWh, ], so tokens 0 and 1 are the start and end SoC.
            String[] soc = soc(days, row).split("[%→\\[ ]+");
            for (int end = 0; end < 2; end++) {
                float percent = Float.parseFloat(soc[end]);
                assertTrue(soc[end], percent >= 0 && percent <= 100);
            }
        }

        // Trip row 1 is the older trip, the other car's, since the VIN's trip starts an hour later
        // and the newest lists first; the note must land on that trip alone.
        edit(activity, trips, 1, 0, 2, "Short");
        for (VehicleData trip : storedTrips()) {
            assertEquals(trip.getVin().equals(VIN) ? "" : "Short", trip.getNote());
        }
    }

    @Test
    public void theBatteryHistoryListsTheRecordsAndDeletesOne() {
        // Two battery records 100 km apart, each taking VIN and ODOMETER from a trip through
        // updateFrom and stored with type 1.
        for (int km : new int[] {1000, 1100}) {
            VehicleData trip = new VehicleData();
            trip.setValue("VIN", VIN);
            trip.setValue("ODOMETER", String.valueOf(km));
            VehicleStatus status = new VehicleStatus();
            status.updateFrom(trip);
            status.setType(1);
            BatteryLogDao.getInstance(app).insertRecord(status);
        }
        BatteryListActivity activity = Robolectric.buildActivity(BatteryListActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.lvwBatteryList);
        assertEquals(2, list.getCount());
        // The record with the higher odometer lists first.
        assertEquals("1100 km", ((TextView) list.getChildAt(0).findViewById(R.id.tvwCardBattOdometter)).getText().toString());

        // Menu item 0 on row 0 asks first; confirming deletes the 1100 km record, leaving the 1000
        // km one in both the store and the list.
        choose(list, 0, 0);
        confirm();
        List<VehicleStatus> left = BatteryLogDao.getInstance(app).readRecords(null, null, null, null, null, null);
        assertEquals(1, left.size());
        assertEquals(1000, left.get(0).getOdometer());
        assertEquals(1, list.getCount());
    }

    private ConfigActivity settings() {
        // The extras describe a non-beta, non-free, non-debug run for the given VIN; each call
        // builds a new screen, so its preference lists are filled again.
        return Robolectric.buildActivity(ConfigActivity.class, new Intent(app, ConfigActivity.class)
                .putExtra("VIN", VIN).putExtra("betaTester", false).putExtra("freeRelease", false)
                .putExtra("debugOptions", false)).setup().get();
    }

    private static boolean change(ConfigActivity settings, int key, Object value) {
        Preference preference = settings.findPreference(settings.getString(key));
        // Calls the preference's change listener directly, as a user's choice would, and returns
        // its answer; false tells the framework not to store the new value.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsBackUpResetRestoreAndSetTheCostOfTheTrips() throws Exception {
        // Backup and restore write and read files under the public Downloads folder, which needs
        // these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long start = new GregorianCalendar(2024, 4, 9, 9, 0).getTimeInMillis();
        drive(VIN, start, 1000, 1010);
        drive(VIN, start + 3600000L, 1010, 1030);
        ConfigActivity settings = settings();
        Preference backup = settings.findPreference(settings.getString(R.string.pref_database_backup_option_key));
        // Writes a backup holding the two trips.
        backup.getOnPreferenceClickListener().onPreferenceClick(backup);
        Preference reset = settings.findPreference(settings.getString(R.string.pref_database_reset_option_key));
        // Reset asks first; confirm() answers yes and the trips are gone.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        confirm();
        assertEquals(0, storedTrips().size());

        // A backup from a newer version is refused, and the restore after it still works.
        File backups = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "evwatchdog/backups");
        // A copy of the one backup, with its SQLite user version set to 9, makes a backup of a
        // later schema.
        File newer = new File(backups, "newer_evwd_logs.db");
        Files.copy(backups.listFiles()[0].toPath(), newer.toPath());
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(newer.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        copy.setVersion(9);
        copy.close();
        settings = settings();
        ListPreference restore = (ListPreference) settings.findPreference(settings.getString(R.string.pref_database_restore_option_key));
        // The restore list offers the copy first and the real backup second.
        assertEquals(newer.getName(), restore.getEntryValues()[0]);
        // The store stays empty after the copy is chosen.
        change(settings, R.string.pref_database_restore_option_key, restore.getEntryValues()[0]);
        assertEquals(0, storedTrips().size());
        // The real backup brings both trips back, yet the listener returns false, so the list
        // keeps no chosen value.
        assertFalse(change(settings, R.string.pref_database_restore_option_key, restore.getEntryValues()[1]));
        assertEquals(2, storedTrips().size());

        // The typed cost is stored without its space, € 0.25 becoming €0.25, and a dialog then
        // asks about the stored trips; confirming sets the cost on every trip.
        change(settings, R.string.pref_other_cost_charged_kwh_option_key, "€ 0.25");
        assertEquals("€0.25", ConfigActivity.getCostChargedKwh());
        confirm();
        for (VehicleData trip : storedTrips()) {
            assertEquals("€0.25", trip.getCostPerKwh());
        }
    }
}
