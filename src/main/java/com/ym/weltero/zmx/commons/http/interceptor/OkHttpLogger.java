package com.ym.weltero.zmx.commons.http.interceptor;

import com.ym.weltero.common.log.manager.LogHelper;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Sends OkHttp's request/response log lines to the app log.
 */
public class OkHttpLogger implements HttpLoggingInterceptor.Logger {

    private static final String TAG = "httpTag";

    @Override
    public void log(String message) {
        LogHelper.getInstance().d(TAG, message);
    }
}
