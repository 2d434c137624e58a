/*
 * Builds and signs GET requests to the music API and returns the OkHttp response, either raw or
 * parsed. call merges the caller's parameters with the client's fixed fields in a sorted map and
 * signs them with sign. It turns a 401 into AuthExpiredException and other failures into
 * IOException. getResponse and getResponseJsonString add Gson parsing and a status check on top.
 * The setters and updateOAuth change fields that every later call reads, so they take effect only
 * for requests made after them.
 */
package com.selvanix.core.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selvanix.core.auth.TokenManager;
import com.selvanix.core.exceptions.AuthExpiredException;
import com.selvanix.core.exceptions.ResponseErrorException;
import com.selvanix.core.url.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls the music API: GET config.getApiUrl() with method=appPrefix.methodName, the app key, the
 * device and version, the user's token once updateOAuth ran, the caller's parameters and sign =
 * md5(secret + sorted key/value pairs + secret).
 */
public class ApiClient {

    /**
     * TokenManager key of the signed-in user's token.
     */
    public static final String TOKEN_KEY = "USER_THIRD_PARTY";

    private String mAppPrefix;
    private String mAppKey;
    private ApiConfig mConfig;
    private String mDeviceId;
    /**
     * Null leaves ip_check out of the signature, because sign skips null values.
     */
    private Boolean mIPCheck;
    /**
     * 0 means unset: call then sends app_v as null, which sign skips.
     */
    private int mAppVersion;
    private String mAppVersionName;
    private String mAccessToken;
    /**
     * Epoch milliseconds; 0 when the store held no expiry for the token.
     */
    private long mTokenExpiresAt;
    private String mUserId;
    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * context is not used here; the token is loaded only by updateOAuth.
     */
    public ApiClient(String appPrefix, Context context, String appKey, ApiConfig config) {
        mAppPrefix = appPrefix;
        mAppKey = appKey;
        mConfig = config;
    }

    public InputStream getResponseWithInputStream(String methodName, Map<String, Object> params) throws IOException, AuthExpiredException {
        // The response stays open until the caller closes the returned stream.
        return call(methodName, params).body().byteStream();
    }

    public ApiResponse getResponse(String methodName, Map<String, Object> params) throws IOException, AuthExpiredException {
        Response response = call(methodName, params);
        try {
            // body().string() reads the whole body and closes the response. Gson gives null for an
            // empty body, which getResponseJsonString checks for.
            return new Gson().fromJson(response.body().string(), ApiResponse.class);
        } catch (JsonParseException e) {
            throw new IOException("bad response: " + e.getMessage());
        }
    }

    /**
     * The "data" of an "ok" reply as JSON text.
     */
    public String getResponseJsonString(String methodName, Map<String, Object> params) throws NoSuchAlgorithmException, IOException, AuthExpiredException, ResponseErrorException {
        ApiResponse response = getResponse(methodName, params);
        if (response == null || !"ok".equals(response.getStatus())) {
            throw new ResponseErrorException(response == null ? "empty response" : response.getMessage());
        }
        // Uses the JsonElement's text form; a missing data field gives the string "null".
        return String.valueOf(response.getData());
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setIPCheck(Boolean isCheck) {
        mIPCheck = isCheck;
    }

    public void setAppVersion(int value) {
        mAppVersion = value;
    }

    public void setAppVersionName(String value) {
        mAppVersionName = value;
    }

    /**
     * Signs later requests with the token stored for the user under TOKEN_KEY.
     */
    public void updateOAuth(Context context, String appKey, ApiConfig config, String userId) {
        // Reads the store afresh on each call, so a token stored later takes effect only after
        // another updateOAuth.
        TokenManager tokenManager = new TokenManager(context, config);
        mAppKey = appKey;
        mConfig = config;
        // Null when no token is stored. That turns off the expiry check in call and leaves
        // access_token out of the signature.
        mAccessToken = tokenManager.getAccessToken(TOKEN_KEY);
        mTokenExpiresAt = tokenManager.getExpiresAt(TOKEN_KEY);
        mUserId = userId;
    }

    private Response call(String methodName, Map<String, Object> params) throws IOException, AuthExpiredException {
        // Checked only while a token is held. A token stored without an expiry gives
        // mTokenExpiresAt 0, so every call fails at once.
        if (mAccessToken != null && System.currentTimeMillis() >= mTokenExpiresAt) {
            throw new AuthExpiredException("access token expired");
        }
        TreeMap<String, Object> query = new TreeMap<String, Object>();
        if (params != null) {
            // Caller parameters go in first, so the fixed keys below overwrite any caller key with
            // the same name.
            query.putAll(params);
        }
        query.put("method", mAppPrefix + "." + methodName);
        query.put("app_key", mAppKey);
        query.put("device_id", mDeviceId);
        query.put("ip_check", mIPCheck);
        // For example, version 0 becomes null and is left out of the sign text.
        query.put("app_v", mAppVersion == 0 ? null : mAppVersion);
        query.put("app_v_name", mAppVersionName);
        query.put("access_token", mAccessToken);
        query.put("user_id", mUserId);
        try {
            // Signed before the sign key is added; sign would skip a sign key in any case.
            query.put("sign", sign(query, mConfig.getAppSecret()));
        } catch (NoSuchAlgorithmException e) {
            // If the platform lacks MD5, the caller sees an IOException.
            throw new IOException(e);
        }
        StringBuilder url = new StringBuilder(mConfig.getApiUrl());
        UrlUtils.addQueryParams(query.entrySet(), url);
        Response response = mHttpClient.newCall(new Request.Builder().url(url.toString()).build()).execute();
        if (response.code() == 401) {
            // Failed responses are closed here because the caller only ever receives successful
            // ones.
            response.close();
            throw new AuthExpiredException("access token refused");
        }
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code());
        }
        // Returned open: each caller must read or close the body.
        return response;
    }

    /**
     * md5(secret + k1v1k2v2... + secret) in lower-case hex, over the non-null pairs in key order.
     */
    public static String sign(TreeMap<String, Object> params, String secret) throws NoSuchAlgorithmException {
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // TreeMap iteration gives keys in ascending order, so the text does not depend on the
            // order in which the caller built the map. For example, {a=1, b=2, c=null} with secret
            // S gives "Sa1b2S" before hashing.
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(secret);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so the result is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
