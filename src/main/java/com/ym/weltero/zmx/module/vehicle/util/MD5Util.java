/*
 * Hashes a string with MD5 and renders the digest as hex.
 */
package com.ym.weltero.zmx.module.vehicle.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0..255 so it prints as two digits;
                // for example, byte -1 becomes 255 and prints "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable the result is an empty string, not an exception.
            return "";
        }
    }
}
