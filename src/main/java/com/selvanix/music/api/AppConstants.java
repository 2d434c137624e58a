package com.selvanix.music.api;

/**
 * The music API's app prefix and key for this app.
 */
public class AppConstants {
    public static final String APP_PREFIX = "music";
    public static final String APP_KEY = "weltero-music";
}
