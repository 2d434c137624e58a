/*
 * Formats dates as text in the default time zone.
 */
package com.ym.weltero.zmx.commons.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Milliseconds since the epoch as "yyyy-MM-dd HH:mm:ss".
     */
    public static String normal(long timeMillis) {
        return format(new Date(timeMillis), "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(Date date, String pattern) {
        // A new formatter on each call shares no state between threads; Locale.US gives ASCII
        // digits.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
