/*
 * Number helpers for display: rounding to two places, and parsing text with a fallback of 0.
 */
package com.ym.weltero.zmx.commons.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumUtil {

    /**
     * At most two decimals, trailing zeros dropped at the second place ("1.5", "2.35", "3.0").
     */
    public static String formatDouble(double value) {
        // new BigDecimal(double) takes the double's exact binary value before the HALF_UP rounding
        // is applied.
        BigDecimal decimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
        String text = decimal.toPlainString();
        return text.endsWith("0") ? text.substring(0, text.length() - 1) : text;
    }

    public static double parseDouble(String value) {
        try {
            // Null, blank or non-numeric text throws here, is caught, and gives 0.
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
