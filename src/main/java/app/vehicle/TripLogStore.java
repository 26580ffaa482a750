/*
 * Keeps trip summaries in the SQLite table evwd_trip_logs and turns VehicleData objects into rows
 * and rows back into objects. One instance is shared through getInstance and holds a writable
 * database handle that every method uses. Writes go through toContentValues and then an insert or
 * update, each inside its own transaction. Reads go through readRecords, which runs the query and
 * calls readRecord once per row. Both directions use -9999 as the "no value" mark: readRecord
 * turns SQL null into -9999, and toContentValues turns anything at or below -9999 back into null.
 * A record needs the ID that createRecord assigns before updateRecord or updateRecordWhere can
 * target it.
 */
package app.vehicle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.obd.pid.VehicleModel;
import app.security.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Data access layer for table evwd_trip_logs
 *
 */

public class TripLogStore {

	/**
	 * constants for upgrading the database
	 */

	public final static String[] DROP_TABLE_SQL = new String[]{
		"drop table if exists evwd_trip_logs;"
	};
	
	/**
	 * Eight complete definitions of the same table, which differ in their columns and types. Only
	 * the last one has every column in COLUMN_NAMES, in the same order, and readRecord and
	 * toContentValues address exactly those names. Every earlier entry lacks columns such as
	 * MIN_MOTOR_TEMP and AVG_BATTERY_COOLANT_TEMP, and the first one also holds
	 * TOT_CONSUMED_KWH_NO_CHARGE, which this class never reads or writes. START_DATE is NOT NULL
	 * in all eight. A new column has to appear in the last statement, in COLUMN_NAMES, in
	 * readRecord and in toContentValues, or reads and writes will not line up.
	 */
	public final static String[] CREATE_TABLE_SQL = new String[] {
			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, TOT_CONSUMED_KWH_NO_CHARGE real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, MAX_REAR_MOTOR_POWER integer, MAX_COMB_MOTOR_POWER integer, TOT_KMS_EV real, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, AVG_MOTOR_RATIO real, AVG_WHEEL_RATIO real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_MODULE_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_BATTERY_OPERATING_TIME integer, TOT_CHARGED_CURRENT integer, TOT_DISCHARGED_CURRENT integer, TOT_CHARGED_ENERGY integer, " +
					"TOT_DISCHARGED_ENERGY integer, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",
			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, MAX_REAR_MOTOR_POWER integer, MAX_COMB_MOTOR_POWER integer, TOT_KMS_EV real, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, AVG_MOTOR_RATIO real, AVG_WHEEL_RATIO real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_MODULE_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_BATTERY_OPERATING_TIME integer, TOT_CHARGED_CURRENT integer, TOT_DISCHARGED_CURRENT integer, TOT_CHARGED_ENERGY integer, " +
					"TOT_DISCHARGED_ENERGY integer, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",
			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, MAX_REAR_MOTOR_POWER integer, MAX_COMB_MOTOR_POWER integer, TOT_KMS_EV real, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, AVG_MOTOR_RATIO real, AVG_WHEEL_RATIO real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_MODULE_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_BATTERY_OPERATING_TIME real, TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, " +
					"TOT_DISCHARGED_ENERGY real, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",
			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_MODULE_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, " +
					"TOT_DISCHARGED_ENERGY real, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",

			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, " +
					"MIN_AUX_VOLTAGE real, MAX_AUX_VOLTAGE real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_BATTERY_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, " +
					"TOT_DISCHARGED_ENERGY real, COST_KWH tinytext, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",

			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, TOT_DISTANCE_GLIDE real, TOT_DISTANCE_REGEN_BRAKE real, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, " +
					"MIN_AUX_VOLTAGE real, MAX_AUX_VOLTAGE real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_BATTERY_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, " +
					"TOT_DISCHARGED_ENERGY real, COST_KWH tinytext, ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",

			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, " +
					"START_DATE integer not null, END_DATE integer, TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, " +
					"TOT_BATTERY_CHARGE real, START_LATITUDE real, START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, " +
					"MIN_ALTITUDE integer, MAX_ALTITUDE integer, TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, " +
					"TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, " +
					"MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, " +
					"MAX_FRONT_MOTOR_POWER integer, TOT_TIME_STILL integer, " +
					"TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, TOT_DISTANCE_GLIDE real, TOT_DISTANCE_REGEN_BRAKE real, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, " +
					"MIN_AUX_VOLTAGE real, MAX_AUX_VOLTAGE real, " +
					"MIN_CELL_VOLTAGE_ID integer, MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, " +
					"MIN_BATTERY_INLET_TEMP integer, MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_BATTERY_TEMP integer, MAX_COOL_FAN_PWM_OUT integer, " +
					"TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, " +
					"TOT_DISCHARGED_ENERGY real, COST_KWH tinytext, ID_GRP integer, TOT_OBD_COMMANDS integer, " +
					"TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );",

			"create table evwd_trip_logs ( ID integer primary key autoincrement, VIN text, ID_APP tinytext, START_DATE integer not null, END_DATE integer, " +
					"TYPE_MODEL integer, START_ODOMETER real, END_ODOMETER real, AVG_SPEED real, MAX_SPEED integer, TOT_BATTERY_CHARGE real, START_LATITUDE real, " +
					"START_LONGITUDE real, END_LATITUDE real, END_LONGITUDE real, TOT_CLIMB integer, TOT_DESCENT integer, MIN_ALTITUDE integer, MAX_ALTITUDE integer, " +
					"TOT_CONSUMED_AH real, TOT_REGENERATED_AH real, TOT_RECHARGED_AH real, TOT_CONSUMED_KWH real, TOT_REGENERATED_KWH real, TOT_RECHARGED_KWH real, " +
					"MIN_BATTERY_VOLTAGE real, MAX_BATTERY_VOLTAGE real, MAX_BATTERY_INPUT real, MAX_BATTERY_OUTPUT real, " +
					"MAX_BATTERY_OBS_INPUT real, MAX_BATTERY_OBS_OUTPUT real, MAX_FRONT_MOTOR_POWER integer, TOT_TIME_STILL integer, TOT_TIME_GLIDE integer, TOT_TIME_REGEN_BRAKE integer, " +
					"TOT_DISTANCE_GLIDE real, TOT_DISTANCE_REGEN_BRAKE real, MAX_MOTOR_REGEN_BRAKE real, AVG_MOTOR_REGEN_BRAKE real, " +
					"MIN_AUX_VOLTAGE real, MAX_AUX_VOLTAGE real, MIN_CELL_VOLTAGE_ID integer, " +
					"MIN_CELL_VOLTAGE real, MAX_CELL_VOLTAGE_ID integer, MAX_CELL_VOLTAGE real, MAX_CELL_DIFF_VOLTAGE real, MIN_BATTERY_INLET_TEMP integer, " +
					"MAX_BATTERY_INLET_TEMP integer, AVG_BATTERY_INLET_TEMP integer, MIN_BATTERY_COOLANT_TEMP integer, MAX_BATTERY_COOLANT_TEMP integer, " +
					"AVG_BATTERY_COOLANT_TEMP integer, MIN_MOTOR_TEMP integer, MAX_MOTOR_TEMP integer, AVG_MOTORTEMP integer, " +
					"MIN_BATTERY_TEMP integer, MAX_BATTERY_TEMP integer, AVG_BATTERY_TEMP integer, " +
					"MAX_COOL_FAN_PWM_OUT integer, TOT_CHARGED_CURRENT real, TOT_DISCHARGED_CURRENT real, TOT_CHARGED_ENERGY real, TOT_DISCHARGED_ENERGY real, COST_KWH tinytext, " +
					"ID_GRP integer, TOT_OBD_COMMANDS integer, TOT_OBD_ERRORS integer, TXT_OBSERVATION tinytext, FLAG_SYNCED boolean );"
	};

