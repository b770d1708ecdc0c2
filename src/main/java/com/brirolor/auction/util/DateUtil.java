package com.brirolor.auction.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.brirolor.auction.Application;
import com.brirolor.auction.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Class which helps to on getting formatted date | time
 */
public class DateUtil {

    /**
     * Get the time value in millis which sets to 00:00:00 (midnight) of passed in time value
     *
     * @param timestamp value assumed to be in millis
     * @return the value in millis which sets to 00:00:00 (midnight)
     */
    public static long getStartOfDay(long timestamp) {
        // Uses the default time zone, so the day is the device's local day. Milliseconds are cleared,
        // so 10:15:30.250 becomes 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * Same as getStartOfDay but sets the time to 23:59:59, keeping the original milliseconds.
     */
    public static long getEndOfDay(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        return cal.getTimeInMillis();
    }


    /**
     * Checks whether the passed timestamp lies within the given span of time before now
     *
     * @param timestamp - timestamp to parse
     * @param span      - maximum span of time allowed
     * @param unit      - unit for maximum span of time
     * @return true if passed timestamp is within span of time from now, false otherwise
     */
    private static boolean isWithin(long timestamp, long span, TimeUnit unit) {
        // A future timestamp gives a negative delta, so it always counts as within the span. One
        // minute is 60000 ms.
        long delta = System.currentTimeMillis() - timestamp;
        return delta <= unit.toMillis(span);
    }

    /**
     * Returns the time between now and a given timestamp, expressed in the desired unit.
     *
     * @param timestamp - timestamp to parse
     * @param to        - defines output unit
     * @return time delta between timestamp and now, expressed in units defined in "to" param
     */
    private static int convertDelta(long timestamp, TimeUnit to) {
        long delta = System.currentTimeMillis() - timestamp;
        // TimeUnit.convert truncates, so 119999 ms is 1 minute.
        return (int) to.convert(delta, TimeUnit.MILLISECONDS);
    }

    /**
     * Converts and formats passed timestamp to requested format.
     *
     * @param timestamp - timestamp to parse
     * @param format    - requested format
     * @return formatted string date | time
     */
    public static String getFormattedDateTime(long timestamp, String format) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Month
        // names follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date date = new Date(timestamp);

        return sdf.format(date);
    }

    /**
     * Takes a given timestamp and spits a formatted human friendly datespan as a string
     *
     * @param context   - Android's context.
     * @param timestamp - timestamp to parse
     * @return "now" within a minute, "X minutes ago" within an hour, otherwise the time of day,
     * prefixed with "MMM d, " (and the year if older than a year) when not today
     */
    public static String getExtendedRelativeTimeSpanString(Context context, long timestamp) {

        if (isWithin(timestamp, 1, TimeUnit.MINUTES)) {
            return context.getString(R.string.utils_date_now);
        } else if (isWithin(timestamp, 1, TimeUnit.HOURS)) {
            int elapsedMinutes = convertDelta(timestamp, TimeUnit.MINUTES);
            return context.getResources().getString(R.string.utils_date_minutes_ago, elapsedMinutes);
        } else {
            StringBuilder dateFormat = new StringBuilder();

            // True once the timestamp's own day is over, so only past days get a date prefix and
            // today shows just the time.
            if (System.currentTimeMillis() >= getEndOfDay(timestamp)) {
                // The year is counted as 365 days back from now, not as the calendar year.
                if (isWithin(timestamp, 365, TimeUnit.DAYS)) {
                    dateFormat.append("MMM d, ");
                } else {
                    dateFormat.append("MMM d, yyyy, ");
                }
            }

            //does the device have 24 hf enabled ?
            boolean use24HF = DateFormat.is24HourFormat(context);

            if (use24HF) {
                dateFormat.append("HH:mm");
            } else {
                // 12-hour clock with an AM/PM marker.
                dateFormat.append("hh:mm a");
            }

            return getFormattedDateTime(timestamp, dateFormat.toString());
        }
    }

    /**
     * "Sep 28, 11:15" for < year
     * "Sep 28, 2015, 11:15" for > year
     * "now"
     */
    public static String getTimeCreationString(Context context, long timestamp) {


        if (isWithin(timestamp, 1, TimeUnit.MINUTES)) {
            return context.getString(R.string.utils_date_now);
        } else {
            StringBuilder dateFormat = new StringBuilder();

            // Unlike getExtendedRelativeTimeSpanString, the date is always added, even for today.
            if (isWithin(timestamp, 365, TimeUnit.DAYS)) {
                dateFormat.append("MMM d, ");
            } else {
                dateFormat.append("MMM d, yyyy, ");
            }

            //does the device have 24 hf enabled ?
            boolean use24HF = DateFormat.is24HourFormat(context);

            if (use24HF) {
                dateFormat.append("HH:mm");
            } else {
                dateFormat.append("hh:mm a");
            }

            return getFormattedDateTime(timestamp, dateFormat.toString());
        }
    }

