package com.evernote.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Time arithmetic and date formatting.
 */
public final class TimeUtils {
    /** The format flag for showing a time of day. */
    public static final int TIME_FORMAT_FLAG = android.text.format.DateUtils.FORMAT_SHOW_TIME;

    private TimeUtils() {
    }

    public static long daysToMillis(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long hoursToMillis(long hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    public static long millisToDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    /**
     * @return true if at least duration milliseconds have passed since startTime
     */
    public static boolean hasElapsed(long startTime, long duration) {
        return System.currentTimeMillis() - startTime >= duration;
    }

    /**
     * @return true if the time falls on today's date
     */
    public static boolean isSameDay(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static int getField(Date date, int field) {
        return getField(date.getTime(), field);
    }

    public static int getField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(field);
    }

    /**
     * @return the date and time, with the year only when it is not the current one
     */
    public static String formatTimestamp(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatDateWithYear(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }
}
