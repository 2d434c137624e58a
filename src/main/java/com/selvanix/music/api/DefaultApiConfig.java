/*
 * Gives ApiClient and TokenManager the plain-http endpoint on UrlUtils.API_HOST, the signing
 * secret and the name of the token store.
 */
package com.selvanix.music.api;

import com.selvanix.core.api.ApiConfig;
import com.selvanix.core.url.UrlUtils;

/**
 * The music API at UrlUtils.API_HOST (http, path /api).
 */
public class DefaultApiConfig implements ApiConfig {

    public DefaultApiConfig() {
    }

    @Override
    public String getApiUrl() {
        // Built on every call from API_HOST.
        return "http://" + UrlUtils.API_HOST + "/api";
    }

    @Override
    public String getAppSecret() {
        return "weltero-music-secret";
    }

    @Override
    public String getTokenStoreName() {
        return "music_api_tokens";
    }
}
