/*
 * Declares Retrofit endpoints for the message center: VIP POI lookup, message lists, read and
 * disable status, and driving greetings. Each endpoint is preceded by a String array naming the
 * fields its payload uses. All methods post the same two form fields, "parameters" and "v", to a
 * path under /zmx/msg.
 */
package com.ym.weltero.zmx.commons.http.api;

import com.ym.weltero.zmx.commons.http.HttpConstant;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.httprespone.DrivingGreetingRespone;
import com.ym.weltero.zmx.commons.http.httprespone.MsgListResponse;
import com.ym.weltero.zmx.commons.http.httprespone.MsgVipPoiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiMsgCenter {

    /**
     * Field names for the getVipPoi payload, listed in declaration order: imei, poi, poiScope,
     * lng, lat and coordType.
     */
    String[] VIP_POI_PARAM = new String[]{"imei", "poi", "poiScope", "lng", "lat", "coordType"};

    @FormUrlEncoded
    @POST("/zmx/msg/poi")
    Call<MsgVipPoiResponse> getVipPoi(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                      @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    /**
     * Has the same two names as PARAMS_ALL_MESSAGE_LIST, but each is a separate array.
     */
    String[] MSG_LIST_PARAM = new String[]{"imei", "eventTypes"};

    @FormUrlEncoded
    @POST("/zmx/msg/center")
    Call<MsgListResponse> getMsgCenter(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                       @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    /**
     * Uses the plural "configIds", while PARAMS_DISABLE_MESSAGE_STATUS uses the singular
     * "configId".
     */
    String[] PARAMS_SET_MESSAGE_STATUS = new String[]{"imei", "configIds"};

    @FormUrlEncoded
    @POST("/zmx/msg/readStatus")
    Call<BaseResponse> setMessageReadStatus(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                            @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    String[] PARAMS_ALL_MESSAGE_LIST = new String[]{"imei", "eventTypes"};

    /**
     * Returns a plain BaseResponse, unlike getMsgCenter, which returns a typed MsgListResponse.
     */
    @FormUrlEncoded
    @POST("/zmx/msg/list")
    Call<BaseResponse> getAllMessageList(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                         @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    String[] PARAMS_DISABLE_MESSAGE_STATUS = new String[]{"imei", "configId"};

    @FormUrlEncoded
    @POST("/zmx/msg/disable")
    Call<BaseResponse> setDisableMessage(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                         @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

    String[] PARAMS_GET_DRIVING_GREETING = new String[]{"imei"};

    /**
     * The response class name is spelled "Respone" as it stands.
     */
    @FormUrlEncoded
    @POST("/zmx/msg/voice")
    Call<DrivingGreetingRespone> getDrivingGreeting(@Field(HttpConstant.REQUEST_PARAMETERS) String parameters,
                                                    @Field(HttpConstant.REQUEST_API_PARAMETERS) String sign);

}
