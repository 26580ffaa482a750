/*
 * Persists battery status snapshots as VehicleStatus records in the SQLite table evwd_battery_logs
 * and reads them back. getInstance builds one shared DAO over a writable database taken from
 * LogDatabase, and every method runs its SQL on that database. toContentValues maps a record to a
 * row and cursorToRecord maps a row back; a missing reading is -9999 in the record and NULL in the
 * table. createRecord, insertRecord, deleteRecords and updateRecordWhere each wrap one statement
 * in a transaction and report failure by logging and returning null or false, while readRecords
 * returns an empty list. The public SQL arrays hold the drop statement and one full create
 * statement per index.
 */
package app.vehicle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.obd.pid.ObdParameter;
import app.obd.pid.VehicleModel;
import app.security.DebugLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All methods work on the one SQLiteDatabase taken at construction. None of them opens or closes
 * it, so its lifetime belongs to LogDatabase.
 */
public class BatteryLogDao {

	/** Parent DB helper. */
	private final LogDatabase dbHelper;

	/** Actual DB. */
	private final SQLiteDatabase database;

	/** Application context. */
	private final Context context;

	private DebugLogger logger = DebugLogger.getInstance();

	/** TAG for error logger. */
	private static final String TAG = "d.a.c.a";

	/**
	 * Set by the first getInstance call and then reused by every later call, whatever context that
	 * call passes.
	 */
	private static BatteryLogDao instance;

	/**
	 * Because of "if exists", the drop does not fail when the table was never created.
	 */
	public static final String[] DROP_TABLE_SQL = new String[] {
			"drop table if exists evwd_battery_logs;" };

	/**
	 * Each entry is a complete definition of evwd_battery_logs, picked by array index. Index 2 and
	 * later store the TOT_CHARGED/DISCHARGED columns as real instead of integer. Index 4 and later
	 * add AUX_BATTERY_SOC; index 6 (version 7) repeats index 5, and only index 7 adds
	 * BATTERY_COOLANT_TEMP, so only the last entry holds every name in COLUMNS.
	 */
	public static final String[] CREATE_TABLE_SQL = new String[] { "create table evwd_battery_logs ("
			+ " ID integer primary key autoincrement, "
			+ "DATE integer not null, "
			+ "VIN text, "
			+ "ID_APP tinytext, "
			+ "TYPE integer, "
			+ "TYPE_MODEL integer, "
			+ "ODOMETER integer, "
			+ "BATTERY_SOC real, "
			+ "BATTERY_SOC_DISPLAY real, "
			+ "BATTERY_CAPACITY real, "
			+ "BATTERY_SOH real, "
			+ "BATTERY_MIN_DETER real, "
			+ "CELL_MAX_DETER_ID integer, "
			+ "CELL_MIN_DETER_ID integer, "
			+ "BATTERY_CHARGE real, "
			+ "BATTERY_CURRENT real, "
			+ "BATTERY_VOLTAGE real, "
			+ "CELL_MAX_VOLTAGE real, "
			+ "CELL_MAX_VOLTAGE_ID integer, "
			+ "CELL_MIN_VOLTAGE real, "
			+ "CELL_MIN_VOLTAGE_ID integer, "
			+ "BATTERY_INLET_TEMP integer, "
			+ "MAX_BATTERY_TEMP integer, "
			+ "MIN_BATTERY_TEMP integer, "
			+ "MAX_BATTERY_INPUT real, "
			+ "MAX_BATTERY_OUTPUT real, "
			+ "MAX_CELL_DIF_VOLT real, "
			+ "AUX_BATTERY_VOLTAGE real, "
			+ "ISOLATION_RESISTANCE integer, "
			+ "INVERTER_CAPACITOR_POWER_SUPPLY real, "
			+ "TOT_BATTERY_OPERATING_TIME integer, "
			+ "TOT_CHARGED_CURRENT integer, "
			+ "TOT_DISCHARGED_CURRENT integer, "
			+ "TOT_CHARGED_ENERGY integer, "
			+ "TOT_DISCHARGED_ENERGY integer, "
			+ "BATTERY_COOL_FAN_PWM_OUT integer, "
			+ "BATTERY_HEATER_1_TEMP integer, "
			+ "BATTERY_HEATER_2_TEMP integer, "
			+ "FLAG_SYNCED boolean "
			+ ");", 
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT integer, " +
			"TOT_DISCHARGED_CURRENT integer, " +
			"TOT_CHARGED_ENERGY integer, " +
			"TOT_DISCHARGED_ENERGY integer, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"AUX_BATTERY_SOC integer, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"AUX_BATTERY_SOC integer, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"AUX_BATTERY_SOC integer, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " +
			");",
			"create table evwd_battery_logs (" +
			" ID integer primary key autoincrement, " +
			"DATE integer not null, " +
			"VIN text, " +
			"ID_APP tinytext, " +
			"TYPE integer, " +
			"TYPE_MODEL integer, " +
			"ODOMETER integer, " +
			"BATTERY_SOC real, " +
			"BATTERY_SOC_DISPLAY real, " +
			"BATTERY_CAPACITY real, " +
			"BATTERY_SOH real, " +
			"BATTERY_MIN_DETER real, " +
			"CELL_MAX_DETER_ID integer, " +
			"CELL_MIN_DETER_ID integer, " +
			"BATTERY_CHARGE real, " +
			"BATTERY_CURRENT real, " +
			"BATTERY_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE real, " +
			"CELL_MAX_VOLTAGE_ID integer, " +
			"CELL_MIN_VOLTAGE real, " +
			"CELL_MIN_VOLTAGE_ID integer, " +
			"BATTERY_INLET_TEMP integer, " +
			"BATTERY_COOLANT_TEMP integer, " +
			"MAX_BATTERY_TEMP integer, " +
			"MIN_BATTERY_TEMP integer, " +
			"MAX_BATTERY_INPUT real, " +
			"MAX_BATTERY_OUTPUT real, " +
			"MAX_CELL_DIF_VOLT real, " +
			"AUX_BATTERY_VOLTAGE real, " +
			"AUX_BATTERY_SOC integer, " +
			"ISOLATION_RESISTANCE integer, " +
			"INVERTER_CAPACITOR_POWER_SUPPLY real, " +
			"TOT_BATTERY_OPERATING_TIME integer, " +
			"TOT_CHARGED_CURRENT real, " +
			"TOT_DISCHARGED_CURRENT real, " +
			"TOT_CHARGED_ENERGY real, " +
			"TOT_DISCHARGED_ENERGY real, " +
			"BATTERY_COOL_FAN_PWM_OUT integer, " +
			"BATTERY_HEATER_1_TEMP integer, " +
			"BATTERY_HEATER_2_TEMP integer, " +
			"FLAG_SYNCED boolean " + 
			");"};

