package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: text for the screens (in the device's time zone), the "yyyy-MM-dd" text that
 * forms send to the server, and conversions to and from unix seconds, the unit the chat data
 * stores.
 */
public class DateFormatter {

    /**
     * Display text such as "Jan 31, 2026"; a null date gives an empty string.
     */
    public static String format(Date date) {
        return formatDate(date, DateFormat.MEDIUM);
    }

    public static String formatDate(Date date) {
        return format(date);
    }

    public static String formatDisplay(Date date) {
        return format(date);
    }

    /**
     * Display text in the given java.text.DateFormat style (0 full, 1 long, 2 medium, 3 short).
     */
    public static String formatDate(Date date, int style) {
        if (date == null) {
            return "";
        }
        return DateFormat.getDateInstance(style, Locale.US).format(date);
    }

    /**
     * Form field value for a date attribute, such as "2026-01-31"; null gives an empty string.
     */
    public static String formatForServer(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static String formatApiDate(Date date) {
        return formatForServer(date);
    }

    /**
     * Unix seconds of the date; a null date gives 0.
     */
    public static int toTimestamp(Date date) {
        return date == null ? 0 : (int) (date.getTime() / 1000L);
    }

    public static int toUnixTime(Date date) {
        return toTimestamp(date);
    }

    public static int parse(Date date) {
        return toTimestamp(date);
    }

    public static int parseTimestamp(Date date) {
        return toTimestamp(date);
    }

    /**
     * The date at the given unix seconds.
     */
    public static Date parseDate(int seconds) {
        return new Date(seconds * 1000L);
    }

    public static Date formatTime(int seconds) {
        return parseDate(seconds);
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }

    /**
     * The current time in unix seconds.
     */
    public static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static int currentTimestamp() {
        return now();
    }

    public static int currentTimeSeconds() {
        return now();
    }

    /**
     * The current unix seconds as decimal text, as the chat builder's time field takes it.
     */
    public static String currentTime() {
        return Integer.toString(now());
    }
}
