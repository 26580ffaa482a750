package ev.watchdog.io;

import android.os.Environment;
import android.os.SystemClock;

import app.security.DebugLogger;
import app.util.NumberUtils;
import app.vehicle.VehicleData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class to write Trip Log records to a CSV file
 */
public class TripLogCsvWriter {
	private static final String LOG_TAG = TripLogCsvWriter.class.getName();
	private static final DebugLogger log = DebugLogger.getInstance();

	/**
	 * Column order here is the CSV column order, and writeRecord emits values in the same order,
	 * so both must change together.
	 */
	private final static String[] BASE_COLUMNS = {
					"TIME",
					"LATITUDE",
					"LONGITUDE",
					"ALTITUDE"
	};

	/**
	 * Values for these columns are fetched by name through data.getValue, so each entry doubles as
	 * a lookup key.
	 */
	private final static String[] BATTERY_COLUMNS = {
					"ODOMETER",
					"SPEED",
					"BATTERY_SOC",
					"BATTERY_SOC_DISPLAY",
					"BATTERY_SOH",
					"BATTERY_CURRENT",
					"BATTERY_VOLTAGE",
					"AUX_BATTERY_VOLTAGE",
					"INVERTER_CAPACITOR_POWER_SUPPLY",
					"ISOLATION_RESISTANCE",
					"BATTERY_INLET_TEMP",
					"BATTERY_MIN_TEMP",
					"BATTERY_MAX_TEMP",
					"BATTERY_COOL_FAN_PWM_OUT",
					"BATTERY_MAX_IN_POWER",
					"BATTERY_MAX_OUT_POWER",
					"CELL_MIN_VOLTAGE_ID",
					"CELL_MIN_VOLTAGE",
					"CELL_MAX_VOLTAGE_ID",
					"CELL_MAX_VOLTAGE",
					"CELL_MAX_DIF_VOLT",
					"FRONT_MOTOR_TORQUE",
					"FRONT_MOTOR_RPM"
	};

	private final static String[] ADVANCED_COLUMNS = {
					"CELL_AVG_VOLTAGE",
					"TARGET_CELL_VOLTAGE",
					"CONSUMED_AH",
					"REGENERATED_AH",
					"AVERAGE_KWS_CONSUMPTION",
					"INSTANT_KWS_CONSUMPTION",
					"DISTANCE",
					"CLIMB",
					"DESCENT",
					"STILL_DRIVING_PCT",
					"GLIDE_DRIVING_PCT",
					"REGEN_DRIVING_PCT"
	};

	/**
	 * Stays null if the constructor fails, since that failure is only logged.
	 */
	private BufferedWriter writer;
	private boolean headerPending;
	private int logInterval;
	private long lastLogTime;

	/**
	 * Constructor for the CSV writer
	 * @param fileName the name of the file to write
	 * @param appName the name of the folder under Downloads holding the trips folder
	 * @param intervalSeconds the minimum number of seconds between two records
	 */
	public TripLogCsvWriter(String fileName, String appName, int intervalSeconds) {
		try {
			// Files go to Downloads/<appName>/trips on shared external storage.
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + appName + File.separator + "trips";
			File logFolder = new File(path);
			if (!logFolder.exists()) logFolder.mkdirs();

			log.logDebug(LOG_TAG, "Path is " + logFolder.getCanonicalPath());
			File file = new File(logFolder, fileName);
			// A FileOutputStream without the append flag truncates an existing file of the same
			// name.
			FileOutputStream stream = new FileOutputStream(file);
			// OutputStreamWriter without a charset uses the platform default encoding.
			writer = new BufferedWriter(new OutputStreamWriter(stream));

			headerPending = true;
			logInterval = intervalSeconds;
			log.logDebug(LOG_TAG, "Constructed the TripLogCSVWriter");
		} catch (Exception e) {
			// Failures are only logged, so callers get an object with no open writer rather than
			// an exception.
			log.logError(LOG_TAG, "TripLogCSVWriter constructor failed");
		}
	}

