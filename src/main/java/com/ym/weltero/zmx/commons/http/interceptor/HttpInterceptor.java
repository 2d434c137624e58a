/*
 * Application interceptor that rebuilds every request with authorization, user-agent and device-id
 * headers. Each value is read fresh on every call, so a token stored after login applies from the
 * next request onward. header() replaces any header of the same name already set by the caller; a
 * missing token still sends "ZMX " with nothing after it.
 */
package com.ym.weltero.zmx.commons.http.interceptor;

import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.http.HttpConstant;
import com.ym.weltero.zmx.commons.http.RestApi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the platform headers to every API request: the stored token, the user agent and the device id.
 */
public class HttpInterceptor implements Interceptor {

    public static final String AUTH_PREFIX = "ZMX ";

    @Override
    public Response intercept(Chain chain) throws IOException {
        String token = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_REQUEST_TOKEN);
        Request request = chain.request().newBuilder()
                .header(HttpConstant.HEADER_AUTHORIZATION, AUTH_PREFIX + (token == null ? "" : token))
                .header(HttpConstant.USER_AGENT, RestApi.sUserAgent == null ? "" : RestApi.sUserAgent)
                .header(HttpConstant.DEVICE_ID, DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()))
                .build();
        return chain.proceed(request);
    }
}
