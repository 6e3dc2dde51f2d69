/*
 * Converts and adjusts timestamps for display. toDate tells milliseconds from seconds by the year
 * they would give as milliseconds, and shifts millisecond values through toLocalMillis.
 */
package com.common;

import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static long toLocalMillis(long time) {
        // Adds the current zone's raw offset plus its DST savings. For a +7h zone with no DST,
        // this adds 25,200,000 ms.
        return time + (TimeZone.getTimeZone(Time.getCurrentTimezone()).getRawOffset() + TimeZone.getTimeZone(Time.getCurrentTimezone()).getDSTSavings());
    }

    // Values whose year as milliseconds is after 1970 are milliseconds; anything else is taken as seconds
    public static Date toDate(Long timestamp) {
        Calendar gCal = Calendar.getInstance();
        // A null timestamp fails here on unboxing.
        gCal.setTimeInMillis(timestamp);
        Date date;
        if (gCal.get(Calendar.YEAR) > 1970) {
            date = new Date(toLocalMillis(timestamp));
        } else {
            // For example, 1,700,000,000 read as milliseconds falls in January 1970, so it is
            // taken as seconds and becomes 1,700,000,000,000 ms, with no zone shift.
            date = new Date(timestamp * 1000);
        }
        return date;
    }

    /**
     * Formats with the Vietnamese locale, as AppUtils.formatDate does.
     */
    public static String formatDate(String format, Date date) {
        return AppUtils.formatDate(format, date);
    }

    public static Date addHours(Date date, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Hours past midnight roll into the next or previous day.
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }
}
