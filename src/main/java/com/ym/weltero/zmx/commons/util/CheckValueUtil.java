package com.ym.weltero.zmx.commons.util;

/**
 * Checksum of a serialised platform message: the sum of its unsigned bytes, kept to 16 bits.
 */
public class CheckValueUtil {

    public static int getCheckValue(byte[] data) {
        int sum = 0;
        if (data != null) {
            for (byte b : data) {
                sum += b & 0xFF;
            }
        }
        return sum & 0xFFFF;
    }
}