	/**
	 * Write one line to the CSV file
	 * @param line the string to write to the file
	 */
	private void writeLine(final String line) {
		try {
			// A null line, or a file that could not be opened, is skipped silently. An IOException
			// is printed and swallowed, so one failed write does not stop later records.
			if (line != null && writer != null) {
				writer.write(line, 0, line.length());
				writer.newLine();

				log.logDebug(LOG_TAG, "TripLogCSVWriter: Wrote" + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flush the buffer and close the file writer
	 */
	public void close() {
		if (writer == null) return;
		try {
			// The explicit flush pushes buffered records to the file before the stream is
			// released; the stream is released even when the flush fails.
			try {
				writer.flush();
			} finally {
				writer.close();
			}
			log.logDebug(LOG_TAG, "Flushed and closed");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Write a vehicle record to the CSV file
	 * @param timestamp the time of the record
	 * @param data the VehicleData to write
	 * @param advanced whether the advanced columns are written too
	 */
	public void writeRecord(long timestamp, VehicleData data, boolean advanced) {
		String lineToLog;
		String valueToWrite = "";

		// The first call writes only the VIN banner and the column line, not a data record. The
		// advanced flag on that call fixes the column set, so later calls must pass the same value
		// or rows will not line up.
		if (headerPending) {
			// write the file header
			writeLine("*** log file generated by ev.Watchdog v1.7.2021JUL22 for VIN [" + data.getVin() + "] ***;");
			headerPending = false;

			lineToLog = "";			
			for (String item : BASE_COLUMNS) {
				lineToLog += item + ";";
			}
			for (String item : BATTERY_COLUMNS) {
				lineToLog += item + ";";
			}
			if (advanced) {
				for (String item : ADVANCED_COLUMNS) {
					lineToLog += item + ";";
				}
			}
			// Trim the final semicolon
			lineToLog = lineToLog.substring(0,lineToLog.length()-1);
		} else {
			long now = SystemClock.elapsedRealtime();
			// elapsedRealtime is monotonic, so wall-clock changes do not affect throttling. The
			// comparison is strict: with an interval of 5, a record is written only once more than
			// 5000 ms have passed since the last written line, header included.
			if (now - lastLogTime > logInterval * 1000L) {
				/*
				 *  Values to insert into the log, following the order of the column arrays.
				 */
				// VehicleData keeps the longitude and altitude only as raw values.
				double lat = data.getLatitude(), lon = NumberUtils.parseDouble(data.getValue("LONGITUDE"), -9999), alt = NumberUtils.parseDouble(data.getValue("ALTITUDE"), -9999);
				// The timestamp is formatted in the device's default time zone, and fields are
				// separated by semicolons.
				lineToLog = new SimpleDateFormat("dd-MM-yyyy.HH:mm:ss").format(new Date(timestamp)) + ";"
						+ ((lat==-9999.0)?"":lat) + ";"
						+ ((lon==-9999.0)?"":lon) + ";"
						+ ((alt==-9999.0)?"":alt) + ";";

				// A null value still emits its separator, which keeps later columns in place.
				for (String item : BATTERY_COLUMNS) {
					valueToWrite = data.getValue(item);
					lineToLog += ((valueToWrite == null) || (valueToWrite == "")) ? ";" : (valueToWrite + ";");
				}

				// Log the advanced ODO stats
				if (advanced)
				{
					// These twelve fields follow ADVANCED_COLUMNS by position. A -9999 value is
					// written as an empty field.
					lineToLog +=
							((data.getVoltagePerCell() == -9999.0f) ? "" : data.getVoltagePerCell()) + ";" // Avg cell voltage
									+ ((data.getMidCellVoltage() == -9999.0f) ? "" : data.getMidCellVoltage()) + ";" // Target Cell Balance Voltage
									+ ((data.getDriveAh() == -9999.0f) ? "" : data.getDriveAh()) + ";" // Consumed Ah
									+ ((data.getRegenAh() == -9999.0f) ? "" : data.getRegenAh()) + ";" // Regenerated Ah
									+ ((data.getNetKwhPer100Km() == -9999.0f) ? "" : data.getNetKwhPer100Km()) + ";" // Avg. KwS consumption
									+ ((data.getConsumption() == -9999.0f) ? "" : (100.0f*data.getConsumption())) + ";" // Instant KwS consumption
									+ ((data.getDistance() == -9999.0f) ? "" : data.getDistance()) + ";"
									+ ((data.getAltitudeGain() == -9999) ? "" : data.getAltitudeGain()) + ";"
									+ ((data.getAltitudeLoss() == -9999) ? "" : data.getAltitudeLoss()) + ";"
									+ ((data.getIdlePercent() == -9999.0f) ? "" : data.getIdlePercent()) + ";"
									+ ((data.getGlideTimeShare() == -9999.0f) ? "" : data.getGlideTimeShare()) + ";"
									+ ((data.getRegenTimeShare() == -9999.0f) ? "" : data.getRegenTimeShare()) + ";";
				}

				// Trim the final semicolon
				lineToLog = lineToLog.substring(0,lineToLog.length()-1);
			} else {
			  // Not ready to log yet
				return;
			}
		}
		writeLine(lineToLog);
		// The throttle is measured from the end of the previous write, not from the record's
		// timestamp.
		lastLogTime = SystemClock.elapsedRealtime();
	}
}
