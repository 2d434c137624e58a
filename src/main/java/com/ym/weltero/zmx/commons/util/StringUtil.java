/*
 * Null-aware string checks, and encoding of text for HTTP headers.
 */
package com.ym.weltero.zmx.commons.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Only null and zero length count as empty; whitespace does not.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Makes a value safe for an HTTP header: null gives "", characters outside printable ASCII are
     * URL-encoded.
     */
    public static String getValueEncoded(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Keeps space through '~'. Control characters, DEL and non-ASCII characters go to the
            // encoder.
            if (c > '\u001f' && c < '\u007f') {
                builder.append(c);
            } else {
                try {
                    // Each character is encoded on its own as UTF-8 escapes, e.g. 'é' becomes
                    // %C3%A9 and a newline becomes %0A.
                    builder.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    builder.append('?');
                }
            }
        }
        return builder.toString();
    }
}