	/**
	 * getName gives the fully qualified class name. Each method appends its own suffix, such as
	 * ".createRecord()", so every log line shows which operation failed.
	 */
	private static final String TAG = TripLogStore.class.getName();

	/**
	 * Must match the table name used in DROP_TABLE_SQL and CREATE_TABLE_SQL, because every query,
	 * insert, update and delete passes this name.
	 */
	private final static String TABLE_NAME = "evwd_trip_logs";
	
		/**
		 * Lazily set by the first getInstance call and never reset, so the database handle and the
		 * Context captured by that first call last for the life of the process.
		 */
		private static TripLogStore instance = null;
		private final Context context;

		// The index (key) column name for use in where clauses.
		public static final String KEY_ID = "ID";
		/**
		 * Each key must equal a column name in the last CREATE_TABLE_SQL statement. readRecord
		 * uses them to look up cursor columns by name, and toContentValues uses them as insert and
		 * update keys, so a misspelt key fails at run time rather than at compile time.
		 */
		private final static String KEY_VIN = "VIN";
		private final static String KEY_ID_APP = "ID_APP";
		private final static String KEY_START_DATE = "START_DATE";
		private final static String KEY_END_DATE = "END_DATE";
		
		private final static String KEY_TYPE_MODEL = "TYPE_MODEL";
		private final static String KEY_START_ODOMETER = "START_ODOMETER";
		private final static String KEY_END_ODOMETER = "END_ODOMETER";
		private final static String KEY_AVG_SPEED = "AVG_SPEED";
		private final static String KEY_MAX_SPEED = "MAX_SPEED";

		private final static String KEY_TOT_BATTERY_CHARGE = "TOT_BATTERY_CHARGE";
		private final static String KEY_START_LATITUDE = "START_LATITUDE";
		private final static String KEY_START_LONGITUDE = "START_LONGITUDE";
		private final static String KEY_END_LATITUDE = "END_LATITUDE";
		private final static String KEY_END_LONGITUDE = "END_LONGITUDE";
		private final static String KEY_TOT_CLIMB = "TOT_CLIMB";
		private final static String KEY_TOT_DESCENT = "TOT_DESCENT";

		private final static String KEY_MIN_ALTITUDE = "MIN_ALTITUDE";
		private final static String KEY_MAX_ALTITUDE = "MAX_ALTITUDE";
		private final static String KEY_TOT_CONSUMED_AH = "TOT_CONSUMED_AH";
		private final static String KEY_TOT_REGENERATED_AH = "TOT_REGENERATED_AH";
		private final static String KEY_TOT_RECHARGED_AH = "TOT_RECHARGED_AH";
		private final static String KEY_TOT_CONSUMED_KWH = "TOT_CONSUMED_KWH";
		private final static String KEY_TOT_REGENERATED_KWH = "TOT_REGENERATED_KWH";
		private final static String KEY_TOT_RECHARGED_KWH = "TOT_RECHARGED_KWH";

		private final static String KEY_MIN_BATTERY_VOLTAGE = "MIN_BATTERY_VOLTAGE";
		private final static String KEY_MAX_BATTERY_VOLTAGE = "MAX_BATTERY_VOLTAGE";
		private final static String KEY_MAX_BATTERY_INPUT = "MAX_BATTERY_INPUT";
		private final static String KEY_MAX_BATTERY_OUTPUT = "MAX_BATTERY_OUTPUT";
		private final static String KEY_MAX_BATTERY_OBS_INPUT = "MAX_BATTERY_OBS_INPUT";
		private final static String KEY_MAX_BATTERY_OBS_OUTPUT = "MAX_BATTERY_OBS_OUTPUT";
		private final static String KEY_MAX_FRONT_MOTOR_POWER = "MAX_FRONT_MOTOR_POWER";
		private final static String KEY_TOT_TIME_STILL = "TOT_TIME_STILL";
		private final static String KEY_TOT_TIME_GLIDE = "TOT_TIME_GLIDE";
		private final static String KEY_TOT_TIME_REGEN_BRAKE = "TOT_TIME_REGEN_BRAKE";
		private final static String KEY_TOT_DISTANCE_GLIDE = "TOT_DISTANCE_GLIDE";
		private final static String KEY_TOT_DISTANCE_REGEN_BRAKE = "TOT_DISTANCE_REGEN_BRAKE";
		private final static String KEY_MAX_MOTOR_REGEN_BRAKE = "MAX_MOTOR_REGEN_BRAKE";
		private final static String KEY_AVG_MOTOR_REGEN_BRAKE = "AVG_MOTOR_REGEN_BRAKE";
		private final static String KEY_MIN_AUX_VOLTAGE = "MIN_AUX_VOLTAGE";
		private final static String KEY_MAX_AUX_VOLTAGE = "MAX_AUX_VOLTAGE";
		private final static String KEY_MIN_CELL_VOLTAGE_ID = "MIN_CELL_VOLTAGE_ID";
		private final static String KEY_MIN_CELL_VOLTAGE = "MIN_CELL_VOLTAGE";
		private final static String KEY_MAX_CELL_VOLTAGE_ID = "MAX_CELL_VOLTAGE_ID";
		private final static String KEY_MAX_CELL_VOLTAGE = "MAX_CELL_VOLTAGE";
		private final static String KEY_MAX_CELL_DIFF_VOLTAGE = "MAX_CELL_DIFF_VOLTAGE";
		private final static String KEY_MIN_BATTERY_INLET_TEMP = "MIN_BATTERY_INLET_TEMP";
		private final static String KEY_MAX_BATTERY_INLET_TEMP = "MAX_BATTERY_INLET_TEMP";
		private final static String KEY_AVG_BATTERY_INLET_TEMP = "AVG_BATTERY_INLET_TEMP";
		private final static String KEY_MIN_BATTERY_COOLANT_TEMP = "MIN_BATTERY_COOLANT_TEMP";
		private final static String KEY_MAX_BATTERY_COOLANT_TEMP = "MAX_BATTERY_COOLANT_TEMP";
		private final static String KEY_AVG_BATTERY_COOLANT_TEMP = "AVG_BATTERY_COOLANT_TEMP";
		private final static String KEY_MIN_MOTOR_TEMP = "MIN_MOTOR_TEMP";
		private final static String KEY_MAX_MOTOR_TEMP = "MAX_MOTOR_TEMP";
		/**
		 * This key has no underscore before TEMP, and it matches the column as declared in the
		 * last table definition. Renaming only one of the two would break both the read and the
		 * write of the motor temperature average.
		 */
		private final static String KEY_AVG_MOTORTEMP = "AVG_MOTORTEMP";

