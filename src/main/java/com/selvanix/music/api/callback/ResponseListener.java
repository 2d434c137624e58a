package com.selvanix.music.api.callback;

import com.selvanix.core.api.ApiResponse;

/**
 * code 0 when the reply's status is "ok", 1 otherwise; 1 with a null response when the query failed.
 */
public interface ResponseListener {
    void onResponse(int code, ApiResponse response);
}
