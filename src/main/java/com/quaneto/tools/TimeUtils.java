package com.quaneto.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * 时间工具
 * <p>
 * Dates use SimpleDateFormat patterns; durations are given in milliseconds.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * A date in the device's time zone, e.g. pattern "yyyy-MM-dd HH:mm:ss.SSS".
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A date in the zone GMT+offsetHours. With offset 0 a duration formats as itself, e.g. 1500 ms
     * with "s.SSS" gives "1.500".
     */
    public static String formatDateWithOffset(long millis, String pattern, int offsetHours) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone(offsetHours * 3600000, "GMT"));
        return format.format(new Date(millis));
    }

    /**
     * Reads text written in the pattern, in the device's time zone; defaultValue when it does not
     * parse.
     */
    public static long parseTimeMillis(String text, String pattern, long defaultValue) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return defaultValue;
        }
    }

    /**
     * Local midnight of the day; month is zero-based as in Calendar.
     */
    public static long dateToMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * "mm:ss", or "hh:mm:ss" when showHours, followed by fractionDigits digits of the second.
     * Without hours the minutes go past 59, e.g. 3725000 ms gives "62:05".
     */
    public static String formatTimeWithFraction(long millis, boolean showHours, int fractionDigits) {
        long seconds = millis / 1000;
        String text = showHours
                ? String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        return text + fraction(millis, fractionDigits);
    }

    /**
     * Player time: hours are shown only from one hour on.
     */
    public static String formatTime(long millis, int fractionDigits) {
        return formatTimeWithFraction(millis, millis >= 3600000, fractionDigits);
    }

    /**
     * "mm:ss" plus fractionDigits digits of the second, e.g. (65300, 1) gives "01:05.3".
     */
    public static String formatMillis(long millis, int fractionDigits) {
        return formatTimeWithFraction(millis, false, fractionDigits);
    }

    /**
     * Seconds with fractionDigits digits, cut not rounded, e.g. (12345, 1, true) gives "12.3s".
     */
    public static String formatSeconds(long millis, int fractionDigits, boolean withUnit) {
        return millis / 1000 + fraction(millis, fractionDigits) + (withUnit ? "s" : "");
    }

    /**
     * FFmpeg's time form "HH:mm:ss.SSS", e.g. 65300 gives "00:01:05.300".
     */
    public static String formatClock(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return format.format(new Date(millis));
    }

    /**
     * e.g. 5 gives "05"; 123 stays "123".
     */
    public static String padTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * "." and the first digits (at most 3) of the millisecond part, or "" for no digits.
     */
    private static String fraction(long millis, int digits) {
        if (digits <= 0) return "";
        digits = Math.min(digits, 3);
        return "." + String.format(Locale.US, "%03d", millis % 1000).substring(0, digits);
    }
}
