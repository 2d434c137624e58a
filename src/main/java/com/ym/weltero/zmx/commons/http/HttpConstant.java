/*
 * Holds the form field names, header names and fixed numeric ids that the HTTP layer and the API
 * interfaces share.
 */
package com.ym.weltero.zmx.commons.http;

public class HttpConstant {

    /**
     * Each endpoint in ApiMain, ApiMsgCenter and ApiPush posts exactly these two form fields:
     * "parameters" and "v".
     */
    public static final String REQUEST_PARAMETERS = "parameters";
    public static final String REQUEST_API_PARAMETERS = "v";

    public static final String KEY_HIGH_PARAMS = "hp";
    public static final String KEY_LOW_PARAMS = "lp";

    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String USER_AGENT = "User-Agent";

    public static final String DEVICE_ID = "deviceId";

    public static final int PLATFORM_VALUE = 1;//平台值
    public static final int APP_ID = 11;
    public static final int ROUTE = 12;

}
