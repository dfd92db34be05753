package com.dalnedor.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class Dates {

    private Dates() {
    }

    /**
     * Formats a calendar with the given pattern.
     * @param utc true to show the time in UTC, false to show it in the calendar's own time zone.
     * @return the formatted text, null for a null calendar.
     */
    public static String getStringFromCalendar(Calendar calendar, String pattern, boolean utc) {
        if (calendar == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(utc ? TimeZone.getTimeZone("UTC") : calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Formats a date with the given pattern in the default time zone.
     * @return the formatted text, null for a null date.
     */
    public static String getStringFromDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
