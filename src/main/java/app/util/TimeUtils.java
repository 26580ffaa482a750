package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A helper class for timestamp-and-time related actions
 */
public final class TimeUtils {

	/**
	 * Fetches the time past the Unix time epoch, represented in milliseconds.
	 * @see Date#getTime()
	 * @see TimeUtils#currentDate()
	 * @return {@link Date#getTime()}
	 */
	public static long currentMillis() {
		// The current time in epoch milliseconds; currentDate and timeMillis both lead back here.
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Creates a new Date instance at the time it is called.
	 * @see Date#Date()
	 * @return current datetime, as java.util.Date instance
	 */
	public static Date currentDate() {
		return new Date(timeMillis());
	}

	/**
	 * Alias for {@link TimeUtils#currentMillis()}
	 * @see TimeUtils#currentMillis()
	 * @return the current time in milliseconds
	 */
	public static long timeMillis() {
		return currentMillis();
	}

	/**
	 * Formats the specified time in millis using simple format "dd-MM-yyyy HH:mm:ss"
	 * @param millis - the time in millis
	 * @return the formatted datetime
	 */
	public static String formatDateTime(long millis) {
		// Builds a new formatter on each call because SimpleDateFormat instances are not
		// thread-safe. It uses the default time zone.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(millis);
	}

	/**
	 * Formats and returns the specified duration in millis in a human-readable format.
	 * @param duration - the duration in millis
	 * @return the formatted duration
	 */
	public static String formatDuration(long duration) {
		// Each unit is taken modulo the next larger one. Sub-second remainders are dropped.
		long s = duration / 1000 % 60;
		long m = duration / (60 * 1000) % 60;
		long h = duration / (60 * 60 * 1000) % 24;
		long d = duration / (24 * 60 * 60 * 1000);
		StringBuffer result = new StringBuffer();
		// Only units above zero are printed, e.g. 90061000 gives "1d 1h 1m 1s". Zero or negative
		// input gives "".
		if (d > 0) {
			result.append(d + "d");
		}
		if (h > 0) {
			if(result.length() > 0) result.append(" ");
			result.append(h + "h");
		}
		if (m > 0) {
			if(result.length() > 0) result.append(" ");
			result.append(m + "m");
		}
		if (s > 0) {
			if(result.length() > 0) result.append(" ");
			result.append(s + "s");
		}
		return result.toString();
	}

}
