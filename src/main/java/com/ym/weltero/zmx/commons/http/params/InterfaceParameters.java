package com.ym.weltero.zmx.commons.http.params;

import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.commons.http.HttpConstant;

/**
 * Fixed values sent with every platform API request.
 */
public interface InterfaceParameters {

    /**
     * 接口版本，表单字段 v
     */
    String TRANS_PARAM_V = BuildConfig.API_VERSION;

    /**
     * 渠道标识
     */
    String CHANNEL_MARK_VALUE = String.valueOf(HttpConstant.APP_ID);

    /**
     * 平台值
     */
    String PLATFORM_VALUE = String.valueOf(HttpConstant.PLATFORM_VALUE);
}
