/*
 * Stores and reads OAuth tokens per key in the config's SharedPreferences, under
 * "<key>.access_token", "<key>.refresh_token" and "<key>.expires_at".
 */
package com.selvanix.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvanix.core.api.ApiConfig;

/**
 * Keeps OAuth tokens per key in the config's SharedPreferences file.
 */
public class TokenManager {

    private SharedPreferences mPrefs;

    public TokenManager(Context context, ApiConfig config) {
        mPrefs = context.getSharedPreferences(config.getTokenStoreName(), Context.MODE_PRIVATE);
    }

    /**
     * @param expiresIn seconds from now
     */
    public void store(String key, String accessToken, String refreshToken, long expiresIn) {
        // Expiry is kept as epoch milliseconds; for example, expiresIn 3600 stores now +
        // 3,600,000. apply updates memory at once and writes to disk later.
        mPrefs.edit()
                .putString(key + ".access_token", accessToken)
                .putString(key + ".refresh_token", refreshToken)
                .putLong(key + ".expires_at", System.currentTimeMillis() + expiresIn * 1000)
                .apply();
    }

    public String getAccessToken(String key) {
        return mPrefs.getString(key + ".access_token", null);
    }

    public long getExpiresAt(String key) {
        // Returns 0 when absent, which ApiClient treats as already expired if a token is present.
        return mPrefs.getLong(key + ".expires_at", 0);
    }
}
