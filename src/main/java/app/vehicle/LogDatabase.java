/*
 * Keeps the app's logs in one SQLite file with three tables (battery, trip and dtcode logs) and
 * manages that file through a single shared helper. getInstance builds the helper once. Its
 * constructor opens the writable handle, which makes SQLiteOpenHelper run onConfigure, then
 * onCreate or onUpgrade, then onOpen, and stores the handle in a static field that restoreBackup,
 * truncateTables and tableExists use. Schema changes go through upgradeSchema, which moves a
 * schema up one version at a time and calls createTables to rebuild each table from the DDL arrays
 * of the three table classes. backupDatabase copies the database file into a backups folder under
 * public Downloads, and restoreBackup attaches such a file, upgrades it if it is older, and merges
 * its rows with the local ones; truncateTables and upgradeSchema each take a file backup before
 * changing anything.
 */
package app.vehicle;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import ev.watchdog.R;
import ev.watchdog.activity.ConfigActivity;

import app.obd.pid.VehicleModel;
import app.security.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Singleton class for managing data logged on the application's SQLite database.
 */
public class LogDatabase
        extends SQLiteOpenHelper {
    /**
     * Created lazily by getInstance; it stays null until the first call, and after that every
     * caller shares the same helper.
     */
    private static LogDatabase instance = null;
    /**
     * The open writable handle, set once in the constructor and handed out by getWritableDb.
     * Because it is static, it stays null until getInstance has run once.
     */
    private static SQLiteDatabase writableDb;

    /**
     * Application context from getInstance; upgradeSchema and truncateTables read string resources
     * through it, and backupDatabase uses it to locate the database file.
     */
    private Context context = null;
    /**
     * Default shared preferences, read for the backup folder name before a truncate or a schema
     * upgrade.
     */
    private SharedPreferences prefs = null;
    private final static DebugLogger logger = DebugLogger.getInstance();
    private final static String tag = LogDatabase.class.getName();

    /**
     * Schema version that SQLiteOpenHelper stores in the file's user_version. It must be reachable
     * by the last step upgradeSchema knows (case 7, which builds version 8) and must be a valid
     * 1-based index into the CREATE_TABLE_SQL arrays that createTables reads. restoreBackup also
     * compares a backup's user_version against it.
     */
    private final static int DB_VERSION = 8;
    /**
     * File name under the app's database directory; backupDatabase copies this file and builds its
     * default copy name from it.
     */
    private final static String DB_NAME = "evwd_logs.db";

    /**
     * Private, so instances come only from getInstance.
     */
    private LogDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // prefs and context are assigned before the writable database is opened, because opening
        // may call onUpgrade, and upgradeSchema reads both to back up the file before it changes
        // anything.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        // getWritableDatabase runs onConfigure, then onCreate for a new file or onUpgrade when the
        // stored version is lower, then onOpen, all before it returns; the resulting handle is
        // then shared statically.
        writableDb = this.getWritableDatabase();
    }

    /**
     * Returns an instance of the database
     */
    public synchronized static LogDatabase getInstance(Context context) {
        // The method is synchronized on the class, so two threads cannot both see null and build
        // two helpers.
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold on to an Activity.
            instance = new LogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the statements in order and logs each one at debug level first. The first SQLException
     * stops the loop and goes to the caller, which decides whether to roll back. Every call in
     * this class passes a single statement.
     */
    private void execStatements(SQLiteDatabase db, String[] statements) {
        for (String sql : statements) {
            logger.logDebug(tag, "Executing SQL statement: " + sql);
            db.execSQL(sql);
        }
    }

    /**
     * Returns the shared handle, or null if getInstance has not been called yet; it is
     * synchronized on the class like getInstance.
     */
    public synchronized static SQLiteDatabase getWritableDb() {
        return writableDb;
    }

    /**
     * Merges a backup file from Downloads/<appName>/backups/<logFilename> into the live tables and
     * returns true only if every stage succeeds. Stage one attaches the file as schema BACKUP and,
     * if its version is older, upgrades its tables in place. Stage two, in one transaction, sets
     * aside the local rows the backup lacks and replaces each table's contents with the backup's.
     * Stage three, in a second transaction, appends the set-aside rows with shifted IDs. Each
     * return path detaches BACKUP first.
     */
    public boolean restoreBackup(String appName, String logFilename) {
        // merge records from the app's backup database into the current database
        try {
            // This is the same folder that backupDatabase writes to for the same appName, so a
            // file saved there can be restored by its name.
            String backupDir = Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            String dbPath = backupDir + File.separator + appName + File.separator + "backups";

            logger.logDebug(tag, "Path for database restore is " + dbPath);
            // The path is bound as a parameter. ATTACH makes the file's tables reachable as
            // BACKUP.<table> on the same connection, so later statements can join local and backup
            // rows directly. Changes made through BACKUP are written to that file.
            writableDb.execSQL("ATTACH DATABASE ? AS BACKUP;", new Object[]{dbPath + File.separator + logFilename});
            // SQLiteOpenHelper keeps a database's schema version in user_version, so a file copied
            // from this app reports the version it was written with.
            Cursor cursor = writableDb.rawQuery("PRAGMA BACKUP.user_version;", null);
            int srcDbVer = -1;

            if (cursor.moveToNext()) {
                srcDbVer = cursor.getInt(0);
            }
            cursor.close();
            // check if we need to upgrade an older backup schema
            if (srcDbVer > DB_VERSION) {
                // upgradeSchema has no downgrade path, so a file from a newer schema is rejected
                // before anything is merged.
                logger.logError(tag, "backup database is newer.");
                detachBackup();
                return false;
            } else if (srcDbVer < DB_VERSION) {
                // This upgrades the attached tables inside the backup file itself; for example, a
                // version 5 file runs the 5, 6 and 7 steps to reach 8. upgradeSchema also backs up
                // the live database file first.
                if (!upgradeSchema(writableDb, "BACKUP", srcDbVer, DB_VERSION)) {
                    logger.logError(tag, "failed to upgrade backup database.");
                    detachBackup();
                    return false;
                } else {
                    // Once the new version is recorded in the backup file, a later restore of the
                    // same file skips the upgrade.
                    execStatements(writableDb, new String[]{"PRAGMA BACKUP.user_version = " + DB_VERSION});
                }
            }
            // Starting the transaction inside this try means a failure to begin is handled like
            // the attach errors: it is logged, BACKUP is detached and false is returned.
            writableDb.beginTransaction();
        } catch (SQLException e) {
            // Any error up to this point leaves the live tables untouched.
            logger.logError(tag, e.getMessage());
            detachBackup();
            return false;
        }
        try {
            // preserve records with different UNQ indexes
            if (tableExists("BACKUP.evwd_battery_logs")) {
                // Each table is merged only when the backup has it. A leftover _copy table from an
                // earlier run is dropped so that CREATE TABLE AS cannot fail on it.
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_battery_logs_copy;"});
                // The anti-join keeps the local battery rows that have no backup row with the same
                // VIN, ODOMETER and TYPE. For example, local rows at odometer 1000 and 1200,
                // checked against a backup holding 1000, keep only the 1200 row. With no schema
                // prefix, the copy is created in the main database, not in the backup file.
                execStatements(writableDb, new String[]{"CREATE TABLE evwd_battery_logs_copy" +
                        " AS" +
                        " SELECT T1.* FROM evwd_battery_logs AS T1" +
                        " LEFT JOIN BACKUP.evwd_battery_logs AS T2" +
                        " ON T1.VIN = T2.VIN" +
                        " AND T1.ODOMETER = T2.ODOMETER" +
                        " AND T1.TYPE = T2.TYPE" +
                        " WHERE T2.ID IS NULL;"
                });
                // With the local-only rows saved, the live table is emptied and refilled from the
                // backup, so for every matching key the backup's row wins. SELECT * copies by
                // column position, which depends on both tables being at the same version, as made
                // sure above.
                execStatements(writableDb, new String[]{"DELETE FROM evwd_battery_logs;"});
                execStatements(writableDb, new String[]{"INSERT INTO evwd_battery_logs" +
                        " SELECT * FROM BACKUP.evwd_battery_logs;"
                });
            }
            if (tableExists("BACKUP.evwd_trip_logs")) {
                // Trip rows are matched on VIN and START_ODOMETER only, so a local trip with the
                // same start as a backup trip is replaced even if its other columns differ.
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_trip_logs_copy;"});
                execStatements(writableDb, new String[]{"CREATE TABLE evwd_trip_logs_copy" +
                        " AS" +
                        " SELECT T1.* FROM evwd_trip_logs AS T1" +
                        " LEFT JOIN BACKUP.evwd_trip_logs AS T2" +
                        " ON T1.VIN = T2.VIN" +
                        " AND T1.START_ODOMETER = T2.START_ODOMETER" +
                        " WHERE T2.ID IS NULL;"
                });
                execStatements(writableDb, new String[]{"DELETE FROM evwd_trip_logs;"});
                execStatements(writableDb, new String[]{"INSERT INTO evwd_trip_logs" +
                        " SELECT * FROM BACKUP.evwd_trip_logs;"
                });
            }
            if (tableExists("BACKUP.evwd_dtcode_logs")) {
                // dtcode rows are matched on VIN, START_ODOMETER and CODE, so several codes at one
                // start odometer are kept apart.
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_dtcode_logs_copy;"});
                execStatements(writableDb, new String[]{"CREATE TABLE evwd_dtcode_logs_copy" +
                        " AS" +
                        " SELECT T1.* FROM evwd_dtcode_logs AS T1" +
                        " LEFT JOIN BACKUP.evwd_dtcode_logs AS T2" +
                        " ON T1.VIN = T2.VIN" +
                        " AND T1.START_ODOMETER = T2.START_ODOMETER" +
                        " AND T1.CODE = T2.CODE" +
                        " WHERE T2.ID IS NULL;"
                });
                execStatements(writableDb, new String[]{"DELETE FROM evwd_dtcode_logs;"});
                execStatements(writableDb, new String[]{"INSERT INTO evwd_dtcode_logs" +
                        " SELECT * FROM BACKUP.evwd_dtcode_logs;"
                });
            }
            // Commits stage two. From here until stage three finishes, the live tables hold the
            // backup's rows and the local-only rows exist only in the _copy tables.
            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();
        } catch (SQLException e) {
            try {
                // endTransaction without setTransactionSuccessful rolls stage two back, leaving
                // the live tables as they were before the merge. Its own failure is caught so that
                // the detach below still runs.
                writableDb.endTransaction();
                logger.logError(tag, e.getMessage());
            } catch (SQLException e2) {
                logger.logError(tag, e2.getMessage());
            }
            detachBackup();
            return false;
        }
        try {
            // re-add the preserved records, shifting their primary keys to avoid duplicates
            writableDb.beginTransaction();
            if (tableExists("BACKUP.evwd_battery_logs")) {
                // Shifts each kept row's ID above the largest backup ID so it cannot collide with
                // a restored row. For example, with backup IDs up to 120, local ID 5 becomes 125.
                // If the backup table is empty, max gives NULL and coalesce turns it into 0,
                // leaving the IDs unchanged.
                execStatements(writableDb, new String[]{"UPDATE evwd_battery_logs_copy " +
                        " SET ID = ID+coalesce((select max(ID) FROM BACKUP.evwd_battery_logs),0);"
                });
                // OR IGNORE skips any kept row that still breaks a uniqueness rule of the table
                // instead of aborting the merge; such rows disappear when the copy table is
                // dropped below.
                execStatements(writableDb, new String[]{"INSERT OR IGNORE INTO evwd_battery_logs" +
                        " SELECT * FROM evwd_battery_logs_copy;"
                });
                // flag all records as NOT SYNCED
                execStatements(writableDb, new String[]{"UPDATE evwd_battery_logs " +
                        " SET FLAG_SYNCED = 0;"
                });
                // The copy table is removed only after its rows are in the live table, within the
                // same transaction.
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_battery_logs_copy;"});
            }
            if (tableExists("BACKUP.evwd_trip_logs")) {
                // Same ID shift as for battery rows, based on the backup's trip IDs.
                execStatements(writableDb, new String[]{"UPDATE evwd_trip_logs_copy " +
                        " SET ID = ID+coalesce((select max(ID) FROM BACKUP.evwd_trip_logs),0);"
                });
                execStatements(writableDb, new String[]{"INSERT OR IGNORE INTO evwd_trip_logs" +
                        " SELECT * FROM evwd_trip_logs_copy;"
                });
                // flag all records as NOT SYNCED
                execStatements(writableDb, new String[]{"UPDATE evwd_trip_logs " +
                        " SET FLAG_SYNCED = 0;"
                });
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_trip_logs_copy;"});
            }
            if (tableExists("BACKUP.evwd_dtcode_logs")) {
                // Same shift for dtcode rows; for example, a backup max ID of 40 turns local ID 3
                // into 43.
                execStatements(writableDb, new String[]{"UPDATE evwd_dtcode_logs_copy " +
                        " SET ID = ID " +
                        "+coalesce((select max(ID) FROM BACKUP.evwd_dtcode_logs),0);"
                });
                execStatements(writableDb, new String[]{"INSERT OR IGNORE INTO evwd_dtcode_logs" +
                        " SELECT * FROM evwd_dtcode_logs_copy;"
                });
                // flag all records as NOT SYNCED
                execStatements(writableDb, new String[]{"UPDATE evwd_dtcode_logs " +
                        " SET FLAG_SYNCED = 0;"
                });
                execStatements(writableDb, new String[]{"DROP TABLE IF EXISTS evwd_dtcode_logs_copy;"});
            }
            // Committing stage three makes the merged rows and the reset FLAG_SYNCED values
            // visible together.
            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();
        } catch (SQLException e) {
            try {
                // A rollback here undoes only stage three; the rows restored in stage two stay
                // committed.
                writableDb.endTransaction();
                logger.logError(tag, e.getMessage());
            } catch (SQLException e2) {
                logger.logError(tag, e2.getMessage());
            }
            detachBackup();
            return false;
        }
        // The detach also runs on success, so a later restore can attach a file under the name
        // BACKUP again.
        detachBackup();
        return true;
    }

    /**
     * DETACH runs only after the transactions have ended, since SQLite refuses to detach a
     * database while a transaction is open. A detach failure is only logged, and a restore that
     * got this far still reports success.
     */
    private void detachBackup() {
        try {
            writableDb.execSQL("DETACH DATABASE BACKUP;");
        } catch (SQLException e) {
            logger.logError(tag, e.getMessage());
        }
    }


    /**
     * Reports whether a table exists by counting its entry in sqlite_master. A name like
     * BACKUP.evwd_trip_logs is split at its first dot, so the count runs against that attached
     * schema's own sqlite_master; a dot at position 0 is not treated as a separator. It always
     * queries the shared writable handle, so getInstance must have run. The name is placed into
     * the SQL text as given, and each caller in this class passes a fixed table name.
     */
    public boolean tableExists(String tblname) {
        String schemaName = "";
        SQLiteDatabase db = LogDatabase.getWritableDb();
        boolean exists = false;

        // schema name?
        if (tblname.indexOf(".") > 0) {
            // For example, BACKUP.evwd_trip_logs gives schemaName "BACKUP." and tblname
            // "evwd_trip_logs".
            schemaName = tblname.substring(0, tblname.indexOf("."))+".";
            tblname = tblname.substring(tblname.indexOf(".") + 1);
        }

        // type='table' leaves out views and indexes that have the same name.
        Cursor cursor = db.rawQuery("SELECT count(*) " +
                "FROM "+schemaName+"sqlite_master " +
                "WHERE type='table' " +
                "AND name= '" + tblname + "';", null);
        // count(*) returns exactly one row even when nothing matches, so column 0 of the first row
        // is always present.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (count > 0) {
            exists = true;
        }
        return exists;
    }

    /**
     * Backs up the database file, then empties the three log tables in one transaction and returns
     * true on commit. The backup's result is not checked, so the truncation goes ahead even when
     * the copy fails. The tables themselves stay in place; only their rows are removed.
     */
    public boolean truncateTables()  {
        try {
            // The backup folder name comes from the preference and falls back to the default
            // resource string; null asks backupDatabase for a timestamped file name.
            backupDatabase(prefs.getString(
                    context.getResources().getString(R.string.pref_other_files_dirname_option_key),
                    context.getResources().getString(R.string.default_dirname_logging)), null);
            logger.logDebug(tag, "Truncating database.");
            writableDb.beginTransaction();
            // Each DELETE runs only if its table exists, so a missing table does not stop the
            // others from being emptied.
            if (tableExists("evwd_battery_logs")) {
                execStatements(writableDb, new String[]{"DELETE FROM evwd_battery_logs;"});
            }
            if (tableExists("evwd_trip_logs")) {
                execStatements(writableDb, new String[]{"DELETE FROM evwd_trip_logs;"});
            }
            if (tableExists("evwd_dtcode_logs")) {
                execStatements(writableDb, new String[]{"DELETE FROM evwd_dtcode_logs;"});
            }
            writableDb.setTransactionSuccessful();
            writableDb.endTransaction();

            return true;
        } catch (Exception e) { }
        // Reached only after an exception. The transaction was not marked successful, so ending it
        // here rolls back every DELETE, and the method returns false.
        writableDb.endTransaction();
        logger.logError(tag, "Database truncate failed");

        return false;
    }

    /**
     * Moves the three log tables in the given schema (blank for the main database, or an attached
     * name such as BACKUP) from oldVersion up to newVersion, one version per step. Each case N
     * snapshots the live tables as _vN copies, rebuilds them at N+1 with createTables, copies the
     * rows back with that step's column mapping, drops the previous step's snapshots and commits.
     * Cases fall through until newVersion is reached, so going from 3 to 6 runs the 3, 4 and 5
     * steps. An oldVersion outside 1 to 7 matches no step and returns true with nothing changed.
     */
    boolean upgradeSchema(SQLiteDatabase db, String schema, int oldVersion, int newVersion) {
        // For example, "BACKUP" gives the prefix "BACKUP.", while a blank schema gives no prefix,
        // so the statements address the main tables.
        String schemaName = !schema.trim().equals("") ? schema + "." : "";
        // backup the database before upgrading schema
        backupDatabase(prefs.getString(context.getResources().getString(R.string.pref_other_files_dirname_option_key),
                context.getResources().getString(R.string.default_dirname_logging)), null);
        // The file backup just above always copies the main database file, even when schema is
        // BACKUP.
        logger.logDebug(tag, "upgrading db "+(schema.trim().equals("")?"":schema + " ")+"from v"+String.valueOf(oldVersion)+" to v"+String.valueOf(newVersion));
        try {
            // A step ends with break only when its target equals newVersion; otherwise it
            // continues into the next case, and the last step (7 to 8) continues into default. The
            // order of the cases therefore defines the upgrade path.
            switch (oldVersion) {
                case 1:
                    // Each step has its own begin and end transaction, so a failure rolls back the
                    // step in progress.
                    db.beginTransaction();
                    // Dropping any _v1 tables first keeps CREATE TABLE AS from failing on
                    // leftovers from an earlier run.
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v1;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v1;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v1;"});
                    // The snapshots must exist before createTables runs, because createTables
                    // drops the live tables before recreating them.
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v1 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v1 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v1 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 2);
                    // dtcode rows are copied with SELECT *, which works only while the new table
                    // has the same columns in the same order as the old one.
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v1;"});
                    // INSERT ... SELECT maps columns by position, not by name, so this list must
                    // follow the version 2 battery column order exactly. SQLite reads the word
                    // boolean after FLAG_SYNCED as a column alias, which does not change the
                    // value.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, ISOLATION_RESISTANCE, INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, FLAG_SYNCED boolean FROM " + schemaName + "evwd_battery_logs_v1;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, MAX_REAR_MOTOR_POWER, MAX_COMB_MOTOR_POWER, " +
                                    "TOT_KMS_EV, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, AVG_MOTOR_RATIO, " +
                                    "AVG_WHEEL_RATIO, MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_MODULE_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, FLAG_SYNCED FROM " + schemaName + "evwd_trip_logs_v1;"
                    });
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // If the target is 2, the _v1 snapshots are left in place; otherwise step 2
                    // drops them after its own copy succeeds.
                    if (newVersion == 2) break;
                case 2:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v2;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v2;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v2;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v2 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v2 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v2 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 3);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v2;"});
                    // This step divides the charged and discharged current and energy totals by
                    // 10, in both battery and trip rows. SQLite truncates when it divides two
                    // integers, so a stored integer 12345 becomes 1234, while a real 12345.0
                    // becomes 1234.5.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, ISOLATION_RESISTANCE, INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT/10, TOT_DISCHARGED_CURRENT/10, " +
                                    "TOT_CHARGED_ENERGY/10, TOT_DISCHARGED_ENERGY/10, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, FLAG_SYNCED boolean FROM " + schemaName + "evwd_battery_logs_v2;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, MAX_REAR_MOTOR_POWER, MAX_COMB_MOTOR_POWER, " +
                                    "TOT_KMS_EV, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, AVG_MOTOR_RATIO, " +
                                    "AVG_WHEEL_RATIO, MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_MODULE_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT/10, TOT_DISCHARGED_CURRENT/10, " +
                                    "TOT_CHARGED_ENERGY/10, TOT_DISCHARGED_ENERGY/10, ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, FLAG_SYNCED FROM " + schemaName + "evwd_trip_logs_v2;"
                    });
                    // The previous step's snapshots are dropped inside this step's transaction, so
                    // if this step rolls back they are still there.
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v1;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v1;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v1;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    if (newVersion == 3) break;
                case 3:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v3;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v3;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v3;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v3 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v3 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v3 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 4);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v3;"});
                    // Battery columns carry over unchanged. In the trip copy that follows,
                    // MAX_REAR_MOTOR_POWER, MAX_COMB_MOTOR_POWER, TOT_KMS_EV, AVG_MOTOR_RATIO,
                    // AVG_WHEEL_RATIO and the trip's TOT_BATTERY_OPERATING_TIME are not selected,
                    // so their values do not carry into version 4.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, ISOLATION_RESISTANCE, INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, FLAG_SYNCED boolean FROM " + schemaName + "evwd_battery_logs_v3;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, " +
                                    "MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_MODULE_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, FLAG_SYNCED FROM " + schemaName + "evwd_trip_logs_v3;"
                    });
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v2;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v2;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v2;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    if (newVersion == 4) break;
                case 4:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v4;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v4;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v4;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v4 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v4 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v4 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 5);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v4;"});
                    // The NULL after AUX_BATTERY_VOLTAGE fills the column that the next step reads
                    // as AUX_BATTERY_SOC, so migrated rows have no value there. In the trip copy
                    // below, every row's ID_APP is replaced by the current
                    // ConfigActivity.getAppId() value, written into the SQL as a quoted literal,
                    // and NULLs fill the positions later read as MIN_AUX_VOLTAGE, MAX_AUX_VOLTAGE
                    // and COST_KWH.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, NULL, ISOLATION_RESISTANCE, INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, FLAG_SYNCED FROM " + schemaName + "evwd_battery_logs_v4;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, '"+ConfigActivity.getAppId()+"', START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, NULL, NULL, " +
                                    "MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_MODULE_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, NULL, ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, FLAG_SYNCED FROM " + schemaName + "evwd_trip_logs_v4;"
                    });
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v3;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v3;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v3;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    if (newVersion == 5) break;
                case 5:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v5;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v5;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v5;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v5 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v5 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v5 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 6);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v5;"});
                    // Where BATTERY_CHARGE is 0 or NULL, it is recomputed as
                    // BATTERY_SOC/100*BATTERY_CAPACITY, evaluated left to right; for example, a
                    // SOC of 80.0 with capacity 27 gives 21.6. The last column is written as 0
                    // instead of FLAG_SYNCED, so every migrated battery and trip row counts as not
                    // synced. The trip copy below adds two NULL columns after
                    // TOT_TIME_REGEN_BRAKE, which the next step fills.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "CASE WHEN BATTERY_CHARGE=0 OR BATTERY_CHARGE IS NULL THEN BATTERY_SOC/100*BATTERY_CAPACITY ELSE BATTERY_CHARGE END AS BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, AUX_BATTERY_SOC, ISOLATION_RESISTANCE, INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, 0 FROM " + schemaName + "evwd_battery_logs_v5;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "NULL, NULL, MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, " +
                                    "MIN_AUX_VOLTAGE, MAX_AUX_VOLTAGE, MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_BATTERY_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, COST_KWH, " +
                                    "ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, 0 FROM " + schemaName + "evwd_trip_logs_v5;"
                    });
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v4;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v4;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v4;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    if (newVersion == 6) break;
                case 6:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v6;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v6;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v6;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v6 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v6 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v6 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 7);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v6;"});
                    // Battery rows carry over with the sync flag reset to 0 again. In the trip
                    // copy after this, the two distance columns become AVG_SPEED/3600000 times
                    // TOT_TIME_GLIDE and times TOT_TIME_REGEN_BRAKE, evaluated left to right; for
                    // example, AVG_SPEED 60.0 with TOT_TIME_GLIDE 600000 gives 10.0.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, BATTERY_SOH, BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, AUX_BATTERY_SOC, ISOLATION_RESISTANCE, " +
                                    "INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, 0 FROM " + schemaName + "evwd_battery_logs_v6;"
                    });
                    // copy equivalent columns to the new trip table
                    // derive the glide and regen brake distances from the average speed
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "AVG_SPEED/3600000*TOT_TIME_GLIDE, AVG_SPEED/3600000*TOT_TIME_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, " +
                                    "MIN_AUX_VOLTAGE, MAX_AUX_VOLTAGE, MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, MIN_BATTERY_TEMP, " +
                                    "MAX_BATTERY_TEMP, AVG_BATTERY_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, COST_KWH, " +
                                    "ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, 0 FROM " + schemaName + "evwd_trip_logs_v6;"
                    });
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v5;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v5;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v5;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    if (newVersion == 7) break;
                case 7:
                    db.beginTransaction();
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v7;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v7;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v7;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_battery_logs_v7 AS SELECT * FROM " + schemaName + "evwd_battery_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_trip_logs_v7 AS SELECT * FROM " + schemaName + "evwd_trip_logs;"});
                    execStatements(db, new String[]{"CREATE TABLE " + schemaName + "evwd_dtcode_logs_v7 AS SELECT * FROM " + schemaName + "evwd_dtcode_logs;"});
                    // create copy of old tables, copy data into new ones
                    createTables(db, schema, 8);
                    execStatements(db, new String[]{"INSERT INTO " + schemaName + "evwd_dtcode_logs SELECT * FROM " + schemaName + "evwd_dtcode_logs_v7;"});
                    // BATTERY_SOH is capped at 100 for the two VehicleModel codes tested below,
                    // which are concatenated into the SQL from getCode(); for example, 104 becomes
                    // 100 for those models, while other models keep 104. A NULL goes into the new
                    // column after BATTERY_INLET_TEMP, and the trip copy below inserts six NULLs
                    // after AVG_BATTERY_INLET_TEMP for columns that are new in version 8.
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_battery_logs SELECT ID, DATE, VIN, ID_APP, TYPE, TYPE_MODEL, ODOMETER, BATTERY_SOC, " +
                                    "BATTERY_SOC_DISPLAY, BATTERY_CAPACITY, " +
                                    // add check patch for bad SOH% data
                                    "CASE WHEN (TYPE_MODEL="+VehicleModel.KIA_SOUL_EV_27KWH.getCode()+" OR " +
                                            "TYPE_MODEL="+VehicleModel.KIA_SOUL_EV_30KWH.getCode()+") AND BATTERY_SOH>100 THEN 100 ELSE BATTERY_SOH END, " +
                                    "BATTERY_MIN_DETER, CELL_MAX_DETER_ID, CELL_MIN_DETER_ID, " +
                                    "BATTERY_CHARGE, BATTERY_CURRENT, BATTERY_VOLTAGE, CELL_MAX_VOLTAGE, CELL_MAX_VOLTAGE_ID, CELL_MIN_VOLTAGE, " +
                                    "CELL_MIN_VOLTAGE_ID, BATTERY_INLET_TEMP, NULL, MAX_BATTERY_TEMP, MIN_BATTERY_TEMP, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_CELL_DIF_VOLT, AUX_BATTERY_VOLTAGE, AUX_BATTERY_SOC, ISOLATION_RESISTANCE, " +
                                    "INVERTER_CAPACITOR_POWER_SUPPLY, " +
                                    "TOT_BATTERY_OPERATING_TIME, TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, BATTERY_COOL_FAN_PWM_OUT, " +
                                    "BATTERY_HEATER_1_TEMP, BATTERY_HEATER_2_TEMP, 0 FROM " + schemaName + "evwd_battery_logs_v7;"
                    });
                    // copy equivalent columns to the new trip table
                    execStatements(db, new String[]{
                            "INSERT INTO " + schemaName + "evwd_trip_logs SELECT ID, VIN, ID_APP, START_DATE, END_DATE, TYPE_MODEL, " +
                                    "START_ODOMETER, END_ODOMETER, AVG_SPEED, " +
                                    "MAX_SPEED, TOT_BATTERY_CHARGE, START_LATITUDE, START_LONGITUDE, END_LATITUDE, " +
                                    "END_LONGITUDE, TOT_CLIMB, TOT_DESCENT, MIN_ALTITUDE, MAX_ALTITUDE, " +
                                    "TOT_CONSUMED_AH, TOT_REGENERATED_AH, TOT_RECHARGED_AH, " +
                                    "TOT_CONSUMED_KWH, TOT_REGENERATED_KWH, TOT_RECHARGED_KWH, " +
                                    "MIN_BATTERY_VOLTAGE, MAX_BATTERY_VOLTAGE, MAX_BATTERY_INPUT, " +
                                    "MAX_BATTERY_OUTPUT, MAX_BATTERY_OBS_INPUT, MAX_BATTERY_OBS_OUTPUT, " +
                                    "MAX_FRONT_MOTOR_POWER, TOT_TIME_STILL, TOT_TIME_GLIDE, TOT_TIME_REGEN_BRAKE, " +
                                    "TOT_DISTANCE_GLIDE, TOT_DISTANCE_REGEN_BRAKE, " +
                                    "MAX_MOTOR_REGEN_BRAKE, AVG_MOTOR_REGEN_BRAKE, " +
                                    "MIN_AUX_VOLTAGE, MAX_AUX_VOLTAGE, MIN_CELL_VOLTAGE_ID, MIN_CELL_VOLTAGE, MAX_CELL_VOLTAGE_ID, " +
                                    "MAX_CELL_VOLTAGE, MAX_CELL_DIFF_VOLTAGE, MIN_BATTERY_INLET_TEMP, " +
                                    "MAX_BATTERY_INLET_TEMP, AVG_BATTERY_INLET_TEMP, NULL, " +
                                    "NULL, NULL, NULL, NULL, NULL, " +
                                    "MIN_BATTERY_TEMP, MAX_BATTERY_TEMP, AVG_BATTERY_TEMP, MAX_COOL_FAN_PWM_OUT, " +
                                    "TOT_CHARGED_CURRENT, TOT_DISCHARGED_CURRENT, " +
                                    "TOT_CHARGED_ENERGY, TOT_DISCHARGED_ENERGY, COST_KWH, " +
                                    "ID_GRP, TOT_OBD_COMMANDS, " +
                                    "TOT_OBD_ERRORS, TXT_OBSERVATION, 0 FROM " + schemaName + "evwd_trip_logs_v7;"
                    });
                    // The _v7 snapshots made by this step are not dropped anywhere in this method,
                    // so after a full upgrade they remain beside the live tables.
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_battery_logs_v6;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_trip_logs_v6;"});
                    execStatements(db, new String[]{"DROP TABLE IF EXISTS " + schemaName + "evwd_dtcode_logs_v6;"});
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    // default matches an oldVersion that has no step, such as the current version
                    // 8, and also receives the fall-through from step 7.
                    default:
            }
        } catch(SQLException e) {
            // Ends the failing step's transaction without success, which rolls that step back, and
            // reports false to the caller.
            db.endTransaction();
            logger.logError(tag, e.getMessage());

            return false;
        }
        logger.logDebug(tag, "db upgraded successfully.");
        return true;
    }


    /**
     * Copies the main database file byte for byte into Downloads/<appName>/backups/, creating the
     * folder if needed, and returns true once the copy is flushed and closed. With a null
     * backupFileName, the copy is named with the current time in the yyyyMMdd_HHmmss_ pattern
     * followed by evwd_logs.db. A given name is used as it is and overwrites any file with that
     * name. Any exception is swallowed, logged as a failed backup, and returned as false.
     */
    public boolean backupDatabase(String appName, String backupFileName) {
        String baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss_");
        try {
            // getDatabasePath resolves the file that SQLiteOpenHelper opened under DB_NAME. With
            // write-ahead logging disabled in onConfigure, committed data lives in this one file.
            File dbSource = context.getDatabasePath(DB_NAME);
            FileInputStream fis = new FileInputStream(dbSource);
            File dbDirectory = new File(baseDir + File.separator + appName + File.separator + "backups");
            if (!dbDirectory.exists()) {
                dbDirectory.mkdirs();
            }
            logger.logDebug(tag, "Path for database backup is " + dbDirectory.getCanonicalPath());
            File dbBak = new File(dbDirectory, backupFileName == null?formatter.format(new Date(timestamp)) + dbSource.getName():backupFileName);
            FileOutputStream fos = new FileOutputStream(dbBak);

            logger.logDebug(tag, "Database backup initialized");
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. Writing only len bytes keeps a
            // partial last chunk from copying old bytes left in the buffer.
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            fis.close();
            logger.logDebug(tag, "Database backup successful");

            return true;
        } catch (Exception e) { }
        logger.logError(tag, "Database backup failed");

        return false;
    }

    /**
     * create necessary tables for persisting module data
     *
     * @param version - the schema version to create
     */
    public boolean createTables(SQLiteDatabase db, String schemaName, int version) {
        logger.logDebug(tag, "creating new db tables for version "+String.valueOf(version)+"...");
        // Each base table name gets the schema prefix when one is given, for example
        // BACKUP.evwd_battery_logs; a blank schema leaves the name bare.
        String BATTERY_TABLE = (!schemaName.trim().equals("") ? schemaName + "." : "") + "evwd_battery_logs";
        String TRIP_TABLE = (!schemaName.trim().equals("") ? schemaName + "." : "") + "evwd_trip_logs";
        String DTCODE_TABLE = (!schemaName.trim().equals("") ? schemaName + "." : "") + "evwd_dtcode_logs";
        try {
            // Each table is dropped and then created from its class's DDL, so any rows it held are
            // gone; callers that need them, such as upgradeSchema, copy them out first. replaceAll
            // puts the prefixed name in place of every occurrence of the base name in the
            // statement.
            execStatements(db, new String[]{
                            BatteryLogDao.DROP_TABLE_SQL[0].replaceAll("evwd_battery_logs", BATTERY_TABLE)
                    }
            );
            // CREATE_TABLE_SQL is indexed from 0, so version 8 reads entry 7. A version outside 1
            // to the array's length throws ArrayIndexOutOfBoundsException, which the catch below
            // does not handle.
            execStatements(
                    db,
                    new String[]{BatteryLogDao.CREATE_TABLE_SQL[version-1].replaceAll("evwd_battery_logs", BATTERY_TABLE)}
            );
            execStatements(db, new String[]{
                            TripLogStore.DROP_TABLE_SQL[0].replaceAll("evwd_trip_logs", TRIP_TABLE)
                    }
            );
            execStatements(
                    db,
                    new String[]{TripLogStore.CREATE_TABLE_SQL[version-1].replaceAll("evwd_trip_logs", TRIP_TABLE)}
            );
            // The dtcode table follows the same drop-then-create pattern using the DtcodeLogSchema
            // arrays.
            execStatements(db, new String[]{
                            DtcodeLogSchema.dropStatements[0].replaceAll("evwd_dtcode_logs", DTCODE_TABLE)
                    }
            );
            execStatements(
                    db,
                    new String[]{DtcodeLogSchema.createStatements[version-1].replaceAll("evwd_dtcode_logs", DTCODE_TABLE)}
            );

            // Returns true only when all six statements have run. The first failing statement
            // stops the rest, leaving earlier tables rebuilt and later ones untouched.
            return true;
        } catch (SQLException e) {
            logger.logError(tag, e.getMessage());
            return false;
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // disableWriteAheadLogging exists from API 16 (JELLY_BEAN), so older releases skip the
        // call. The default rollback journal keeps committed changes in the main file that
        // backupDatabase copies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }

    }

    /**
     * Runs only when the file has no schema yet and builds the version 8 tables in the main
     * database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db, "", DB_VERSION);
    }

    /**
     * onOpen runs on every open, after onCreate or onUpgrade, and deletes invalid battery and trip
     * rows in one transaction. Battery rows are removed when VIN is blank, ODOMETER is negative or
     * ID is negative. A NULL VIN is kept, because TRIM(NULL) = '' evaluates to NULL, not true.
     * dtcode rows are not checked.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        logger.logDebug(tag, "patching db.");
        db.beginTransaction();
        try {
            // delete invalid records
            execStatements(db, new String[]{
                            "DELETE FROM evwd_battery_logs WHERE TRIM(VIN) = '' OR ODOMETER < 0 OR ID < 0; "
                    }
            );
            // A trip is also removed when it covered no distance; for example, START_ODOMETER 1500
            // with END_ODOMETER 1500.
            execStatements(db, new String[]{
                            "DELETE FROM evwd_trip_logs WHERE TRIM(VIN) = '' OR START_ODOMETER < 0 OR END_ODOMETER < 0 OR (END_ODOMETER-START_ODOMETER = 0) OR ID < 0; "
                    }
            );
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            logger.logError(tag, e.getMessage());
            // patch failed, try recreating the tables
            db.endTransaction();
            try {
                onCreate(db);
            } catch (SQLException ex) {
                logger.logError(tag, ex.getMessage());
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A failed upgrade falls back to createTables at newVersion, which drops the three live
        // tables and recreates them empty.
        if (!upgradeSchema(db, "", oldVersion, newVersion)) {
            createTables(db, "", newVersion);
        }
    }
}
