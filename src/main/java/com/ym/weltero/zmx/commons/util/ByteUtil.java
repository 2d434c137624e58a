package com.ym.weltero.zmx.commons.util;

import java.nio.charset.StandardCharsets;

public class ByteUtil {

    /**
     * Upper-case hex digits, two a byte, no separators; null or empty gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Hex text (either case, odd length padded with a leading 0) to bytes; null gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        hex = hex.trim();
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static byte[] strToByteArray(String str) {
        if (str == null) {
            return new byte[0];
        }
        return str.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The decimal text of a byte ("65", or "-61" for a signed byte) to the character it codes.
     */
    public static String stringToAsciiString(String content) {
        int value = Integer.parseInt(content.trim());
        return String.valueOf((char) (value & 0xFF));
    }
}
