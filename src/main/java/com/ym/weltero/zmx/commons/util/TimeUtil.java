package com.ym.weltero.zmx.commons.util;

import java.util.Calendar;

public class TimeUtil {

    /**
     * Whether two times in seconds since the epoch fall on the same local calendar day.
     */
    public static boolean isSameData(long firstSeconds, long secondSeconds) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstSeconds * 1000);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondSeconds * 1000);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Seconds since the epoch as decimal digits.
     */
    public static String getCurTimetamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
