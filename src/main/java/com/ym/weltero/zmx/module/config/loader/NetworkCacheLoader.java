/*
 * Persists the last server config as Base64-encoded JSON in shared preferences and reads it back
 * as flat key-value pairs. NetworkUpdateLoader calls save after each fully parsed fetch.
 * ConfigManager.init runs this loader to restore those values before the network answers.
 */
package com.ym.weltero.zmx.module.config.loader;

import android.text.TextUtils;
import android.util.Base64;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;

import java.util.Iterator;

import org.json.JSONObject;

public class NetworkCacheLoader extends BaseConfigLoader {

    @Override
    public String getLoaderName() {
        return "NetworkCacheLoader";
    }

    /**
     * Replaces the previous cache with the whole object; getBytes uses the platform default
     * charset, matching the String decode in init.
     */
    public static void save(JSONObject object) {
        if (object == null) {
            return;
        }
        LogHelper.getInstance().d("configTag", "NetworkCacheLoader save :" + object.toString());
        SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_CONFIG_CACHE,
                Base64.encodeToString(object.toString().getBytes(), Base64.DEFAULT));
    }

    @Override
    public void init() {
        String originData = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_CONFIG_CACHE);
        if (TextUtils.isEmpty(originData)) {
            return;
        }
        // Reverses save, giving back the JSON text.
        String data = new String(Base64.decode(originData.getBytes(), Base64.DEFAULT));
        if (TextUtils.isEmpty(data)) {
            return;
        }
        LogHelper.getInstance().d("configTag", "NetworkCacheLoader init getCache data is :" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String jsonKey = iterator.next();
                // getString converts non-string JSON values, so a number 1 becomes "1" and reads
                // as true through getBoolean.
                String value = jsonObject.getString(jsonKey);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                addConfig(jsonKey, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
