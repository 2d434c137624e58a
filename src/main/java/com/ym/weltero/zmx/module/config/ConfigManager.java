/*
 * Holds configuration as one process-wide map of string keys to string values, filled in three
 * layers. Hard-coded test defaults go in at construction, then values cached from the last server
 * fetch, then a fresh server fetch. addAllConfig merges each layer, and a later non-empty value
 * overwrites an earlier one. Only server fetches notify per-key listeners, and only when an
 * existing non-empty value actually changes. Typed getters parse the stored strings on each call
 * and fall back to the caller's default.
 */
package com.ym.weltero.zmx.module.config;

import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.WakeLockManager;
import com.ym.weltero.zmx.module.config.loader.BaseConfigLoader;
import com.ym.weltero.zmx.module.config.loader.NetworkCacheLoader;
import com.ym.weltero.zmx.module.config.loader.NetworkUpdateLoader;
import com.ym.weltero.zmx.module.config.loader.TestEnvConfigLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {

    /**
     * Never holds empty values, since addAllConfig skips them; a key once set can be overwritten
     * but is never removed.
     */
    private ConcurrentHashMap<String, String> mConfigMap = new ConcurrentHashMap<>();
    /**
     * Listeners are grouped by config key; a key may have several, and the same listener may be
     * added twice. Merges on worker threads read them while the main thread adds.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<OnConfigChangeListener>> mListeners = new ConcurrentHashMap<>();


    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialisation guarantees it is built once.
     */
    private static class Holder {
        private static final ConfigManager mInstance = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Holder.mInstance;
    }

    private ConfigManager() {
        // Runs before getInstance returns, so defaults are present for the first reader; they are
        // merged without notifications.
        BaseConfigLoader hardCodeConfigLoader = new TestEnvConfigLoader();
        hardCodeConfigLoader.init();
        addAllConfig(hardCodeConfigLoader.getConfigMap(), false);

    }

    public void init() {
        // The cache read happens off the calling thread, and its values overwrite the defaults
        // without notifying listeners.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.getInstance().d("configTag", "ConfigManager init !!");
                NetworkCacheLoader networkCacheLoader = new NetworkCacheLoader();
                networkCacheLoader.init();
                addAllConfig(networkCacheLoader.getConfigMap(), false);
            }
        });
    }

    public void updateNetwork() {
        //保持cpu唤醒
        WakeLockManager.getInstance().acquire();
        // The wake lock acquired above is released only at the end of the task, after the blocking
        // fetch and merge.
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                LogHelper.getInstance().d("configTag", "ConfigManager async updateNetwork run!");
                NetworkUpdateLoader networkUpdateLoader = new NetworkUpdateLoader();
                networkUpdateLoader.init();
                addAllConfig(networkUpdateLoader.getConfigMap(), true);
                WakeLockManager.getInstance().release();
            }
        });
    }

    /**
     * Blocks the calling thread on the network, and takes no wake lock itself, unlike
     * updateNetwork; ConfigController wraps it in both a worker thread and a wake lock.
     */
    public void updateNetworkSync() {
        LogHelper.getInstance().d("configTag", "ConfigManager sync updateNetwork run!");
        NetworkUpdateLoader networkUpdateLoader = new NetworkUpdateLoader();
        networkUpdateLoader.init();
        addAllConfig(networkUpdateLoader.getConfigMap(), true);
    }

    /**
     * Example: with stored url=A and loaded url=B, the map becomes B and, if isNeedNotify,
     * listeners get (url, A, B). A loaded url="" is skipped and A stays. A key with no prior value
     * is stored with no notification.
     */
    private void addAllConfig(HashMap<String, String> loadedMap, boolean isNeedNotify) {
        if (loadedMap == null || loadedMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> entry : loadedMap.entrySet()) {
            String key = entry.getKey();
            String newVal = entry.getValue();
            String oldVal = mConfigMap.get(key);
            if (TextUtils.isEmpty(newVal)) {
                continue;
            }
            // Written before listeners run, so a listener that reads the key back gets newVal.
            mConfigMap.put(key, newVal);
            if (!TextUtils.isEmpty(oldVal) && !oldVal.equals(newVal)) {
                if (!isNeedNotify) {
                    continue;
                }
                notifyConfigChange(key, oldVal, newVal);
            }
        }
    }

    private void notifyConfigChange(String key, String oldVal, String newVal) {
        // Listeners run synchronously on the thread doing the merge, one after another in the
        // order they were added.
        CopyOnWriteArrayList<OnConfigChangeListener> listeners = mListeners.get(key);
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        for (OnConfigChangeListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onConfigChange(key, oldVal, newVal);
        }
    }


    /**
     * synchronized makes the get-then-put of a new list atomic among adders, so two adders for a
     * new key cannot each create a list and lose one.
     */
    public synchronized void addOnConfigChangeListener(String key, OnConfigChangeListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        CopyOnWriteArrayList<OnConfigChangeListener> listeners = mListeners.get(key);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            mListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Returns the stored string as is; an empty key or a missing entry gives the default.
     */
    public String getString(String key, String defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        String value = mConfigMap.get(key);
        if (value != null) {
            return value;
        }
        return defaultVal;
    }

    public int getInt(String key, int defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        String value = mConfigMap.get(key);
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        String value = mConfigMap.get(key);
        if (value != null) {
            try {
                // "true" fails parsing and yields the default, while "2" parses and yields false.
                return Integer.parseInt(value) == 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    /**
     * Boxed Long, so a null default passes through when the key is missing or not a number.
     */
    public Long getLong(String key, Long defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        String value = mConfigMap.get(key);
        if (value != null) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    public float getFloat(String key, float defaultVal) {
        if (TextUtils.isEmpty(key)) {
            return defaultVal;
        }
        String value = mConfigMap.get(key);
        if (value != null) {
            try {
                return Float.parseFloat(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultVal;
    }

    /**
     * Called with the previous and new non-empty values, which always differ, on the thread
     * running the merge.
     */
    public interface OnConfigChangeListener {
        void onConfigChange(String key, String oldVal, String newVal);
    }
}
