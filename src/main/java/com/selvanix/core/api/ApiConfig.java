package com.selvanix.core.api;

/**
 * Where and how ApiClient calls the music API.
 */
public interface ApiConfig {
    /**
     * The API endpoint url.
     */
    String getApiUrl();

    /**
     * Signs each request with the app key.
     */
    String getAppSecret();

    /**
     * SharedPreferences file TokenManager keeps the tokens in.
     */
    String getTokenStoreName();
}