    /**
     * Takes a given timestamp and spits a formatted human friendly datespan for conversation lists
     *
     * @param context   - Android's context.
     * @param timestamp - timestamp to parse
     * @return "now" within a minute, "X minutes ago" within an hour, the time of day (HH:mm) for today,
     * "MMM d" within a year and "MMM d, yyyy, " otherwise
     */
    public static String getConversationsTimeSpanString(Context context, long timestamp) {
        if (isWithin(timestamp, 1, TimeUnit.MINUTES)) {
            return context.getString(R.string.utils_date_now);
        } else if (isWithin(timestamp, 1, TimeUnit.HOURS)) {
            int elapsedMinutes = convertDelta(timestamp, TimeUnit.MINUTES);
            return context.getResources().getString(R.string.utils_date_minutes_ago, elapsedMinutes);
        } else {
            StringBuilder dateFormat = new StringBuilder();

            // Today, or any future day, shows only the time.
            if (System.currentTimeMillis() < getEndOfDay(timestamp)) {
                boolean use24HF = DateFormat.is24HourFormat(context);

                if (use24HF) {
                    dateFormat.append("HH:mm");
                } else {
                    dateFormat.append("hh:mm a");
                }
            } else if (isWithin(timestamp, 365, TimeUnit.DAYS)) {
                dateFormat.append("MMM d");
            } else {
                dateFormat.append("MMM d, yyyy, ");
            }

            return getFormattedDateTime(timestamp, dateFormat.toString());
        }
    }

    public static String getTimeToNowString(Context context, int minutes, int seconds) {
        String timeToNowString;
        // Truncates, so 1530 minutes becomes 25 hours, which is shown as 1 day, 1 hour, 30
        // minutes.
        long hours = TimeUnit.HOURS.convert(minutes, TimeUnit.MINUTES);
        if (hours >= 24) {
            int days = (int)(hours / 24);
            hours = hours % 24;
            timeToNowString = Application.getQuantityString(context, R.plurals.days, days) + " "
                    + Application.getQuantityString(context, R.plurals.utils_date_hours_ago, (int) hours) + " "
                    + context.getResources().getString(R.string.utils_date_minutes_ago, minutes % 60);
        } else {
            // Below a day, the seconds-aware short form is used.
            timeToNowString = getTimeToNowShortString(context, minutes, seconds);
        }
        return timeToNowString;
    }

    public static String getTimeToNowString(Context context, long timeMillis) {
        String timeToNowString;
        // Counts minutes from now until timeMillis, truncated. A time in the past gives a negative
        // count and falls into the first branch.
        int minutes = (int) TimeUnit.MINUTES.convert(timeMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        if (minutes < 60) {
            timeToNowString = context.getResources().getString(R.string.utils_date_minutes_ago, minutes);
        } else if (minutes / 60 < 24) {
            timeToNowString = Application.getQuantityString(context, R.plurals.utils_date_hours_ago, minutes / 60) + " "
                    + context.getResources().getString(R.string.utils_date_minutes_ago, minutes % 60);
        } else {
            Log.d("time", "getTimeToNowString: "+ minutes / 60  + " " + minutes);
            // For example, 1530 minutes is 25 hours, which gives 1 day, 1 hour and 30 minutes.
            int hours = minutes / 60;
            int days = hours / 24;
            hours = hours % 24;
            timeToNowString = Application.getQuantityString(context, R.plurals.days, days) + " "
                    + Application.getQuantityString(context, R.plurals.utils_date_hours_ago, hours) + " "
                    + context.getResources().getString(R.string.utils_date_minutes_ago, minutes % 60);
        }
        return timeToNowString;
    }

    public static String getTimeToNowShortString(Context context, long timeMillis) {
        String timeToNowString;
        int minutes = (int) TimeUnit.MINUTES.convert(timeMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        if (minutes < 60) {
            timeToNowString = context.getResources().getString(R.string.utils_date_minutes_ago, minutes);
        } else if (minutes / 60 < 24) {
            timeToNowString = Application.getQuantityString(context, R.plurals.utils_date_hours_ago, minutes / 60) + " "
                    + context.getResources().getString(R.string.utils_date_minutes_ago, minutes % 60);
        } else {
            int hours = minutes / 60;
            timeToNowString = Application.getQuantityString(context, R.plurals.days, hours / 24) + " "
                    + Application.getQuantityString(context, R.plurals.utils_date_hours_ago, hours % 24) + " "
                    + context.getResources().getString(R.string.utils_date_minutes_ago, minutes % 60);
        }
        return timeToNowString;
    }

    public static String getTimeToNowShortString(Context context, int minutes, int seconds) {
        // Returns null rather than failing when there is no context.
        if (context == null) {
            return null;
        }
        String timeToNowString;

        // Seconds are shown whenever seconds is under 60, even when minutes is non-zero.
        if (minutes == 0 || seconds < 60) {
            timeToNowString = Application.getQuantityString(context, R.plurals.seconds, seconds);
        } else {
            if (minutes < 60) {
                timeToNowString = Application.getQuantityString(context, R.plurals.minutes, minutes);
            } else {
                // Formats as H:MM with a zero-padded minute, so 125 minutes becomes "2:05".
                timeToNowString = Integer.valueOf(minutes / 60).toString() + ":" + ((minutes % 60 < 10) ? "0" + minutes % 60 : minutes % 60);
            }
        }
        return timeToNowString;
    }
}
