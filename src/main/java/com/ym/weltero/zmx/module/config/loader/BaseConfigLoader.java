/*
 * Base for a loader that fills a private string map in init and hands it to ConfigManager, which
 * merges it and skips empty values.
 */
package com.ym.weltero.zmx.module.config.loader;

import java.util.HashMap;

public abstract class BaseConfigLoader {

    private HashMap<String, String> mConfigMap = new HashMap<>();


    /**
     * Returns the live map itself, so callers see any later addConfig.
     */
    public HashMap<String, String> getConfigMap() {
        return mConfigMap;
    }

    public abstract void init();

    public void addConfig(String key, String value) {
        mConfigMap.put(key, value);
    }

    public abstract String getLoaderName();
}
