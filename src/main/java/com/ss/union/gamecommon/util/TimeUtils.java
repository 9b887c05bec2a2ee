/*
 * Decides whether two epoch-millisecond times fall on the same calendar day in the default time
 * zone.
 */
package com.ss.union.gamecommon.util;

import java.util.Calendar;

/**
 * Calendar-day comparisons in the device's time zone.
 */
public class TimeUtils {

    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(timeMillis1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timeMillis2);
        // The year must match too, because the first day of any two years both have DAY_OF_YEAR 1.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
