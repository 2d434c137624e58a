/*
 * Singleton that puts a logging handler in front of whatever default uncaught-exception handler is
 * already installed, so each crash is logged before the earlier handler runs. mUserId is volatile
 * because it is set from one thread and read by the crash handler on whichever thread failed.
 */
package com.ym.weltero.zmx.commons;

import android.util.Log;

import com.ym.weltero.common.log.manager.LogHelper;

/**
 * Logs uncaught exceptions and reported throwables under the tag "crash", with the user id set by
 * {@link #setUserId(String)}, then hands uncaught ones on to the previous handler.
 */
public class CrashManager {
    private static final String TAG = "crash";
    private static final CrashManager INSTANCE = new CrashManager();
    private volatile String mUserId = "";

    public static CrashManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Lets init be called again without wrapping the handler in itself, which would log each
        // crash twice; only the current default handler is checked.
        if (previous instanceof CrashHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previous));
    }

    public void setUserId(String userId) {
        // Null becomes "" so the log line shows an empty id rather than "null".
        mUserId = userId == null ? "" : userId;
    }

    public void uploadThrowable(Throwable throwable) {
        LogHelper.getInstance().w(TAG, "user " + mUserId + ": " + Log.getStackTraceString(throwable));
    }

    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        CrashHandler(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Logged before passing on, because the previous handler may end the process; when
            // there was no previous handler, nothing else runs.
            uploadThrowable(throwable);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, throwable);
            }
        }
    }
}
