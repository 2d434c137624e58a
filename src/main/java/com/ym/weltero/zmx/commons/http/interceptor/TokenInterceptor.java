/*
 * Sends each request and, when isTokenRejected reports a token failure, clears the stored token
 * and has AuthRequest fetch a new one synchronously. It then resends the request once with the new
 * Authorization header. The status code is checked first and the body is only peeked, so a
 * response that is passed through can still be read by the caller.
 */
package com.ym.weltero.zmx.commons.http.interceptor;

import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.http.HttpConstant;
import com.ym.weltero.zmx.commons.http.callback.ResultCode;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Upload client: when the server rejects the token (HTTP 400/401, or a body code 25001/25002),
 * fetches a new token and sends the request once more with it.
 */
public class TokenInterceptor implements Interceptor {

    private static final String TAG = "authTag";
    private static final long MAX_PEEK_BYTES = 64 * 1024L;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!isTokenRejected(response)) {
            return response;
        }
        LogHelper.getInstance().d(TAG, "TokenInterceptor token rejected #code: " + response.code() + " #url: " + request.url());
        // The stored token is the one just refused, so it is dropped to make getTokenSync fetch a new one.
        SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_REQUEST_TOKEN, "");
        AuthRequest.get().getTokenSync();
        String token = AuthRequest.get().getRealToken();
        // Without a new token, the rejected response goes back to the caller unchanged and still
        // open.
        if (TextUtils.isEmpty(token)) {
            return response;
        }
        // The rejected response is closed before the second proceed so its connection is released.
        // The retry's response is returned as is, even if it is rejected again, so there is never
        // more than one retry.
        response.close();
        Request retry = request.newBuilder()
                .header(HttpConstant.HEADER_AUTHORIZATION, HttpInterceptor.AUTH_PREFIX + token)
                .build();
        return chain.proceed(retry);
    }

    private boolean isTokenRejected(Response response) {
        if (response.code() == ResultCode.CODE_TOKEN_EXPIRED || response.code() == ResultCode.CODE_ENCIPHER_ERR) {
            return true;
        }
        try {
            // Peeking copies at most 64 KiB and leaves the body unread. A longer body is cut
            // short, fails to parse and counts as not rejected.
            String body = response.peekBody(MAX_PEEK_BYTES).string();
            if (TextUtils.isEmpty(body) || !body.trim().startsWith("{")) {
                return false;
            }
            String code = new JSONObject(body).optString("code");
            return ResultCode.CODE_AUTH_FAIL.equals(code) || ResultCode.CODE_TOKEN_INVALID.equals(code);
        } catch (Exception e) {
            return false;
        }
    }
}
