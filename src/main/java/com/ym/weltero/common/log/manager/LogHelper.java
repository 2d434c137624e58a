/*
 * Sends each message to logcat and, when enabled, appends it to a file per day. A single shared
 * instance holds the config that init sets. Every level method goes through log, which reads that
 * config once and applies two separate level thresholds, one for logcat and one for the file.
 * clearOverdueLocalLog uses the same root path and retention days to delete old files, then
 * reports through OnLogClearListener.
 */
package com.ym.weltero.common.log.manager;

import android.util.Log;

import com.ym.weltero.common.log.local.OnLogClearListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and, once {@link #init(LogConfig)} has run with local logging on, to one file a day
 * under the config's root path. Calls before init go to logcat only.
 */
public class LogHelper {
    private static final LogHelper INSTANCE = new LogHelper();
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * volatile so that a config set by init on one thread is seen by loggers on other threads;
     * calling init again replaces it.
     */
    private volatile LogConfig mConfig;

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    public void init(LogConfig config) {
        mConfig = config;
    }

    public LogConfig getConfig() {
        return mConfig;
    }

    public void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private void log(int level, String tag, String msg) {
        // Read once into a local so both checks below see the same config even if init runs at the
        // same time.
        LogConfig config = mConfig;
        // With no config everything goes to logcat. With one, only levels at or above logLevel
        // pass: for example logLevel Log.WARN (5) drops d (3) and i (4).
        if (config == null || level >= config.getLogLevel()) {
            // String.valueOf turns a null message into the text "null".
            Log.println(level, tag, String.valueOf(msg));
        }
        if (config != null && config.isLocalLogEnable() && level >= config.getFileLogLevel()) {
            writeFile(config, level, tag, msg);
        }
    }

    /**
     * synchronized so appends from different threads do not interleave within a file.
     */
    private synchronized void writeFile(LogConfig config, int level, String tag, String msg) {
        File dir = new File(config.getRootPath());
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        // The file name is the local date as yyyyMMdd plus ".log", so a new file starts at local
        // midnight.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        // The file is opened in append mode and closed after each line. An IOException is ignored,
        // so a failed write never reaches the caller.
        try (Writer writer = new FileWriter(new File(dir, day + ".log"), true)) {
            // The level is an index into the letter string, matching the Log constants: Log.WARN
            // (5) gives 'W', so a line reads "HH:mm:ss.SSS W/tag: msg". Levels above 7 are clamped
            // to index 7.
            writer.write(time + " " + "  VDIWEA".charAt(Math.min(level, 7)) + "/" + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    /**
     * Deletes the log files older than the config's logSaveDay, then tells the listener.
     */
    public void clearOverdueLocalLog(OnLogClearListener listener) {
        LogConfig config = mConfig;
        // Before init there is no root path, so the listener gets status -1 and nothing is
        // touched.
        if (config == null || config.getRootPath() == null) {
            if (listener != null) {
                listener.onLogClearFailed(-1, "log not initialised");
            }
            return;
        }
        // listFiles returns null when the directory does not exist yet; the null check below
        // treats that as nothing to delete, which counts as success.
        File[] files = new File(config.getRootPath()).listFiles();
        // The int day count is multiplied by a long constant, so the product cannot overflow int:
        // 7 days gives now minus 604,800,000.
        long limit = System.currentTimeMillis() - config.getLogSaveDay() * DAY_MS;
        boolean ok = true;
        if (files != null) {
            for (File file : files) {
                // Every regular file older than the cutoff is deleted, whatever its name, and
                // subdirectories are skipped. One failed delete turns the result into -2, but the
                // loop still tries the remaining files.
                if (file.isFile() && file.lastModified() < limit && !file.delete()) {
                    ok = false;
                }
            }
        }
        if (listener != null) {
            if (ok) {
                listener.onLogClearSuccess();
            } else {
                listener.onLogClearFailed(-2, "some log files could not be deleted");
            }
        }
    }
}
