package ime.extsdk.utils;

import android.util.Log;

/**
 * Logcat logger tagged with the owning class's simple name.
 */
public class Logger {

    private final String mTag;

    public Logger(Class<?> clazz) {
        mTag = clazz.getSimpleName();
    }

    public void info(String msg) {
        Log.i(mTag, msg);
    }
}
