/*
 * String keys shared by the loaders, ConfigManager and ConfigController; each names one entry in
 * the flat config map.
 */
package com.ym.weltero.zmx.module.config;

public class ConfigKeyDefine {

    public static final String KEY_STS_RECORD_URL = "stsRecordUrl";
    //信令服务器数据
    public static final String KEY_SINGNLING_SERVER_ADDRESS = "singnlingServer";
    public static final String KEY_UPLOAD_URL = "uploadUrl";
    public static final String KEY_AUTH_URL = "authUrl";
    public static final String KEY_OSS_URL = "ossTokenUrl";

    /**
     * Read through getBoolean, so only a value parsing to 1 turns log upload on.
     */
    public static final String KEY_LOG_FLAG = "logFlag";

}