	/**
	 * Rows are read back by column name, so the order here does not matter, but every name must
	 * exist in the table. BATTERY_COOLANT_TEMP and AUX_BATTERY_SOC appear only in the last
	 * CREATE_TABLE_SQL entries. A query on a table without them throws SQLException, which
	 * readRecords turns into an empty list.
	 */
	public static final String[] COLUMNS = new String[] { "ID", "DATE", "VIN",
			"ID_APP", "TYPE", "TYPE_MODEL", "ODOMETER", "BATTERY_SOC",
			"BATTERY_SOC_DISPLAY", "BATTERY_CAPACITY", "BATTERY_SOH", "BATTERY_MIN_DETER",
			"CELL_MAX_DETER_ID", "CELL_MIN_DETER_ID", "BATTERY_CHARGE",
			"BATTERY_CURRENT", "BATTERY_VOLTAGE", "CELL_MAX_VOLTAGE",
			"CELL_MAX_VOLTAGE_ID", "CELL_MIN_VOLTAGE", "CELL_MIN_VOLTAGE_ID",
			"BATTERY_INLET_TEMP", "BATTERY_COOLANT_TEMP", "MAX_BATTERY_TEMP",
			"MIN_BATTERY_TEMP", "MAX_BATTERY_OUTPUT", "MAX_BATTERY_INPUT",
			"MAX_CELL_DIF_VOLT", "AUX_BATTERY_VOLTAGE", "AUX_BATTERY_SOC", "ISOLATION_RESISTANCE",
			"INVERTER_CAPACITOR_POWER_SUPPLY", "TOT_BATTERY_OPERATING_TIME", "TOT_CHARGED_CURRENT",
			"TOT_DISCHARGED_CURRENT", "TOT_CHARGED_ENERGY", "TOT_DISCHARGED_ENERGY", 
			"BATTERY_COOL_FAN_PWM_OUT", "BATTERY_HEATER_1_TEMP", "BATTERY_HEATER_2_TEMP",
			"FLAG_SYNCED" };

	/**
	 * Used to simulate assertion as in C.
	 * 
	 * @param condition
	 *            is the assertion which should generate an exception if false.
	 * @param tag
	 *            is the TAG of the caller.
	 * @param message
	 *            is the exception message in case of fail.
	 */
	private void assertCondition(boolean condition, String tag, String message) {
        // The prefix is added before both the log line and the exception, so both carry the same
        // text. The exception is unchecked, and updateRecordWhere calls this outside its try
        // block, so a failed assertion reaches that method's caller instead of becoming a false
        // return.
        if (false == condition) {
            message = "ASSERT failed: " + message;
            Log.e(tag, message);
            throw new RuntimeException(message);
        }
    }

