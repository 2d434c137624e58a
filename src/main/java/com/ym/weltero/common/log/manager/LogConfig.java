/*
 * Holds the log component's settings. The nested builder fills them in, and its constructor picks
 * the root directory for log files from the Android context before any setter runs. LogHelper then
 * reads the logcat and file levels, the file switch, the root path and the number of days to keep
 * files.
 */
package com.ym.weltero.common.log.manager;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Settings of the log component; built once with {@link LogConfigBuilder} and handed to
 * {@link LogHelper#init(LogConfig)}.
 */
public class LogConfig {
    private String buildType;
    /**
     * Log.VERBOSE is the lowest priority the helpers use, so by default every message passes the
     * logcat check.
     */
    private int logLevel = Log.VERBOSE;
    private int fileLogLevel = Log.VERBOSE;
    /**
     * Stays false unless set, so LogHelper writes no files by default.
     */
    private boolean localLogEnable;
    private boolean needEncrypt;
    private String userId;
    /**
     * Days a file is kept before clearOverdueLocalLog deletes it; 7 puts the cutoff 604,800,000 ms
     * before the call.
     */
    private int logSaveDay = 7;
    private String rootPath;

    public String getRootPath() {
        return rootPath;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getFileLogLevel() {
        return fileLogLevel;
    }

    public boolean isLocalLogEnable() {
        return localLogEnable;
    }

    public int getLogSaveDay() {
        return logSaveDay;
    }

    public static class LogConfigBuilder {
        /**
         * The builder fills in this one instance directly, and create() hands out that same
         * object, not a copy, so setter calls made after create() still change the returned
         * config.
         */
        private final LogConfig config = new LogConfig();

        public LogConfigBuilder(Context context) {
            // getExternalFilesDir returns null when shared storage is unavailable, and then the
            // root falls back to a "log" folder under the app's internal files directory. The
            // directory is only named here; LogHelper creates it on the first file write.
            File dir = context.getExternalFilesDir("log");
            if (dir == null) {
                dir = new File(context.getFilesDir(), "log");
            }
            config.rootPath = dir.getAbsolutePath();
        }

        public LogConfigBuilder setBuildType(String buildType) {
            config.buildType = buildType;
            return this;
        }

        public LogConfigBuilder setLogLevel(int logLevel) {
            config.logLevel = logLevel;
            return this;
        }

        public LogConfigBuilder setFileLogLevel(int fileLogLevel) {
            config.fileLogLevel = fileLogLevel;
            return this;
        }

        public LogConfigBuilder setLocalLogEnable(boolean localLogEnable) {
            config.localLogEnable = localLogEnable;
            return this;
        }

        public LogConfigBuilder setNeedEncrypt(boolean needEncrypt) {
            config.needEncrypt = needEncrypt;
            return this;
        }

        public LogConfigBuilder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public LogConfigBuilder setLogSaveDay(int logSaveDay) {
            config.logSaveDay = logSaveDay;
            return this;
        }

        public LogConfig create() {
            return config;
        }
    }
}
