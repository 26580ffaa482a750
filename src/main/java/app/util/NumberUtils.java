package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Rounding, parsing and formatting of the app's numbers. -9999 is the app's "no value"; the
 * parsers return the given default for null or unparsable text, and the rounding is half-up.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Rounds half-up to the given decimals: 90.625 gives 90.6 and 4.112 - 4.085 gives 0.027.
     * NaN and infinities are returned as they are.
     */
    public static double round(double value, long places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale((int) places, RoundingMode.HALF_UP).doubleValue();
    }

    public static float round(float value, long places) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Float.toString(value)).setScale((int) places, RoundingMode.HALF_UP).floatValue();
    }

    public static float roundTo(float value, long places) {
        return round(value, places);
    }

    public static float roundDecimals(float value, int places) {
        return round(value, places);
    }

    public static double parseDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String text, float defaultValue) {
        return (float) parseDouble(text, defaultValue);
    }

    /**
     * Whole numbers; a decimal text such as "25.0" gives its whole part.
     */
    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            double value = parseDouble(text, Double.NaN);
            return Double.isNaN(value) || Double.isInfinite(value) ? defaultValue : (long) value;
        }
    }

    public static int parseInt(String text, int defaultValue) {
        return (int) parseLong(text, defaultValue);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        return parseLong(text, defaultValue);
    }

    public static float parseFloatOrDefault(String text, float defaultValue) {
        return parseFloat(text, defaultValue);
    }

    public static float valueOrDefault(String text, float defaultValue) {
        return parseFloat(text, defaultValue);
    }

    public static double toDouble(String text, double defaultValue) {
        return parseDouble(text, defaultValue);
    }

    public static float toFloat(String text, float defaultValue) {
        return parseFloat(text, defaultValue);
    }

    public static int toInt(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }

    public static long toLong(String text, long defaultValue) {
        return parseLong(text, defaultValue);
    }

    /**
     * Formats with exactly the given decimals, half-up, with a dot: -9999 with 0 decimals gives
     * "-9999". grouping adds thousands separators and showSign puts "+" before positive values.
     */
    public static String formatValue(double value, int decimals, boolean grouping, boolean showSign) {
        DecimalFormat format = new DecimalFormat(decimals > 0 ? "0." + "0".repeat(decimals) : "0",
                DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(grouping);
        format.setGroupingSize(3);
        format.setPositivePrefix(showSign ? "+" : "");
        return format.format(value);
    }

    public static String format(float value, long decimals, boolean grouping) {
        return formatValue(value, (int) decimals, grouping, false);
    }

    public static String formatNumber(float value, long decimals, boolean grouping) {
        return format(value, decimals, grouping);
    }
}
