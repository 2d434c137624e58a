/*
 * Declares two Retrofit endpoints that post the usual "parameters" and "v" form fields, one for
 * app pushes and one for ops pushes.
 */
package com.ym.weltero.zmx.commons.http.api;

import com.ym.weltero.zmx.commons.http.HttpConstant;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiPush {
    /**
     * These paths have no leading "/", so Retrofit appends them to the base URL's path. ApiMain
     * and ApiMsgCenter instead resolve from the host root.
     */
    @FormUrlEncoded
    @POST("zmx/app/push")
    Call<BaseResponse> pushToApi(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                 @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    @FormUrlEncoded
    @POST("zmx/ops/push")
    Call<BaseResponse> pushToOps(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                 @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);
}
