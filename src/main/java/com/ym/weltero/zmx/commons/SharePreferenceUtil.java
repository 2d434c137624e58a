/*
 * Wraps one app-private SharedPreferences file behind a lazily built singleton. The typed getters
 * fall back to fixed defaults, and the putters commit synchronously. The file is opened once from
 * the application context on the first getInstance call. After that, every caller shares the same
 * static preference object and a single editor.
 */
package com.ym.weltero.zmx.commons;

import android.content.Context;
import android.content.SharedPreferences;

import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.util.StringUtil;

public class SharePreferenceUtil {

    public static String SHARED_PREFERENCE_NAME = "zmx_config_sp";

    private final String SESSION = "session";

    public static final String KEY_DEVICE_IMEI = "key_device_imei";


    private static Context mContext;
    private static SharedPreferences mPref;
    private static SharePreferenceUtil builder;
    private static SharedPreferences.Editor editor;

    private SharePreferenceUtil() {
        super();
    }

    public static SharePreferenceUtil getInstance() {
        return getInstance(SHARED_PREFERENCE_NAME);
    }

    /**
     * The filename matters only on the first call, because later calls return the instance that
     * already exists. An empty name falls back to SHARED_PREFERENCE_NAME.
     */
    private static SharePreferenceUtil getInstance(String filename) {
        if (builder == null) {
            synchronized (SharePreferenceUtil.class) {
                if (builder == null) {
                    String shareName;
                    mContext = GlobalApplication.getInstance();
                    builder = new SharePreferenceUtil();
                    if (StringUtil.isEmpty(filename)) {
                        shareName = SHARED_PREFERENCE_NAME;
                    } else {
                        shareName = filename;
                    }
                    mPref = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
                    editor = mPref.edit();
                }
                return builder;
            }
        } else {
            return builder;
        }
    }

    /**
     * @Description: 清除缓存数据
     */
    public void clearData() {
        try {
            // This uses a fresh editor instead of the shared one and commits synchronously. Any
            // exception is printed, not rethrown.
            mPref.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSession(int session) {
        // commit writes to disk before returning, and its boolean result is ignored here.
        editor.putInt(SESSION, session).commit();
    }

    public int getSession() {
        return mPref.getInt(SESSION, 0);
    }
    
    /**
     * The putters reuse the one static editor and commit immediately, so every put is a blocking
     * disk write.
     */
    public void putString(String key, String value) {
        SharePreferenceUtil.editor.putString(key, value);
        SharePreferenceUtil.editor.commit();
    }

    public String getString(String key) {
        // A missing key returns an empty string, never null.
        return mPref.getString(key, "");
    }

    public String getString(String key,String defaultStr) {
        return mPref.getString(key, defaultStr);
    }

    public void putInt(String key, int value) {
        SharePreferenceUtil.editor.putInt(key, value);
        SharePreferenceUtil.editor.commit();
    }

    public int getInt(String key) {
        // A missing key returns -1. A caller that needs another default uses the two-argument
        // overload, as MobileDataManager does with ACTION_DISABLE.
        return mPref.getInt(key, -1);
    }

    public int getInt(String key, int defaultVal) {
        return mPref.getInt(key, defaultVal);
    }

    public void putBoolean(String key, boolean value) {
        SharePreferenceUtil.editor.putBoolean(key, value);
        SharePreferenceUtil.editor.commit();
    }

    public long getLong(String key) {
        // A missing long also returns -1.
        return mPref.getLong(key, -1);
    }

    public void putLong(String key, long value) {
        SharePreferenceUtil.editor.putLong(key, value);
        SharePreferenceUtil.editor.commit();
    }

    public boolean getBoolean(String key) {
        // A missing boolean returns false.
        return mPref.getBoolean(key, false);
    }
    
}
