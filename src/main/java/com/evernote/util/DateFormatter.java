package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.TaggedLogger;

public class DateFormatter {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(DateFormatter.class);
    /**
     * Cache key is pattern plus locale text, e.g. "yyyy-D" with Locale.US gives "yyyy-Den_US".
     * Access is guarded by formatDate being synchronized.
     */
    protected static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();


    /**
     * Returns a formatted timestamp for logging purposes
     * format: D H:mm:ss
     *
     * @return the current time formatted as D H:mm:ss
     */
    public static String getTimeStamp() {
        return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    /**
     * Returns the year and day.
     *
     * @return A string separating the year and day by a dash (-).
     */
    public static synchronized String getYearDay() {
        return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }

    /**
     * Core method for retrieving a formatted date using the formatCache
     *
     * @param pattern    a pattern suitable for {@link SimpleDateFormat}
     * @param locale     the desired locale
     * @param timeMillis the time in millis to format
     * @return the formatted date, or null if the locale is null
     */
    private synchronized static @Nullable
    String formatDate(@Nullable String pattern, @Nullable Locale locale, long timeMillis) {
        // Callers must handle a null result.
        if (locale == null) {
            LOG.warnWithThrowable("getDateImpl - locale is null; returning null",
                null);
            return null;
        }
        // Negative times are replaced by "now" rather than formatted as dates before the epoch.
        if (timeMillis < 0) {
            LOG.debugWithThrowable("getDateImpl - timeMillis " +
                "is negative; setting to System.currentTimeMillis()", null);
            timeMillis = System.currentTimeMillis();
        }

        // SimpleDateFormat instances are shared and not thread-safe, which is why this method is
        // synchronized.
        SimpleDateFormat format = formatCache.get((pattern + locale));
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            formatCache.put((pattern + locale), format);
        }

        return format.format(timeMillis);
    }

    /**
     * Get the DateFormat's installed for the Locale of the caller.
     *
     * @param context the context for which to fetch system formats.
     */
    public static ArrayList<DateFormat> getDateFormats(@NonNull final Context context) {
        final ArrayList<DateFormat> dateFormatsList = new ArrayList<>();
        dateFormatsList.add(android.text.format.DateFormat.getTimeFormat(context));
        // The weekday name uses the default locale at the moment this runs, not the context's
        // locale.
        dateFormatsList.add(new SimpleDateFormat("EEEE"));
        dateFormatsList.add(android.text.format.DateFormat.getDateFormat(context));
        return dateFormatsList;
    }

}