		private final static String KEY_MIN_BATTERY_TEMP = "MIN_BATTERY_TEMP";
		private final static String KEY_MAX_BATTERY_TEMP = "MAX_BATTERY_TEMP";
		private final static String KEY_AVG_BATTERY_TEMP = "AVG_BATTERY_TEMP";
		private final static String KEY_MAX_COOL_FAN_PWM_OUT = "MAX_COOL_FAN_PWM_OUT";
		private final static String KEY_TOT_CHARGED_CURRENT = "TOT_CHARGED_CURRENT";
		private final static String KEY_TOT_DISCHARGED_CURRENT = "TOT_DISCHARGED_CURRENT";
		private final static String KEY_TOT_CHARGED_ENERGY = "TOT_CHARGED_ENERGY";
		private final static String KEY_TOT_DISCHARGED_ENERGY = "TOT_DISCHARGED_ENERGY";
		/**
		 * Stored as text rather than a number. It is the only numeric-looking field that skips the
		 * -9999 convention: readRecord maps null to "", and toContentValues writes the string
		 * unchanged.
		 */
		private final static String KEY_COST_KWH = "COST_KWH";
		private final static String KEY_ID_GRP = "ID_GRP";
		private final static String KEY_TOT_OBD_COMMANDS = "TOT_OBD_COMMANDS";
		private final static String KEY_TOT_OBD_ERRORS = "TOT_OBD_ERRORS";
		private final static String KEY_TXT_OBSERVATION = "TXT_OBSERVATION";
		/**
		 * Declared boolean, but SQLite stores it as an integer. toContentValues writes 1 or 0, and
		 * readRecord treats only 1 as synced.
		 */
		private final static String KEY_FLAG_SYNCED = "FLAG_SYNCED";

		//List of columns
		public final static String[] COLUMN_NAMES = new String[]{
				KEY_ID,
				KEY_VIN,
				KEY_ID_APP,
				KEY_START_DATE,
				KEY_END_DATE,
				KEY_TYPE_MODEL,
				KEY_START_ODOMETER,
				KEY_END_ODOMETER,
				KEY_AVG_SPEED,
				KEY_MAX_SPEED,
				KEY_TOT_BATTERY_CHARGE,
				KEY_START_LATITUDE,
				KEY_START_LONGITUDE,
				KEY_END_LATITUDE,
				KEY_END_LONGITUDE,
				KEY_TOT_CLIMB,
				KEY_TOT_DESCENT,
				KEY_MIN_ALTITUDE,
				KEY_MAX_ALTITUDE,
				KEY_TOT_CONSUMED_AH,
				KEY_TOT_REGENERATED_AH,
				KEY_TOT_RECHARGED_AH,
				KEY_TOT_CONSUMED_KWH,
				KEY_TOT_REGENERATED_KWH,
				KEY_TOT_RECHARGED_KWH,
				KEY_MIN_BATTERY_VOLTAGE,
				KEY_MAX_BATTERY_VOLTAGE,
				KEY_MAX_BATTERY_INPUT,
				KEY_MAX_BATTERY_OUTPUT,
				KEY_MAX_BATTERY_OBS_INPUT,
				KEY_MAX_BATTERY_OBS_OUTPUT,
				KEY_MAX_FRONT_MOTOR_POWER,
				KEY_TOT_TIME_STILL,
				KEY_TOT_TIME_GLIDE,
				KEY_TOT_TIME_REGEN_BRAKE,
				KEY_TOT_DISTANCE_GLIDE,
				KEY_TOT_DISTANCE_REGEN_BRAKE,
				KEY_MAX_MOTOR_REGEN_BRAKE,
				KEY_AVG_MOTOR_REGEN_BRAKE,
				KEY_MIN_AUX_VOLTAGE,
				KEY_MAX_AUX_VOLTAGE,
				KEY_MIN_CELL_VOLTAGE_ID,
				KEY_MIN_CELL_VOLTAGE,
				KEY_MAX_CELL_VOLTAGE_ID,
				KEY_MAX_CELL_VOLTAGE,
				KEY_MAX_CELL_DIFF_VOLTAGE,
				KEY_MIN_BATTERY_INLET_TEMP,
				KEY_MAX_BATTERY_INLET_TEMP,
				KEY_AVG_BATTERY_INLET_TEMP,
				KEY_MIN_BATTERY_COOLANT_TEMP,
				KEY_MAX_BATTERY_COOLANT_TEMP,
				KEY_AVG_BATTERY_COOLANT_TEMP,
				KEY_MIN_MOTOR_TEMP,
				KEY_MAX_MOTOR_TEMP,
				KEY_AVG_MOTORTEMP,

				KEY_MIN_BATTERY_TEMP,
				KEY_MAX_BATTERY_TEMP,
				KEY_AVG_BATTERY_TEMP,
				KEY_MAX_COOL_FAN_PWM_OUT,
				KEY_TOT_CHARGED_CURRENT,
				KEY_TOT_DISCHARGED_CURRENT,
				KEY_TOT_CHARGED_ENERGY,
				KEY_TOT_DISCHARGED_ENERGY,
				KEY_COST_KWH,
				KEY_ID_GRP,
				KEY_TOT_OBD_COMMANDS,
				KEY_TOT_OBD_ERRORS,
				KEY_TXT_OBSERVATION,
				KEY_FLAG_SYNCED
		};

        /**
         * The debug logger is fetched when the store is created. readRecords uses it to log each
         * query.
         */
        private DebugLogger logger = DebugLogger.getInstance();

		/**
		 * A single writable handle taken once in the constructor and shared by every method. Each
		 * write method opens and ends its own transaction on it, so calls must not be nested
		 * inside an open transaction on this handle unless that nesting is intended.
		 */
		private final SQLiteDatabase db;
		/**
		 * Kept for the life of the store. The database handle itself comes from the static
		 * getWritableDb call rather than from this field.
		 */
		private final LogDatabase dbHelper;

	
		/**
		 * Private, so getInstance is the only way to build a store. That keeps a single db handle
		 * per process.
		 */
		private TripLogStore(Context ctx) {
			// get writable instance of database
			context = ctx;
			// The helper instance is fetched before the static getWritableDb call. Nothing in this
			// class opens or closes the database afterwards.
			dbHelper = LogDatabase.getInstance(ctx);
			db = LogDatabase.getWritableDb();
			
		}

		/**
		 * Used as a hard precondition. When isOK is false, it logs at error level under the
		 * caller's tag and then throws an unchecked RuntimeException, so nothing after the check
		 * runs. For example, updateRecordWhere on a record with a null ID throws before any SQL is
		 * built.
		 */
		private void checkCondition(boolean isOK, String tag, String message) {
			if(!isOK) {
				String errorMessage = "ASSERT failed: " + message;
				Log.e(tag, errorMessage);
				throw new RuntimeException(errorMessage);
			}
		}

		/**
		 * The Context only matters on the first call. If activity A calls first and service B
		 * calls later, B gets the store built with A's Context. There is no locking, so two
		 * threads that both see null here could each construct a store.
		 */
		public static TripLogStore getInstance(Context ctx) {
			if(instance == null) {
				instance = new TripLogStore(ctx);
			}
			return instance;
		}

