/*
 * Builds and parses site URLs. Static regexes pull the numeric id of a song, album, artist or
 * collection out of URL text, and the matching builders turn an id back into an http URL on the
 * web host. All four testX methods share extractId, which returns -1 when no id is found.
 * addQueryParams writes map entries as an escaped query string into the caller's StringBuilder,
 * passing a "first" flag through appendQueryParam so that only the first pair gets '?'.
 */
package com.selvanix.core.url;

import com.google.api.client.util.escape.CharEscapers;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities related to site urls
 * 
 */
public class UrlUtils {

    public static final String WEB_HOST = "www.music.example";

    public static final String COUNT_HOST = "count.music.example";

    public static String API_HOST = "spark.api.music.example";
    
    public static String HAVANA_HOST = "https://passport.alipay.com";
    
    static final Pattern songPattern = Pattern
            .compile("/song/(\\d+)");

    static final Pattern albumPattern = Pattern
            .compile("/album/(\\d+)");
    
    static final Pattern artistPattern = Pattern
            .compile("/artist/(\\d+)");
 
    static final Pattern collectPattern = Pattern
            .compile("/song/showcollect/id/(\\d+)");
    
    static long extractId(String rawUrl, Pattern pattern) {
        final Matcher m = pattern.matcher(rawUrl);
        if (m.find()) {
            return Long.parseLong(m.group(1));
        }
        return -1;
    }
 
    /**
     * Writes one pair: '?' before the first pair and '&' before each later one, then the key, then
     * '=value' only if the escaped value is non-empty, so an empty value leaves a bare key such as
     * "?q". The returned flag must be passed back in for the next pair. A null element makes
     * toString throw; the catch prints the trace and the key stays bare.
     */
    private static boolean appendQueryParam(boolean first, StringBuilder out,
            String key, Object value) {
        if (first) {
            first = false;
            out.append('?');
        } else {
            out.append('&');
        }
        out.append(key);
        try {
            String valueAsString = CharEscapers.escapeUriQuery(value.toString());
            if (valueAsString.length() != 0) {
                out.append('=').append(valueAsString);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return first;
    }

    /**
     * Appends a set of key/value pairs to get string or post content
     * 
     * @param paramSet
     * @param out
     */
    public static void addQueryParams(Set<Map.Entry<String, Object>> paramSet,
            StringBuilder out) {
        // Keys are escaped once per entry. Entries with null values are skipped, and a Collection
        // value repeats the key for each element: as the first entry, tag=[a,b] gives
        // "?tag=a&tag=b". The first pair written always gets '?', whatever out already holds, and
        // an empty set writes nothing.
        boolean first = true;
        for (Map.Entry<String, Object> entry : paramSet) {
            Object value = entry.getValue();
            if (value != null) {
                String key = CharEscapers.escapeUriQuery(entry.getKey());
                if (value instanceof Collection<?>) {
                    for (Object repeatedValue : (Collection<?>) value) {
                        first = appendQueryParam(first, out, key, repeatedValue);
                    }
                } else {
                    first = appendQueryParam(first, out, key, value);
                }
            }
        }
    }

    public static long testSong(String url) {
        return extractId(url, songPattern);
    }
    
    public static long testAlbum(String url) {
        return extractId(url, albumPattern);
    }
    
    public static long testArtist(String url) {
        return extractId(url, artistPattern);
    }
    
    public static long testCollect(String url) {
        return extractId(url, collectPattern);
    }

    /**
     * These builders mirror the testX methods: song(42) gives ".../song/42", and testSong reads
     * that back as 42.
     */
    public static String album(long target) {
        return "http://www.music.example/album/" + target;
    }
    
    public static String artist(long target) {
        return "http://www.music.example/artist/" + target;
    }
    
    public static String collect(long target) {
        return "http://www.music.example/song/showcollect/id/" + target;
    }

    public static String song(long target) {
        return "http://www.music.example/song/" + target;
    }
}
