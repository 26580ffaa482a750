/*
 * Checks that LogDatabase.getInstance leaves the log file at version 8 in three cases: no file at
 * all, a version 6 file with one row in each table, and a version 8 file lacking its trip table.
 * The old files are built with the schemas' own statement arrays, where index n is the schema of
 * version n + 1. The upgraded rows are read back through TripLogStore and BatteryLogDao, so a
 * migration that drops or renames a column fails here.
 */
package app.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The log database on a new install, on an install that kept a version 6 file, and on a damaged one. */
@RunWith(RobolectricTestRunner.class)
public class LogDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric gives each test a new app and closes its databases: the singletons start again. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(LogDatabase.class, "instance", null);
        // writableDb is cleared along with the instance because getWritableDb is static and would
        // otherwise return the previous test's handle.
        ReflectionHelpers.setStaticField(LogDatabase.class, "writableDb", null);
        ReflectionHelpers.setStaticField(TripLogStore.class, "instance", null);
        ReflectionHelpers.setStaticField(BatteryLogDao.class, "instance", null);
    }

    @Test
    public void aNewInstallCreatesTheTables() {
        LogDatabase database = LogDatabase.getInstance(app);
        // 8 is the version every case must end at, whatever the file started as.
        assertEquals(8, LogDatabase.getWritableDb().getVersion());
        assertTrue(database.tableExists("evwd_trip_logs"));
        assertTrue(database.tableExists("evwd_battery_logs"));
        assertTrue(database.tableExists("evwd_dtcode_logs"));
    }

    @Test
    public void aVersion6DatabaseUpgradesWithItsRows() {
        // The same file name LogDatabase opens, so the file built here is the one it upgrades.
        File file = app.getDatabasePath("evwd_logs.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Index 5 holds the version 6 statements, matching the version stamped on the file below.
        old.execSQL(BatteryLogDao.CREATE_TABLE_SQL[5]);
        old.execSQL(TripLogStore.CREATE_TABLE_SQL[5]);
        old.execSQL(DtcodeLogSchema.createStatements[5]);
        ContentValues trip = new ContentValues();
        trip.put("VIN", "SDPW1234F5K000001");
        trip.put("START_DATE", 1715238000000L);
        trip.put("START_ODOMETER", 1000f);
        // The start and end odometers differ by 20, which is checked after the upgrade as odometer
        // minus start odometer.
        trip.put("END_ODOMETER", 1020f);
        trip.put("ID_GRP", 1);
        old.insert("evwd_trip_logs", null, trip);
        ContentValues battery = new ContentValues();
        battery.put("VIN", "SDPW1234F5K000001");
        battery.put("DATE", 1715238000000L);
        battery.put("TYPE", 1);
        battery.put("ODOMETER", 1020);
        battery.put("BATTERY_SOH", 96.5f);
        old.insert("evwd_battery_logs", null, battery);
        ContentValues code = new ContentValues();
        code.put("VIN", "SDPW1234F5K000001");
        code.put("CODE", "P0A7F");
        old.insert("evwd_dtcode_logs", null, code);
        // SQLite's user_version is what getInstance compares with 8 to decide the upgrade path;
        // the file is closed before LogDatabase opens it.
        old.setVersion(6);
        old.close();

        LogDatabase.getInstance(app);
        assertEquals(8, LogDatabase.getWritableDb().getVersion());
        // All six filters are null, and exactly one trip is expected back.
        List<VehicleData> trips = TripLogStore.getInstance(app).readRecords(null, null, null, null, null, null);
        assertEquals(1, trips.size());
        assertEquals(20f, trips.get(0).getOdometer() - trips.get(0).getStartOdometer(), 0f);
        List<VehicleStatus> records = BatteryLogDao.getInstance(app).readRecords(null, null, null, null, null, null);
        assertEquals(1, records.size());
        assertEquals(1020, records.get(0).getOdometer());
        assertEquals(96.5f, records.get(0).getSoh(), 0f);
        // The trouble code row survives the upgrade and is counted by its CODE.
        assertEquals(1, DatabaseUtils.queryNumEntries(LogDatabase.getWritableDb(), "evwd_dtcode_logs", "CODE = 'P0A7F'"));
    }

    @Test
    public void aDatabaseWithoutItsTripTableOpensWithTheTablesMadeAgain() {
        File file = app.getDatabasePath("evwd_logs.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 8 statements (index 7) for two of the three tables only; with the version
        // already 8 no upgrade is due, so the trip table has to be made again when the file is
        // opened.
        old.execSQL(BatteryLogDao.CREATE_TABLE_SQL[7]);
        old.execSQL(DtcodeLogSchema.createStatements[7]);
        old.setVersion(8);
        old.close();

        LogDatabase database = LogDatabase.getInstance(app);
        assertTrue(database.tableExists("evwd_trip_logs"));
    }
}