		// Build a record from the current row of the cursor; missing values become -9999
	    private VehicleData readRecord(Cursor cursor) {
	    	
	    	VehicleData record = null;
	    	// Reads the cursor's current row by column name. The cursor must already be positioned
	    	// and must include every name in COLUMN_NAMES. readRecords supplies that list when
	    	// its columns argument is null. A null cursor yields null.
	    	if(cursor != null) {
	        	// Every field below is set from the cursor's current row. The caller moves the
	        	// cursor, and this method never calls moveToNext itself.
	        	record = new VehicleData();
				// ID, VIN and ID_APP are copied without a null check.
				record.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				record.setVin(cursor.getString(cursor.getColumnIndex(KEY_VIN)));
				record.setAppId(cursor.getString(cursor.getColumnIndex(KEY_ID_APP)));
				// The integer code in TYPE_MODEL is mapped back through VehicleModel.fromCode.
				// toContentValues stores getBatteryType().getCode(), so the two must stay inverse
				// to each other.
				record.setBatteryType(VehicleModel.fromCode(cursor.getInt(cursor.getColumnIndex(KEY_TYPE_MODEL))));
				// The long sentinel. A null START_DATE becomes new Date(-9999), a time before the
				// epoch. toContentValues writes START_DATE only when getTime() is zero or more, so
				// that date turns back into null. Because the column is NOT NULL, inserting such a
				// record throws SQLiteConstraintException, and createRecord then returns null.
				final long nullLongValue = -9999L;
				record.setStartDate(new Date(cursor.isNull(cursor.getColumnIndex(KEY_START_DATE)) ? nullLongValue : cursor.getLong(cursor.getColumnIndex(KEY_START_DATE))));
				record.updateTime(new Date(cursor.isNull(cursor.getColumnIndex(KEY_END_DATE)) ? nullLongValue : cursor.getLong(cursor.getColumnIndex(KEY_END_DATE))));
				// The float sentinel. toContentValues uses a strict greater-than test, so a stored
				// -9999.0 reads back as -9999F and is written out as null again. A genuine reading
				// of -10000 would also be written as null.
				final float nullFloatValue = -9999F;
				record.setStartOdometer(cursor.isNull(cursor.getColumnIndex(KEY_START_ODOMETER)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_START_ODOMETER)));
				record.setOdometer(cursor.isNull(cursor.getColumnIndex(KEY_END_ODOMETER)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_END_ODOMETER)));
				record.setAverageSpeed(cursor.isNull(cursor.getColumnIndex(KEY_AVG_SPEED)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_AVG_SPEED)));
				// The int sentinel, used for integer columns such as speeds, temperatures and cell
				// IDs. The same strict test applies: only values above -9999 are written back as
				// numbers.
				final int nullIntValue = -9999;
				// The stored maximum is handed to updateMaxSpeed rather than a plain setter.
				// toContentValues reads it back through getMaxSpeedRecorded.
				record.updateMaxSpeed(cursor.isNull(cursor.getColumnIndex(KEY_MAX_SPEED)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_SPEED)));
				record.setBatteryCharge(cursor.isNull(cursor.getColumnIndex(KEY_TOT_BATTERY_CHARGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_BATTERY_CHARGE)));				
				record.setLatitude(cursor.isNull(cursor.getColumnIndex(KEY_START_LATITUDE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_START_LATITUDE)));				
				record.setLongitude(cursor.isNull(cursor.getColumnIndex(KEY_START_LONGITUDE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_START_LONGITUDE)));				
				record.setLatitude(cursor.isNull(cursor.getColumnIndex(KEY_END_LATITUDE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_END_LATITUDE)));								
				record.setLongitude(cursor.isNull(cursor.getColumnIndex(KEY_END_LONGITUDE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_END_LONGITUDE)));								
				// Climb and descent are integer columns and take the int sentinel. A null
				// TOT_CLIMB becomes -9999 here and null again on the next write.
				record.setAltitudeGain(cursor.isNull(cursor.getColumnIndex(KEY_TOT_CLIMB)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_TOT_CLIMB)));								
				record.setAltitudeLoss(cursor.isNull(cursor.getColumnIndex(KEY_TOT_DESCENT)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_TOT_DESCENT)));				
				record.setMinAltitude(cursor.isNull(cursor.getColumnIndex(KEY_MIN_ALTITUDE)) ? nullFloatValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_ALTITUDE)));
				record.setMaxAltitude(cursor.isNull(cursor.getColumnIndex(KEY_MAX_ALTITUDE)) ? nullFloatValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_ALTITUDE)));
				// The amp-hour and kWh totals from here to TOT_RECHARGED_KWH all follow the same
				// pattern: a real column read as float, with null mapped to -9999F.
				record.setDriveAh(cursor.isNull(cursor.getColumnIndex(KEY_TOT_CONSUMED_AH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_CONSUMED_AH)));
				record.setRegenAh(cursor.isNull(cursor.getColumnIndex(KEY_TOT_REGENERATED_AH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_REGENERATED_AH)));
				record.setRechargeAh(cursor.isNull(cursor.getColumnIndex(KEY_TOT_RECHARGED_AH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_RECHARGED_AH)));
				record.setDriveEnergy(cursor.isNull(cursor.getColumnIndex(KEY_TOT_CONSUMED_KWH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_CONSUMED_KWH)));
				record.setRegenEnergy(cursor.isNull(cursor.getColumnIndex(KEY_TOT_REGENERATED_KWH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_REGENERATED_KWH)));
				record.setRechargeEnergy(cursor.isNull(cursor.getColumnIndex(KEY_TOT_RECHARGED_KWH)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_RECHARGED_KWH)));
				record.setMinBatteryVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MIN_BATTERY_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MIN_BATTERY_VOLTAGE)));
				record.setMaxBatteryVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_BATTERY_VOLTAGE)));
				record.setMaxInPowerValue(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_INPUT)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_BATTERY_INPUT)));
				record.setMaxOutPower(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_OUTPUT)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_BATTERY_OUTPUT)));
				record.setMaxObservedInPower(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_OBS_INPUT)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_BATTERY_OBS_INPUT)));
				record.setMaxObservedOutPower(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_OBS_OUTPUT)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_BATTERY_OBS_OUTPUT)));
				record.setMaxFrontTorque(cursor.isNull(cursor.getColumnIndex(KEY_MAX_FRONT_MOTOR_POWER)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_FRONT_MOTOR_POWER)));
				// The three time totals are read as long and use the long sentinel.
				// toContentValues compares them against -9999L.
				record.setIdleTime(cursor.isNull(cursor.getColumnIndex(KEY_TOT_TIME_STILL)) ? nullLongValue : cursor.getLong(cursor.getColumnIndex(KEY_TOT_TIME_STILL)));
				record.setGlideTime(cursor.isNull(cursor.getColumnIndex(KEY_TOT_TIME_GLIDE)) ? nullLongValue : cursor.getLong(cursor.getColumnIndex(KEY_TOT_TIME_GLIDE)));
				record.setRegenTime(cursor.isNull(cursor.getColumnIndex(KEY_TOT_TIME_REGEN_BRAKE)) ? nullLongValue : cursor.getLong(cursor.getColumnIndex(KEY_TOT_TIME_REGEN_BRAKE)));
				// The glide and regen distances are float columns that exist only in the last two
				// table definitions.
				record.setGlideDistance(cursor.isNull(cursor.getColumnIndex(KEY_TOT_DISTANCE_GLIDE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_DISTANCE_GLIDE)));
				record.setRegenDistance(cursor.isNull(cursor.getColumnIndex(KEY_TOT_DISTANCE_REGEN_BRAKE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_TOT_DISTANCE_REGEN_BRAKE)));
				record.setMinPower(cursor.isNull(cursor.getColumnIndex(KEY_MAX_MOTOR_REGEN_BRAKE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_MOTOR_REGEN_BRAKE)));
				record.resetPowerHistory(cursor.isNull(cursor.getColumnIndex(KEY_AVG_MOTOR_REGEN_BRAKE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_AVG_MOTOR_REGEN_BRAKE)));
				record.setMinAuxVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MIN_AUX_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MIN_AUX_VOLTAGE)));
				record.setMaxAuxVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MAX_AUX_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_AUX_VOLTAGE)));
				record.setCellMinVoltageId(cursor.isNull(cursor.getColumnIndex(KEY_MIN_CELL_VOLTAGE_ID)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_CELL_VOLTAGE_ID)));
				record.setMinCellVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MIN_CELL_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MIN_CELL_VOLTAGE)));
				record.setCellMaxVoltageId(cursor.isNull(cursor.getColumnIndex(KEY_MAX_CELL_VOLTAGE_ID)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_CELL_VOLTAGE_ID)));
				record.setMaxCellVoltage(cursor.isNull(cursor.getColumnIndex(KEY_MAX_CELL_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_CELL_VOLTAGE)));
				record.setMaxCellSpread(cursor.isNull(cursor.getColumnIndex(KEY_MAX_CELL_DIFF_VOLTAGE)) ? nullFloatValue : cursor.getFloat(cursor.getColumnIndex(KEY_MAX_CELL_DIFF_VOLTAGE)));
				record.setMinInletTemp(cursor.isNull(cursor.getColumnIndex(KEY_MIN_BATTERY_INLET_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_BATTERY_INLET_TEMP)));
				record.setMaxInletTemp(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_INLET_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_BATTERY_INLET_TEMP)));
				// The stored average is passed in as one sample rather than set directly.
				// toContentValues reads it back through getInletTempAverage, so the value written
				// out depends on how VehicleData averages its samples.
				record.addInletTempSample(cursor.isNull(cursor.getColumnIndex(KEY_AVG_BATTERY_INLET_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_AVG_BATTERY_INLET_TEMP)));
				// The coolant and motor temperature columns exist only in the last table
				// definition. Each trio follows the inlet pattern: the minimum and maximum through
				// setters, and the average as a sample.
				record.setMinCoolantTemp(cursor.isNull(cursor.getColumnIndex(KEY_MIN_BATTERY_COOLANT_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_BATTERY_COOLANT_TEMP)));
				record.setMaxCoolantTemp(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_COOLANT_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_BATTERY_COOLANT_TEMP)));
				record.addCoolantTempSample(cursor.isNull(cursor.getColumnIndex(KEY_AVG_BATTERY_COOLANT_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_AVG_BATTERY_COOLANT_TEMP)));
				record.setMinFrontMotorTemp(cursor.isNull(cursor.getColumnIndex(KEY_MIN_MOTOR_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_MOTOR_TEMP)));
				record.setMaxFrontMotorTemp(cursor.isNull(cursor.getColumnIndex(KEY_MAX_MOTOR_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_MOTOR_TEMP)));
				record.addMotorTempSample(cursor.isNull(cursor.getColumnIndex(KEY_AVG_MOTORTEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_AVG_MOTORTEMP)));

				record.setMinBatteryTemp(cursor.isNull(cursor.getColumnIndex(KEY_MIN_BATTERY_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MIN_BATTERY_TEMP)));
				record.setMaxBatteryTemp(cursor.isNull(cursor.getColumnIndex(KEY_MAX_BATTERY_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_BATTERY_TEMP)));
				record.addBatteryTempSample(cursor.isNull(cursor.getColumnIndex(KEY_AVG_BATTERY_TEMP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_AVG_BATTERY_TEMP)));

				record.setMaxFanPwm(cursor.isNull(cursor.getColumnIndex(KEY_MAX_COOL_FAN_PWM_OUT)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_MAX_COOL_FAN_PWM_OUT)));
				// These four columns hold doubles, so the float sentinel is widened to -9999.0.
				// toContentValues compares them with the int -9999, which Java promotes to a
				// double before comparing.
				record.setChargedCurrent(cursor.isNull(cursor.getColumnIndex(KEY_TOT_CHARGED_CURRENT)) ? (double)nullFloatValue : cursor.getDouble(cursor.getColumnIndex(KEY_TOT_CHARGED_CURRENT)));
				record.setDischargedCurrent(cursor.isNull(cursor.getColumnIndex(KEY_TOT_DISCHARGED_CURRENT)) ? (double)nullFloatValue : cursor.getDouble(cursor.getColumnIndex(KEY_TOT_DISCHARGED_CURRENT)));
				record.setChargedEnergy(cursor.isNull(cursor.getColumnIndex(KEY_TOT_CHARGED_ENERGY)) ? (double)nullFloatValue : cursor.getDouble(cursor.getColumnIndex(KEY_TOT_CHARGED_ENERGY)));
				record.setDischargedEnergy(cursor.isNull(cursor.getColumnIndex(KEY_TOT_DISCHARGED_ENERGY)) ? (double)nullFloatValue : cursor.getDouble(cursor.getColumnIndex(KEY_TOT_DISCHARGED_ENERGY)));

				// A null COST_KWH becomes an empty string. toContentValues writes getCostPerKwh as-is,
				// so after one round trip the column holds "" instead of null.
				record.setCostPerKwh(cursor.isNull(cursor.getColumnIndex(KEY_COST_KWH)) ? "" : cursor.getString(cursor.getColumnIndex(KEY_COST_KWH)));
				// A null group id becomes -9999 here. createRecord sets the in-memory group id to
				// the new row id.
				record.setGroupId(cursor.isNull(cursor.getColumnIndex(KEY_ID_GRP)) ? nullIntValue : cursor.getInt(cursor.getColumnIndex(KEY_ID_GRP)));				
				// The OBD counters are read with getInt, and the ternary widens that to long
				// because the sentinel is a long. A stored count above the int range would not
				// survive this read.
				record.setObdCommands(cursor.isNull(cursor.getColumnIndex(KEY_TOT_OBD_COMMANDS)) ? nullLongValue : cursor.getInt(cursor.getColumnIndex(KEY_TOT_OBD_COMMANDS)));
				record.setObdErrors(cursor.isNull(cursor.getColumnIndex(KEY_TOT_OBD_ERRORS)) ? nullLongValue : cursor.getInt(cursor.getColumnIndex(KEY_TOT_OBD_ERRORS)));
				// A null observation becomes an empty string, the same way COST_KWH is handled
				// above.
				record.setNote(cursor.isNull(cursor.getColumnIndex(KEY_TXT_OBSERVATION)) ? "" : cursor.getString(cursor.getColumnIndex(KEY_TXT_OBSERVATION)));
				// Only the exact integer 1 counts as synced. A stored 0, or any other number,
				// reads as false.
				record.setSynced(cursor.getInt(cursor.getColumnIndex(KEY_FLAG_SYNCED)) == 1);
		
		
			} else {
	    	    record = null;
	    	}
	        
	        // The result is null only when the cursor was null. Otherwise every setter above has
	        // run.
	        return record;
	    }
	    
	    /**
	     * Inserts the record and returns it with its new ID, or returns null if the insert fails.
	     * A null record is replaced by an empty one whose appId is "".
	     */
	    public VehicleData createRecord(VehicleData record) {
	    	// A local TAG shadows the class field so that log lines name this method.
	    	final String TAG = TripLogStore.TAG + ".createRecord()";

	    	try {
	    		// A null argument still produces a row. The empty record gets appId "", and every
	    		// other field goes through toContentValues with whatever defaults VehicleData has.
	    		if(record == null) {
	    			record = new VehicleData();
					record.setAppId("");
				}
	    		// The transaction is always ended in the finally block. It commits only if
	    		// setTransactionSuccessful was reached, so a failed insert leaves nothing behind.
	    		db.beginTransaction();	
	    		// KEY_ID is filled from getId. A null value lets SQLite assign the next
	    		// rowid. A non-null value inserts with that explicit ID, and if the ID already
	    		// exists the insert throws SQLiteConstraintException and this method returns null.
	    		ContentValues initialValues = toContentValues(record);
	            // insertOrThrow raises an exception on failure instead of returning -1. That
	            // routes every failure into the catch blocks below, which return null.
	            long rowIndex = db.insertOrThrow(TABLE_NAME, null, initialValues);	            
	            // Reached only after a successful insert. If insertOrThrow throws, this line is
	            // skipped and endTransaction rolls back.
	            db.setTransactionSuccessful();
	    		// The rowid is narrowed to int for both the ID and the group id.
	    		int rowId = (int)rowIndex;
				// Only the in-memory record receives rowId as its group id. The stored ID_GRP column
				// keeps the value toContentValues wrote until the record is updated.
				record.setId(rowId);
				// The ID and the group id are set only after the commit has been flagged, so a
				// failed insert never leaves the caller with a half-updated record.
				record.setGroupId(rowId); //by default an Trip log
	    	}  catch (SQLiteConstraintException e) {
				Log.e(TAG, "SQLiteConstraintException: " + e.getMessage());
				record = null;
	    	} catch (SQLException e) {
				// Any other SQLite failure is logged and also gives a null result. Callers cannot
				// tell the two failure kinds apart from the return value.
				Log.e(TAG, "SQLException: " + e.getMessage());
				record = null;
			} finally {
				if(db != null) {
                    db.endTransaction();
                }
			}
	    	
	    	// The same object that was passed in, now holding its new ID. A null result means the
	    	// insert failed.
	    	return record;
	    }

		/**
		 * The observation is stored through setAppId, which toContentValues writes to ID_APP. A
		 * null observation is stored as "". Returns null if the insert fails.
		 */
		public VehicleData createRecordWithObservation(String observation) {
			// Starts from a fresh VehicleData, so every field except the appId keeps its default
			// value.
			VehicleData vehicleData = new VehicleData();
			if(observation == null) {
				observation = "";
			}
			vehicleData.setAppId(observation);
			// createRecord returns null on failure, and that null is passed straight through.
			// Callers must check the result before using it.
			vehicleData = createRecord(vehicleData);

			return vehicleData;
		}

	    /**
	     * Deletes the rows matched by the raw where text; no bind arguments are passed. A null
	     * where deletes every row in the table. Returns true only when at least one row was
	     * removed. It returns false both when nothing matched and when an SQLException was caught,
	     * and those two cases cannot be told apart from the result.
	     */
	    public boolean deleteRecords(String where) {
	    	final String TAG = TripLogStore.TAG + ".deleteRecords()";
	    	boolean retValue = false;
			
			try {
				// The delete runs in its own transaction, which the finally block ends. It commits
				// only when db.delete returned without throwing.
				db.beginTransaction();	
		        int deletedRows = db.delete(TABLE_NAME, where, null);
		        db.setTransactionSuccessful();

		        // For example, a where of "FLAG_SYNCED=1" that matches three rows gives 3 and so
		        // true, while a where that matches nothing gives 0 and so false.
		        retValue = (deletedRows != 0);
			} catch (SQLException e) {
				Log.e(TAG, "SQLException: " + e.getMessage());
			} finally {
				if(db != null) {
                    db.endTransaction();
                }
			}
			
			return retValue;
	       
	    }

		/**
		 * Converts every field into a column value. It puts null where a field holds the -9999
		 * mark or anything below it, so createRecord and updateRecordWhere always write the full
		 * set of columns. The record must be non-null, and its getStartDate and getBatteryType
		 * must be non-null, because both are dereferenced without a check.
		 */
		public ContentValues toContentValues(VehicleData record) {
			// assign values for each row.
	    	ContentValues values = new ContentValues();
	    	// A null ID is put as SQL null. On insert, that lets SQLite assign the row id. In
	    	// updateRecords, the key is moved into the where clause and then removed.
	    	values.put(KEY_ID, record.getId());
            values.put(KEY_VIN, record.getVin());
            values.put(KEY_ID_APP, record.getAppId());
            // Dates are stored as epoch milliseconds. A negative time, including the -9999 that
            // readRecord produces from null, is stored as null, and the NOT NULL constraint then
            // rejects the insert.
            values.put(KEY_START_DATE, record.getStartDate().getTime() >= 0 ? record.getStartDate().getTime() : null);
            // END_DATE is left out when there is no current date. An insert then stores null, and
            // an update leaves the existing column value untouched.
            if(record.getCurrentDate() != null) {
            	values.put(KEY_END_DATE, record.getCurrentDate().getTime());
            }
            values.put(KEY_TYPE_MODEL, record.getBatteryType().getCode());
            // Each numeric field uses the same strict test. A value of 12.5 is stored as 12.5,
            // while -9999F or lower is stored as null.
            values.put(KEY_START_ODOMETER, record.getStartOdometer() > -9999F ? record.getStartOdometer() : null);
            values.put(KEY_END_ODOMETER, record.getOdometer() > -9999F ? record.getOdometer() : null);
            values.put(KEY_AVG_SPEED, record.getAverageSpeed() > -9999F ? record.getAverageSpeed() : null);
            // The integer columns compare against the int -9999, with the same effect as the float
            // test above.
            values.put(KEY_MAX_SPEED, record.getMaxSpeedRecorded() > -9999 ? record.getMaxSpeedRecorded() : null);
            values.put(KEY_TOT_BATTERY_CHARGE, record.getBatteryCharge() > -9999F ? record.getBatteryCharge() : null);
            values.put(KEY_START_LATITUDE, record.getMinLatitude() > -9999F ? record.getMinLatitude() : null);
            values.put(KEY_START_LONGITUDE, record.getMaxLongitude() > -9999F ? record.getMaxLongitude() : null);
            values.put(KEY_END_LATITUDE, record.getMaxLatitude() > -9999F ? record.getMaxLatitude() : null);
            values.put(KEY_END_LONGITUDE, record.getMinLongitude() > -9999F ? record.getMinLongitude() : null);
            values.put(KEY_TOT_CLIMB, record.getAltitudeGain() > -9999 ? record.getAltitudeGain() : null);
            values.put(KEY_TOT_DESCENT, record.getAltitudeLoss() > -9999 ? record.getAltitudeLoss() : null);
            values.put(KEY_MIN_ALTITUDE, record.getMinAltitude() > -9999F ? record.getMinAltitude() : null);
            values.put(KEY_MAX_ALTITUDE, record.getMaxAltitude() > -9999F ? record.getMaxAltitude() : null);
            values.put(KEY_TOT_CONSUMED_AH, record.getDriveAh() > -9999F ? record.getDriveAh() : null);
            values.put(KEY_TOT_REGENERATED_AH, record.getRegenAh() > -9999F ? record.getRegenAh() : null);
            values.put(KEY_TOT_RECHARGED_AH, record.getRechargeAh() > -9999F ? record.getRechargeAh() : null);
            values.put(KEY_TOT_CONSUMED_KWH, record.getDriveEnergy() > -9999F ? record.getDriveEnergy() : null);
            values.put(KEY_TOT_REGENERATED_KWH, record.getRegenEnergy() > -9999F ? record.getRegenEnergy() : null);
            values.put(KEY_TOT_RECHARGED_KWH, record.getRechargeEnergy() > -9999F ? record.getRechargeEnergy() : null);
            values.put(KEY_MIN_BATTERY_VOLTAGE, record.getMinBatteryVoltage() > -9999F ? record.getMinBatteryVoltage() : null);            
            values.put(KEY_MAX_BATTERY_VOLTAGE, record.getMaxVoltage() > -9999F ? record.getMaxVoltage() : null);
            values.put(KEY_MAX_BATTERY_INPUT, record.getMaxInPower() > -9999F ? record.getMaxInPower() : null);
            values.put(KEY_MAX_BATTERY_OUTPUT, record.getMaxOutPower() > -9999F ? record.getMaxOutPower() : null);
            values.put(KEY_MAX_BATTERY_OBS_INPUT, record.getMaxObservedInPower() > -9999F ? record.getMaxObservedInPower() : null);
            values.put(KEY_MAX_BATTERY_OBS_OUTPUT, record.getMaxObservedOutPower() > -9999F ? record.getMaxObservedOutPower() : null);
            values.put(KEY_MAX_FRONT_MOTOR_POWER, record.getMaxFrontTorque() > -9999 ? record.getMaxFrontTorque() : null);
            // The time totals are longs and compare against -9999L. For example, an idle time of 0
            // is stored as 0, not null.
            values.put(KEY_TOT_TIME_STILL, record.getIdleTime() > -9999L ? record.getIdleTime() : null);
            values.put(KEY_TOT_TIME_GLIDE, record.getGlideTime() > -9999L ? record.getGlideTime() : null);
            values.put(KEY_TOT_TIME_REGEN_BRAKE, record.getRegenTime() > -9999L ? record.getRegenTime() : null);
            values.put(KEY_TOT_DISTANCE_GLIDE, record.getGlideDistance() > -9999F ? record.getGlideDistance() : null);
            values.put(KEY_TOT_DISTANCE_REGEN_BRAKE, record.getRegenDistance() > -9999F ? record.getRegenDistance() : null);
            values.put(KEY_MAX_MOTOR_REGEN_BRAKE, record.getMinPower() > -9999F ? record.getMinPower() : null);
            values.put(KEY_AVG_MOTOR_REGEN_BRAKE, record.getMinPowerAverage() > -9999F ? record.getMinPowerAverage() : null);
			values.put(KEY_MIN_AUX_VOLTAGE, record.getMinAuxVoltage() > -9999F ? record.getMinAuxVoltage() : null);
			values.put(KEY_MAX_AUX_VOLTAGE, record.getAuxMaxVoltage() > -9999F ? record.getAuxMaxVoltage() : null);
            values.put(KEY_MIN_CELL_VOLTAGE_ID, record.getCellMinVoltageIdValue() > -9999 ? record.getCellMinVoltageIdValue() : null);
            values.put(KEY_MIN_CELL_VOLTAGE, record.getMinCellVoltage() > -9999F ? record.getMinCellVoltage() : null);
            values.put(KEY_MAX_CELL_VOLTAGE_ID, record.getCellMaxVoltageIdValue() > -9999 ? record.getCellMaxVoltageIdValue() : null);
            values.put(KEY_MAX_CELL_VOLTAGE, record.getMaxCellVoltageValue() > -9999F ? record.getMaxCellVoltageValue() : null);
            values.put(KEY_MAX_CELL_DIFF_VOLTAGE, record.getMaxCellSpread() > -9999F ? record.getMaxCellSpread() : null);
            values.put(KEY_MIN_BATTERY_INLET_TEMP, record.getMinInletTemp() > -9999 ? record.getMinInletTemp() : null);
            values.put(KEY_MAX_BATTERY_INLET_TEMP, record.getMaxInletTemp() > -9999 ? record.getMaxInletTemp() : null);
            // The averages come from VehicleData's average getters, not from stored fields.
            // Whatever those getters compute is what lands in the AVG columns.
            values.put(KEY_AVG_BATTERY_INLET_TEMP, record.getInletTempAverage() > -9999 ? record.getInletTempAverage() : null);

			values.put(KEY_MIN_BATTERY_COOLANT_TEMP, record.getMinCoolantTemp() > -9999 ? record.getMinCoolantTemp() : null);
			values.put(KEY_MAX_BATTERY_COOLANT_TEMP, record.getMaxCoolantTemp() > -9999 ? record.getMaxCoolantTemp() : null);
			values.put(KEY_AVG_BATTERY_COOLANT_TEMP, record.getCoolantTempAverage() > -9999 ? record.getCoolantTempAverage() : null);

			values.put(KEY_MIN_MOTOR_TEMP, record.getMinFrontMotorTemp() > -9999 ? record.getMinFrontMotorTemp() : null);
			values.put(KEY_MAX_MOTOR_TEMP, record.getMaxFrontMotorTemp() > -9999 ? record.getMaxFrontMotorTemp() : null);
			values.put(KEY_AVG_MOTORTEMP, record.getMotorTempHistoryAverage() > -9999 ? record.getMotorTempHistoryAverage() : null);

			values.put(KEY_MIN_BATTERY_TEMP, record.getMinBatteryTemp() > -9999 ? record.getMinBatteryTemp() : null);
            values.put(KEY_MAX_BATTERY_TEMP, record.getMaxBatteryTemp() > -9999 ? record.getMaxBatteryTemp() : null);
			values.put(KEY_AVG_BATTERY_TEMP, record.getBatteryTempAverage() > -9999 ? record.getBatteryTempAverage() : null);

            values.put(KEY_MAX_COOL_FAN_PWM_OUT, record.getMaxFanPwm() > -9999 ? record.getMaxFanPwm() : null);
            // The charged and discharged totals are doubles compared with the int -9999. A value
            // of -9999.0 is stored as null.
            values.put(KEY_TOT_CHARGED_CURRENT, record.getChargedCurrent() > -9999 ? record.getChargedCurrent() : null);
            values.put(KEY_TOT_DISCHARGED_CURRENT, record.getDischargedCurrent() > -9999 ? record.getDischargedCurrent() : null);
            values.put(KEY_TOT_CHARGED_ENERGY, record.getChargedEnergy() > -9999 ? record.getChargedEnergy() : null);
            values.put(KEY_TOT_DISCHARGED_ENERGY, record.getDischargedEnergy() > -9999 ? record.getDischargedEnergy() : null);
            // Strings are written as-is, so a null cost stores null, and an empty one stores "".
            values.put(KEY_COST_KWH, record.getCostPerKwh());
            // The group id is written from getGroupId, so a newly created row stores whatever
            // group id the record held before insertion, not its new row id.
            values.put(KEY_ID_GRP, record.getGroupId() > -9999 ? record.getGroupId() : null);
            values.put(KEY_TOT_OBD_COMMANDS, record.getObdCommands() > -9999 ? record.getObdCommands() : null);
            values.put(KEY_TOT_OBD_ERRORS, record.getObdErrors() > -9999 ? record.getObdErrors() : null);
            // The note is written as-is, like the cost, so null stays null and "" stays "".
            values.put(KEY_TXT_OBSERVATION, record.getNote());            
            // The boolean becomes 1 or 0, and readRecord reverses this by testing for 1.
            values.put(KEY_FLAG_SYNCED, record.isSynced() ? 1 : 0);
            
            return values;
		}

		// Return the records matching the given query, empty on error
	    public List<VehicleData> readRecords(String[] columns, String where, String groupby, String having, String orderby, String limit) {
	    	// Blank filters mean no filter, but null columns and null orderby are replaced with
	    	// the defaults below before the query runs.
	    	final String TAG = TripLogStore.TAG + ".readRecords()";
	    	List<VehicleData> records = new ArrayList<>();
	        Cursor cursor = null;
	        
	        try {
	        	// readRecord looks up every column in COLUMN_NAMES by name. A narrower projection
	        	// leaves it asking for columns the cursor does not hold, so callers should pass
	        	// null unless they also stop using readRecord.
	        	if(columns == null) {
	        		columns = COLUMN_NAMES;
	        	}

				// The default is descending START_ODOMETER order. For trips with odometers 1200
				// and 1500, the 1500 trip comes first. SQLite treats null as smallest, so trips
				// without a start odometer come last.
				if(orderby == null) {
					//by default order desc
					orderby = KEY_START_ODOMETER + " DESC";
				}
	        	
	        	// No selection arguments are passed, so where, groupby, having and limit are used
	        	// as literal SQL text. Any values in them must already be quoted by the caller.
	        	cursor = db.query(TABLE_NAME, columns, where, null, groupby, having, orderby, limit);
				// Logged only after the query returns, so a failing query is recorded by the
				// SQLException handler below instead.
				logger.logDebug(TripLogStore.TAG, Arrays.toString(columns) + " " + where + " " +  groupby + " " + orderby);
	            // moveToFirst returns false on an empty result, which leaves the list empty rather
	            // than null.
	            if (cursor != null && cursor.moveToFirst()) {
	            	do {
	            		VehicleData data = readRecord(cursor);
	            		records.add(data);
	            	} while (cursor.moveToNext());
	            }
	        } catch (SQLException e) {
				Log.e(TAG, "SQLException: " + e.getMessage());
				records.clear();
			} finally {
				// The cursor is closed whether or not reading succeeded, so no VehicleData keeps a
				// reference to it.
				if(cursor != null) {
					cursor.close();
				}
			}

	        return records;
	    }
	    
	    /**
	     * Applies dataValues to the rows matched by where. If the values contain ID, the update is
	     * further limited to that single row. Returns true when at least one row changed, and
	     * false when nothing matched or an SQLException was caught. The caller's dataValues is
	     * modified in place, because the ID entry is removed.
	     */
	    public boolean updateRecords(ContentValues dataValues, String where) {
	    	final String TAG = TripLogStore.TAG + ".updateRecords()";
	    	
	    	// A null where is turned into "" so the string concatenation below works. With no ID,
	    	// an empty where applies no WHERE clause at all, so every row would be updated.
	    	if(where == null) {
	    		where = "";
	    	}

			boolean retValue = false;
			
			try {
				// Restrict the update to the record's ID when one is given
				if(dataValues.containsKey(KEY_ID)) {
					if(!where.equals("")) {
						where += " AND ";
					}
					
					where += KEY_ID + "=" + dataValues.getAsInteger(KEY_ID);
					// Removing the key keeps the update from rewriting the primary key column
					// itself. It also means that the same ContentValues passed in again no longer
					// holds an ID.
					dataValues.remove(KEY_ID);
				}
				
				// The transaction starts only after the where text is built, so a failure while
				// building it never leaves a transaction open.
				db.beginTransaction();
				
		        // db.update returns how many rows were changed, and this count drives the boolean
		        // result.
		        int cantidad = db.update(TABLE_NAME, dataValues, where, null);
		        db.setTransactionSuccessful();
		        
		        if(cantidad > 0) {
		        	retValue = true;
		        }
			} catch (SQLiteConstraintException e) {
				Log.e(TAG, "SQLiteConstraintException: " + e.getMessage());
			} catch (SQLException e) {
	    		Log.e(TAG, "SQLException: " + e.getMessage());
			}  finally {
				// The transaction is always ended, and it commits only when
				// setTransactionSuccessful was reached after the update.
				if(db != null) {
                    db.endTransaction();
                }
			}
			
			// A false result does not say whether no row matched or an error occurred. The log is
			// the only place that shows the difference.
			return retValue;
	    }
	    
	    //simple update by Data ID
	    public boolean updateRecord(VehicleData record) {
	    	// An empty where leaves the ID as the only condition, so exactly the row with this
	    	// record's ID is updated.
	    	return updateRecordWhere(record, "");
	    }
	    
	    /**
	     * A null ID is rejected with a RuntimeException before any SQL runs. The non-empty where
	     * is then combined with ID= by updateRecords.
	     */
	    public boolean updateRecordWhere(VehicleData record, String where) {
	    	// This tag names updateRecords, so a failed ID check logs under the same label as the
	    	// update itself.
	    	final String TAG = TripLogStore.TAG + ".updateRecords()";
			// Stops with a RuntimeException when the ID is null. Without this check, updateRecords
			// would build "ID=null" and silently update nothing.
			checkCondition(record.getId() != null, TAG, "record id cannot be null");
			// toContentValues supplies every column, so the update overwrites all stored fields
			// with the record's current state, turning -9999 values into null. END_DATE is the one
			// exception: when the record has no current date, the column keeps its stored value.
			return updateRecords(toContentValues(record), where);
	    }
	    
	    
}