	/**
	 * Private DAO constructor.
	 * 
	 * @param context
	 *            is the application context.
	 */
	private BatteryLogDao(Context context) {
		this.context = context;
		// The helper instance is fetched first. The writable database then comes from
		// LogDatabase's static accessor rather than from the dbHelper field.
		this.dbHelper = LogDatabase.getInstance(context);
		this.database = LogDatabase.getWritableDb();
	}

	public static BatteryLogDao getInstance(Context context) {
		// Only the first call's context reaches the constructor; once instance is set, the
		// argument is ignored.
		if (instance == null) {
			instance = new BatteryLogDao(context);
		}
		return instance;
	}

	/**
	 * Create record from cursor, encapsulate record creation
	 * 
	 * @param cursor
	 * @return record from cursor
	 */
	private VehicleStatus cursorToRecord(Cursor cursor) {
		// Returns null only for a null cursor. Otherwise it reads whichever row the cursor is on,
		// so the caller must position it first, as readRecords does with moveToFirst and
		// moveToNext.
		VehicleStatus record = null;
		if (cursor != null) {
			record = new VehicleStatus();
			// The primary key ID is held in the record's id and read back from there by
			// toContentValues and updateRecordWhere.
			record.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			// DATE holds epoch milliseconds, the same number toContentValues writes from
			// getTimestamp().getTime().
			record.setTimestamp(new Date(cursor.getLong(cursor
					.getColumnIndex("DATE"))));
			record.setVin(cursor.getString(cursor.getColumnIndex("VIN")));

			// ID_APP and VIN are read as strings. ID, TYPE, ODOMETER and BATTERY_VOLTAGE are read
			// with no isNull check, so a NULL there reaches the record as the plain getter's
			// result rather than as -9999.
			record.setAppId(cursor.getString(cursor.getColumnIndex("ID_APP")));
			record.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
			// TYPE_MODEL stores the int code that toContentValues takes from
			// getBatteryType().getCode(), and VehicleModel.fromCode turns it back into the model.
			record.setBatteryType(VehicleModel.fromCode(cursor.getInt(cursor.getColumnIndex("TYPE_MODEL"))));
			record.setOdometer(cursor.getInt(cursor.getColumnIndex("ODOMETER")));
			
			record.setVoltage(cursor.getFloat(cursor
					.getColumnIndex("BATTERY_VOLTAGE")));
			// From here on, a NULL column becomes -9999, typed as float, int or long to match the
			// setter. toContentValues turns that sentinel back into NULL, so a NULL BATTERY_CHARGE
			// survives a read-update cycle: NULL, then -9999f, then NULL again.
			record.updateCharge(cursor.isNull(cursor
					.getColumnIndex("BATTERY_CHARGE")) ? -9999f : cursor
					.getFloat(cursor.getColumnIndex("BATTERY_CHARGE")));			
			
			record.updateSoc(cursor.isNull(cursor
					.getColumnIndex("BATTERY_SOC")) ? -9999f : cursor
					.getFloat(cursor.getColumnIndex("BATTERY_SOC")));
			
			record.setSocDisplay(cursor.isNull(cursor
					.getColumnIndex("BATTERY_SOC_DISPLAY")) ? -9999f : cursor
					.getFloat(cursor.getColumnIndex("BATTERY_SOC_DISPLAY")));
			
			record.updateCapacity(cursor.isNull(cursor
					.getColumnIndex("BATTERY_CAPACITY")) ? -9999f : cursor
					.getFloat(cursor.getColumnIndex("BATTERY_CAPACITY")));
			
			record.updateSoh(cursor.isNull(cursor
					.getColumnIndex("BATTERY_SOH")) ? -9999f : cursor
					.getFloat(cursor.getColumnIndex("BATTERY_SOH")));
			
			// Readings without a dedicated setter go into the record's keyed store under the
			// ObdParameter constant's name. toContentValues reads them back with that same key, so
			// renaming either side breaks the round trip.
			record.putFloat(ObdParameter.BATTERY_MIN_DETER.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_MIN_DETER")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("BATTERY_MIN_DETER")));
			
			// Cell ids use putInt with an int -9999, while voltages and deterioration values use
			// putFloat with -9999f.
			record.putInt(ObdParameter.CELL_MAX_DETER_ID.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MAX_DETER_ID")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("CELL_MAX_DETER_ID")));
			
			record.putInt(ObdParameter.CELL_MIN_DETER_ID.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MIN_DETER_ID")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("CELL_MIN_DETER_ID")));
			
			record.putFloat(ObdParameter.BATTERY_CURRENT.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_CURRENT")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("BATTERY_CURRENT")));
			
			record.putFloat(ObdParameter.CELL_MAX_VOLTAGE.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MAX_VOLTAGE")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("CELL_MAX_VOLTAGE")));
			
			record.putInt(ObdParameter.CELL_MAX_VOLTAGE_ID.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MAX_VOLTAGE_ID")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("CELL_MAX_VOLTAGE_ID")));
			
			record.putFloat(ObdParameter.CELL_MIN_VOLTAGE.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MIN_VOLTAGE")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("CELL_MIN_VOLTAGE")));
			
			record.putInt(ObdParameter.CELL_MIN_VOLTAGE_ID.name(),
					cursor.isNull(cursor.getColumnIndex("CELL_MIN_VOLTAGE_ID")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("CELL_MIN_VOLTAGE_ID")));
			
			record.putInt(ObdParameter.BATTERY_INLET_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_INLET_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("BATTERY_INLET_TEMP")));
			
			record.putInt(ObdParameter.BATTERY_COOLANT_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_COOLANT_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("BATTERY_COOLANT_TEMP")));
			
			// From here, column and key names differ: MAX_BATTERY_TEMP is kept under
			// BATTERY_MAX_TEMP, MIN_BATTERY_TEMP under BATTERY_MIN_TEMP, and MAX_BATTERY_OUTPUT
			// and MAX_BATTERY_INPUT under BATTERY_MAX_OUT_POWER and BATTERY_MAX_IN_POWER.
			record.putInt(ObdParameter.BATTERY_MAX_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("MAX_BATTERY_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("MAX_BATTERY_TEMP")));
			
			record.putInt(ObdParameter.BATTERY_MIN_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("MIN_BATTERY_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("MIN_BATTERY_TEMP")));
			
			record.putFloat(ObdParameter.BATTERY_MAX_OUT_POWER.name(),
					cursor.isNull(cursor.getColumnIndex("MAX_BATTERY_OUTPUT")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("MAX_BATTERY_OUTPUT")));
			
			record.putFloat(ObdParameter.BATTERY_MAX_IN_POWER.name(),
					cursor.isNull(cursor.getColumnIndex("MAX_BATTERY_INPUT")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("MAX_BATTERY_INPUT")));
			
			record.putFloat(ObdParameter.CELL_MAX_DIF_VOLT.name(),
					cursor.isNull(cursor.getColumnIndex("MAX_CELL_DIF_VOLT")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("MAX_CELL_DIF_VOLT")));
			
			record.putFloat(ObdParameter.AUX_BATTERY_VOLTAGE.name(),
					cursor.isNull(cursor.getColumnIndex("AUX_BATTERY_VOLTAGE")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("AUX_BATTERY_VOLTAGE")));
			
			record.putInt(ObdParameter.ISOLATION_RESISTANCE.name(),
					cursor.isNull(cursor.getColumnIndex("ISOLATION_RESISTANCE")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("ISOLATION_RESISTANCE")));
			
			record.putFloat(ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY.name(),
					cursor.isNull(cursor.getColumnIndex("INVERTER_CAPACITOR_POWER_SUPPLY")) ? -9999f
							: cursor.getFloat(cursor
									.getColumnIndex("INVERTER_CAPACITOR_POWER_SUPPLY")));
			
			// Operating time and the four TOT_ totals are read with getLong. toContentValues
			// rounds the totals to whole numbers before writing, so rows it stored hold integral
			// values even where the schema declares these columns real.
			record.putLong(ObdParameter.BATTERY_OPERATING_TIME.name(),
					cursor.isNull(cursor.getColumnIndex("TOT_BATTERY_OPERATING_TIME")) ? -9999
							: cursor.getLong(cursor
									.getColumnIndex("TOT_BATTERY_OPERATING_TIME")));
			
			record.putLong(ObdParameter.BATTERY_CHARGED_CURRENT.name(),
					cursor.isNull(cursor.getColumnIndex("TOT_CHARGED_CURRENT")) ? -9999
							: cursor.getLong(cursor
									.getColumnIndex("TOT_CHARGED_CURRENT")));
			
			record.putLong(ObdParameter.BATTERY_DISCHARGED_CURRENT.name(),
					cursor.isNull(cursor.getColumnIndex("TOT_DISCHARGED_CURRENT")) ? -9999
							: cursor.getLong(cursor
									.getColumnIndex("TOT_DISCHARGED_CURRENT")));
			
			record.putLong(ObdParameter.BATTERY_CHARGED_ENERGY.name(),
					cursor.isNull(cursor.getColumnIndex("TOT_CHARGED_ENERGY")) ? -9999
							: cursor.getLong(cursor
									.getColumnIndex("TOT_CHARGED_ENERGY")));
			
			record.putLong(ObdParameter.BATTERY_DISCHARGED_ENERGY.name(),
					cursor.isNull(cursor.getColumnIndex("TOT_DISCHARGED_ENERGY")) ? -9999l
							: cursor.getLong(cursor
									.getColumnIndex("TOT_DISCHARGED_ENERGY")));
			
			record.putInt(ObdParameter.BATTERY_COOL_FAN_PWM_OUT.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_COOL_FAN_PWM_OUT")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("BATTERY_COOL_FAN_PWM_OUT")));
			
			record.putInt(ObdParameter.BATTERY_HEATER_1_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_HEATER_1_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("BATTERY_HEATER_1_TEMP")));
			
			record.putInt(ObdParameter.BATTERY_HEATER_2_TEMP.name(),
					cursor.isNull(cursor.getColumnIndex("BATTERY_HEATER_2_TEMP")) ? -9999
							: cursor.getInt(cursor
									.getColumnIndex("BATTERY_HEATER_2_TEMP")));
			
			// FLAG_SYNCED is stored as 1 or 0. Only 1 maps to synced, and a NULL reads as 0 and so
			// as not synced.
			record.setSynced(cursor.getInt(cursor
					.getColumnIndex("FLAG_SYNCED")) == 1);
		}
		// The record carries every COLUMNS value except AUX_BATTERY_SOC, which this method does
		// not read.
		return record;
	}

	/**
	 * Create a new measurement log on the database
	 * 
	 * @param record
	 *            to create on the database
	 * @return created record object
	 */
	public VehicleStatus createRecord(VehicleStatus record) {
		String TAG_DYN = TAG + ".createRecord()";
		try {
			long insertID = 0;
			// A null argument is replaced by a fresh VehicleStatus, so the insert goes ahead with
			// that object's default values and the caller gets it back.
			if (record == null) {
				record = new VehicleStatus();
			}
			// The values are built before the transaction begins, and the record's id is dropped
			// from them below.
			ContentValues values = toContentValues(record);
			// ID is dropped so the autoincrement primary key assigns a fresh value instead of
			// reusing the record's id.
			values.remove("ID");
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached; on any thrown error it rolls the insert back.
			database.beginTransaction();
			// insertOrThrow raises an exception on failure instead of returning -1, which is what
			// lets the catch blocks below see the error.
			insertID = database
					.insertOrThrow("evwd_battery_logs", null, values);
			database.setTransactionSuccessful();
			// The new row id is stored back into the record as id and narrowed to int. That
			// is the value later used in updateRecordWhere's ID condition.
			record.setId((int) insertID);
			// Returns the same object that was passed in, or the fresh one, now holding its new
			// id. The finally block still runs and commits before the caller receives it.
			return record;
		} catch (SQLiteConstraintException sce) {
			Log.e(TAG_DYN, "SQLiteConstraintException: " + sce.getMessage());
			return null;
		} catch (SQLException sqle) {
			Log.e(TAG_DYN, "SQLException: " + sqle.getMessage());
			return null;
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Delete several measurements from the database.
	 * 
	 * @param where
	 *            criteria to select records to be deleted
	 * @param whereArgs
	 *            values for the ? in where
	 * @return true if at least one record was deleted
	 */
	public boolean deleteRecords(String where, String... whereArgs) {
		String TAG_DYN = TAG + ".deleteRecords()";
		boolean deleted = false;
		try {
			// A null where deletes every row, as SQLiteDatabase.delete does. whereArgs fill the ?
			// placeholders in order.
			database.beginTransaction();
			int rowsAffected = database.delete("evwd_battery_logs",
					where, whereArgs);
			database.setTransactionSuccessful();
			// Any nonzero count gives true, so deleting 3 rows returns true. Matching no row
			// returns false, and so does a failed delete, so the two cannot be told apart.
			if (rowsAffected != 0) {
				deleted = true;
			}
		} catch (SQLException sqle) {
			// After an error, deleted stays false and the finally block rolls the transaction
			// back.
			Log.e(TAG_DYN, "SQLException: " + sqle.getMessage());
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}

		return deleted;
	}

	/**
	 * Translai un record de VehicleStatus amb format ContentValues
	 * 
	 * @param record
	 *            VehicleStatus
	 * @return ContentValues
	 */
	public ContentValues toContentValues(VehicleStatus record) {
		// Builds the full row, ID included, from the record. Nothing here checks for null: a null
		// record, timestamp or battery type throws NullPointerException before any value is
		// returned.
		ContentValues values = new ContentValues();
		// The ID is kept so the map mirrors the whole record. createRecord, insertRecord and
		// updateRecordWhere each remove it before writing.
		values.put("ID", record.getId());
		values.put("DATE", record.getTimestamp().getTime());
		values.put("VIN", record.getVin());
		values.put("ID_APP", record.getAppId());
		values.put("TYPE", record.getType());
		values.put("TYPE_MODEL", record.getBatteryType().getCode());
		
		// Each optional reading is written only when it is above -9999; otherwise NULL is put. For
		// example, odometer 12000 is stored as 12000, while -9999 and anything below it are stored
		// as NULL.
		values.put("ODOMETER", record.getOdometer() > -9999 ? record
				.getOdometer() : null);
			
		values.put("BATTERY_SOC", record.getSoc() > -9999 ? record.getSoc()
				: null);
		
		values.put("BATTERY_SOC_DISPLAY", record.getSocDisplay() > -9999 ? record.getSocDisplay()
				: null);
		
		values.put("BATTERY_CAPACITY", record.getCapacity() > -9999 ? record.getCapacity()
				: null);
		
		values.put("BATTERY_SOH", record.getSoh() > -9999 ? record.getSoh()
				: null);
		
		values.put("BATTERY_CHARGE", record.getCharge() > -9999 ? record
				.getCharge() : null);
		
		values.put(
				"BATTERY_MIN_DETER",
				record.getFloat(ObdParameter.BATTERY_MIN_DETER.name()) > -9999 ? record
						.getFloat(ObdParameter.BATTERY_MIN_DETER.name())
						: null);
		
		values.put(
				"CELL_MAX_DETER_ID",
				record.getFloat(ObdParameter.CELL_MAX_DETER_ID.name()) > -9999 ? record
						.getInt(ObdParameter.CELL_MAX_DETER_ID.name())
						: null);
		
		values.put(
				"CELL_MIN_DETER_ID",
				record.getFloat(ObdParameter.CELL_MIN_DETER_ID.name()) > -9999 ? record
						.getInt(ObdParameter.CELL_MIN_DETER_ID.name())
						: null);
		
		values.put(
				"BATTERY_CURRENT",
				record.getFloat(ObdParameter.BATTERY_CURRENT.name()) > -9999 ? record
						.getFloat(ObdParameter.BATTERY_CURRENT.name())
						: null);
		
		// Battery voltage comes from its dedicated getter rather than the keyed store, matching
		// setVoltage in cursorToRecord.
		values.put("BATTERY_VOLTAGE", record.getVoltage() > -9999 ? record
				.getVoltage() : null);
		
		values.put(
				"CELL_MAX_VOLTAGE",
				record.getFloat(ObdParameter.CELL_MAX_VOLTAGE.name()) > -9999 ? record
						.getFloat(ObdParameter.CELL_MAX_VOLTAGE
								.name()) : null);
		
		values.put(
				"CELL_MAX_VOLTAGE_ID",
				record.getInt(ObdParameter.CELL_MAX_VOLTAGE_ID.name()) > -9999 ? record
						.getInt(ObdParameter.CELL_MAX_VOLTAGE_ID.name())
						: null);
		
		values.put(
				"CELL_MIN_VOLTAGE",
				record.getFloat(ObdParameter.CELL_MIN_VOLTAGE.name()) > -9999 ? record
						.getFloat(ObdParameter.CELL_MIN_VOLTAGE
								.name()) : null);
		
		values.put(
				"CELL_MIN_VOLTAGE_ID",
				record.getInt(ObdParameter.CELL_MIN_VOLTAGE_ID.name()) > -9999 ? record
						.getInt(ObdParameter.CELL_MIN_VOLTAGE_ID.name())
						: null);
		
		values.put(
				"BATTERY_INLET_TEMP",
				record.getInt(ObdParameter.BATTERY_INLET_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_INLET_TEMP.name())
						: null);
		
		values.put(
				"BATTERY_COOLANT_TEMP",
				record.getInt(ObdParameter.BATTERY_COOLANT_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_COOLANT_TEMP
								.name()) : null);
		
		// These keys differ from the column names in the same way as in cursorToRecord, and each
		// must stay paired with the key used there.
		values.put(
				"MAX_BATTERY_TEMP",
				record.getInt(ObdParameter.BATTERY_MAX_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_MAX_TEMP.name())
						: null);
		
		values.put(
				"MIN_BATTERY_TEMP",
				record.getInt(ObdParameter.BATTERY_MIN_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_MIN_TEMP.name())
						: null);
		
		values.put(
				"MAX_BATTERY_OUTPUT",
				record.getFloat(ObdParameter.BATTERY_MAX_OUT_POWER
						.name()) > -9999 ? record
						.getFloat(ObdParameter.BATTERY_MAX_OUT_POWER
								.name()) : null);
		
		values.put(
				"MAX_BATTERY_INPUT",
				record.getFloat(ObdParameter.BATTERY_MAX_IN_POWER
						.name()) > -9999 ? record
						.getFloat(ObdParameter.BATTERY_MAX_IN_POWER
								.name()) : null);
		
		values.put(
				"MAX_CELL_DIF_VOLT",
				record.getFloat(ObdParameter.CELL_MAX_DIF_VOLT.name()) > -9999 ? record
						.getFloat(ObdParameter.CELL_MAX_DIF_VOLT
								.name()) : null);
		
		values.put(
				"AUX_BATTERY_VOLTAGE",
				record.getFloat(ObdParameter.AUX_BATTERY_VOLTAGE.name()) > -9999 ? record
						.getFloat(ObdParameter.AUX_BATTERY_VOLTAGE
								.name()) : null);
		
		values.put(
				"ISOLATION_RESISTANCE",
				record.getInt(ObdParameter.ISOLATION_RESISTANCE.name()) > -9999 ? record
						.getInt(ObdParameter.ISOLATION_RESISTANCE.name())
						: null);
		
		values.put(
				"INVERTER_CAPACITOR_POWER_SUPPLY",
				record.getFloat(ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY
						.name()) > -9999 ? record
						.getFloat(ObdParameter.INVERTER_CAPACITOR_POWER_SUPPLY
								.name()) : null);
		
		values.put(
				"TOT_BATTERY_OPERATING_TIME",
				record.getLong(ObdParameter.BATTERY_OPERATING_TIME.name()) > -9999 ? record
						.getLong(ObdParameter.BATTERY_OPERATING_TIME
								.name()) : null);
		
		// The totals are fetched as doubles and rounded to a long before storage: 1234.4 becomes
		// 1234 and 1234.5 becomes 1235. The columns therefore get whole numbers whether the schema
		// in use declares them integer or real.
		values.put(
				"TOT_CHARGED_CURRENT",
				record.getDouble(ObdParameter.BATTERY_CHARGED_CURRENT
						.name()) > -9999 ? Math.round(record
						.getDouble(ObdParameter.BATTERY_CHARGED_CURRENT
								.name())) : null);
		
		values.put(
				"TOT_DISCHARGED_CURRENT",
				record.getDouble(ObdParameter.BATTERY_DISCHARGED_CURRENT
						.name()) > -9999 ? Math
						.round(record
								.getDouble(ObdParameter.BATTERY_DISCHARGED_CURRENT
										.name())) : null);
		
		values.put(
				"TOT_CHARGED_ENERGY",
				record.getDouble(ObdParameter.BATTERY_CHARGED_ENERGY
						.name()) > -9999 ? Math.round(record
						.getDouble(ObdParameter.BATTERY_CHARGED_ENERGY
								.name())) : null);
		
		values.put(
				"TOT_DISCHARGED_ENERGY",
				record.getDouble(ObdParameter.BATTERY_DISCHARGED_ENERGY
						.name()) > -9999 ? Math
						.round(record
								.getDouble(ObdParameter.BATTERY_DISCHARGED_ENERGY
										.name())) : null);
		
		values.put(
				"BATTERY_COOL_FAN_PWM_OUT",
				record.getInt(ObdParameter.BATTERY_COOL_FAN_PWM_OUT.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_COOL_FAN_PWM_OUT
								.name()) : null);
		
		values.put(
				"BATTERY_HEATER_1_TEMP",
				record.getInt(ObdParameter.BATTERY_HEATER_1_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_HEATER_1_TEMP
								.name()) : null);
		
		values.put(
				"BATTERY_HEATER_2_TEMP",
				record.getInt(ObdParameter.BATTERY_HEATER_2_TEMP.name()) > -9999 ? record
						.getInt(ObdParameter.BATTERY_HEATER_2_TEMP
								.name()) : null);
		
		// The sync flag is written as 1 or 0 and never as NULL from here. cursorToRecord treats
		// only 1 as synced.
		values.put("FLAG_SYNCED", (record.isSynced()) ? 1 : 0);
		return values;
	}

	/**
	 * Inserts a record unless one with the same VIN, date and odometer exists
	 * 
	 * @param record
	 *            VehicleStatus
	 * @return true if record was inserted
	 */
	public boolean insertRecord(VehicleStatus record) {
		String TAG_DYN = TAG + ".insertRecord()";
		boolean inserted = false;
		// The duplicate check is a separate query outside the insert's transaction, limited to one
		// row because only existence matters. The VIN is escaped and quoted by sqlEscapeString,
		// while DATE and ODOMETER go into the string as plain numbers. For example, VIN ABC, date
		// 1000 and odometer 500 give VIN='ABC' AND DATE=1000 AND ODOMETER=500.
		List<VehicleStatus> listado = readRecords(null,
				"VIN=" + DatabaseUtils.sqlEscapeString(String.valueOf(record.getVin())) + " AND DATE=" +
				record.getTimestamp().getTime() + " AND ODOMETER=" +
				record.getOdometer(), null, null, null, "1");
		// A match returns false without inserting. readRecords also returns an empty list on
		// SQLException, so a failed lookup lets the insert go ahead.
		if (listado.size() > 0)
			return false;
		try {
			long insertID = 0;
			ContentValues values = toContentValues(record);
			// Same as in createRecord: the autoincrement key assigns the id, and it is written
			// back as id.
			values.remove("ID");
			// The transaction is handled the same way as in createRecord: it commits only after
			// setTransactionSuccessful and rolls back on error.
			database.beginTransaction();
			insertID = database.insertOrThrow("evwd_battery_logs", null,
					values);
			database.setTransactionSuccessful();
			// The id is set only after a successful insert, so on failure the record keeps its
			// previous id.
			record.setId((int)insertID);
			inserted = true;
		} catch (SQLiteConstraintException sce) {
			// Both failure paths return false, and the finally block rolls back the insert.
			inserted = false;
			Log.e(TAG_DYN, "SQLiteConstraintException: " + sce.getMessage());
		} catch (SQLException sqle) {
			inserted = false;
			Log.e(TAG_DYN, "SQLException: " + sqle.getMessage());
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}

		return inserted;
	}

	/**
	 * Read records on the database matching criteria.
	 * 
	 * @param columns
	 * @param where
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return list of records matching criteria
	 */
	public List<VehicleStatus> readRecords(String[] columns, String where,
			String groupBy, String having, String orderBy, String limit) {
		String TAG_DYN = TAG + ".readRecords()";
		List<VehicleStatus> records = new ArrayList<VehicleStatus>();
		Cursor cursor = null;
		try {
			// A null array means COLUMNS. cursorToRecord looks up every COLUMNS name except
			// AUX_BATTERY_SOC, so a custom columns array that lacks one of those names leaves
			// getColumnIndex returning -1 for it.
			if (columns == null)
				columns = COLUMNS;
			// The default order puts the highest odometer first. SQLite sorts NULL below every
			// value, so rows without an odometer come last.
			if (orderBy == null)
				orderBy = "ODOMETER DESC";
			// selectionArgs is passed as null, so where must carry its values inline, as
			// insertRecord does. limit is a string such as "1", or null for no limit.
			cursor = database.query("evwd_battery_logs", columns, where,
					null, groupBy, having, orderBy, limit);
			// moveToFirst is false for an empty result, so the loop is skipped and the list stays
			// empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					VehicleStatus record = cursorToRecord(cursor);
					records.add(record);
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			Log.e(TAG_DYN, "SQLException: " + sqle.getMessage());
			// Rows already added are dropped, so on error the caller gets an empty list instead of
			// a partial one and cannot tell a failure from no match.
			records.clear();
		} finally {
			if (cursor != null) {
				// The cursor is closed in both the success and error paths; records built from it
				// hold copied values, not the cursor.
				cursor.close();
			}
		}

		return records;
	}

	/**
	 * Update a record on the database.
	 * 
	 * @param record
	 *            must have an id
	 * @return true if record was updated
	 */
	public boolean updateRecord(VehicleStatus record) {
		// An empty condition makes updateRecordWhere match on ID alone.
		return updateRecordWhere(record, "");
	}

	/**
	 * Update a record on the database that matches conditions.
	 * 
	 * @param record
	 *            must have an id
	 * @param where
	 *            set of conditions
	 * @return true if record was updated
	 */
	public boolean updateRecordWhere(VehicleStatus record, String where) {
		String TAG_DYN = TAG + ".updateRecords()";
		// This runs before the try block, so a null id throws the RuntimeException from
		// assertCondition to the caller instead of returning false. A null record throws
		// NullPointerException here.
		assertCondition(record.getId() != null, TAG_DYN,
				"record id cannot be null");

		boolean updated = false;
		// A null condition is treated like an empty one, so only the ID is matched.
		if (where == null) {
			where = "";
		}
		try {
			ContentValues values = toContentValues(record);
			// With ID removed, the key is never rewritten. Every other column is overwritten from
			// the record, including NULL for readings at -9999.
			values.remove("ID");
			// A non-empty condition is joined with AND and no parentheses. For example,
			// FLAG_SYNCED=0 with id 42 gives FLAG_SYNCED=0 AND ID=42. Because AND binds tighter
			// than OR, a condition containing OR must be parenthesised by the caller, or A OR B
			// becomes A OR B AND ID=42.
			if (!where.equals("")) {
				where = where + " AND ";
			}
			where = where + "ID=" + record.getId();
			// As in the other writers, the update commits only after setTransactionSuccessful and
			// rolls back on error.
			database.beginTransaction();
			int rowsAffected = database.update("evwd_battery_logs",
					values, where, null);
			database.setTransactionSuccessful();
			// ID is the primary key, so at most one row changes. false means no row had that id,
			// the extra condition excluded it, or an error was caught below.
			if (rowsAffected > 0) {
				updated = true;
			}
		} catch (SQLiteConstraintException sce) {
			Log.e(TAG_DYN, "SQLiteConstraintException: " + sce.getMessage());
		} catch (SQLException sqle) {
			Log.e(TAG_DYN, "SQLException: " + sqle.getMessage());
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}

		return updated;
	}
}
