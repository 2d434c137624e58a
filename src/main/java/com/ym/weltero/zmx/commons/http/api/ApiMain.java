/*
 * Declares Retrofit endpoints for collision and vibration settings, device reporting and client or
 * user configuration. Each method form-encodes two strings, the payload in "parameters" and the
 * value in "v", and POSTs them to a path under /zmx. It returns a Call typed to the response class
 * that YmApiConverterFactory produces. Calls run only when the caller executes or enqueues them.
 */
package com.ym.weltero.zmx.commons.http.api;

import com.ym.weltero.zmx.commons.http.HttpConstant;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.httprespone.CollisionConfigResponse;
import com.ym.weltero.zmx.commons.http.httprespone.HelperConfigResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiMain {
    /**
     * Interface fields are implicitly public static final, so callers can read these two field
     * names, "status" and "switch", without an instance.
     */
    String[] COLLISION_DATA = new String[]{"status", "switch"};

    /**
     * Paths here start with "/". Retrofit therefore resolves them against the host root and drops
     * any path segment in the base URL.
     */
    @FormUrlEncoded
    @POST("/zmx/vibration/status")
    Call<CollisionConfigResponse> getCollisionConfig(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                                     @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    @FormUrlEncoded
    @POST("/zmx/set/drivingcollision")
    Call<BaseResponse> setCollisionConfig(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                          @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    @FormUrlEncoded
    @POST("/zmx/set/parkingvibration")
    Call<BaseResponse> setAlarmConfig(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                      @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    @FormUrlEncoded
    @POST("/zmx/device/config")
    Call<BaseResponse> traceDeviceInfoToService(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                                @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);


    /**
     * Typed as BaseResponse, so no endpoint-specific payload class is parsed for this call.
     */
    @FormUrlEncoded
    @POST("/zmx/clientConfig")
    Call<BaseResponse> getConfig(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                 @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    @FormUrlEncoded
    @POST("/zmx/userinfo/get")
    Call<HelperConfigResponse> getHelperConfig(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                               @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);
}
