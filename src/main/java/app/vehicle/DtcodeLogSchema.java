/*
 * Holds the SQL text and column list for a local table, evwd_dtcode_logs, whose rows keep a code
 * with its category, description and causes for a VIN, along with start and end odometer readings
 * and a synced flag. The arrays are static constants for other code to run or read; nothing in
 * this class executes them.
 */
package app.vehicle;

public class DtcodeLogSchema
{
	/**
	 * Uses "if exists", so running it before the table has ever been created does not fail.
	 */
	public static final String[] dropStatements = new String[] { "drop table if exists evwd_dtcode_logs;" };

	/**
	 * Each string creates evwd_dtcode_logs with ID as an autoincrement primary key, listing the
	 * columns in the same order as columnNames.
	 */
	public static final String[] createStatements = new String[]
	{
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );",
		"create table evwd_dtcode_logs ( ID integer primary key autoincrement, ID_APP tinytext, VIN text, START_ODOMETER integer, END_ODOMETER integer, CODE tinytext, CATEGORY tinytext, DESCRIPTION text, CAUSES text, FLAG_SYNCED boolean );"
	};

	/**
	 * Same order as the create statement, so index 0 is the key column ID and index 9 is
	 * FLAG_SYNCED.
	 */
	public static final String[] columnNames = new String[] { "ID", "ID_APP", "VIN", "START_ODOMETER", "END_ODOMETER", "CODE", "CATEGORY", "DESCRIPTION", "CAUSES", "FLAG_SYNCED" };
}
