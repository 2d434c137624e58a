/*
 * Integer result codes grouped by their leading digit: 1xxx for success and search outcomes, 2xxx
 * for playback failures, 3xxx for service errors, and 4xxx for play-mode changes.
 */
package com.landario.music.manager;

public class ResultCode {
    public static final int PLAY_BLUETOOEH_DISCONNECTED = 2003;
    public static final int PLAY_BLUETOOEH_NEED_TOGGLE = 2002;
    public static final int PLAY_EXCEPTION = 2001;
    public static final int PLAY_MODE_CHANGE_NOT_ALLOWD = 4001;
    public static final int PLAY_NO_COPYRIGHT = 2005;
    public static final int PLAY_NO_MUSIC_OBJECT = 2006;
    public static final int PLAY_RANDOM_NO_MUSIC = 2004;
    public static final int SEARCH_NONETWORK = 1001;
    public static final int SEARCH_NO_KEYWORD = 1003;
    public static final int SEARCH_NO_RESULT = 1002;
    public static final int SERVICE_BUSY_ERROR = 3002;
    public static final int SERVICE_INIT_ERROR = 3001;
    /**
     * Success shares the 1xxx range with the search codes.
     */
    public static final int SUCCESS = 1000;
}
