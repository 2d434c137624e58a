/*
 * Hard-coded release-environment defaults for the server endpoint keys, with log upload off; the
 * keys are the same ones TestEnvConfigLoader fills.
 */
package com.ym.weltero.zmx.module.config.loader;

import com.ym.weltero.zmx.module.config.ConfigKeyDefine;

public class ReleaseEnvConfigLoader extends BaseConfigLoader {

    @Override
    public String getLoaderName() {
        return "ReleaseEnvConfigLoader";
    }

    @Override
    public void init() {
        addConfig(ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS, "https://update-rtcserver.service.example");
        addConfig(ConfigKeyDefine.KEY_UPLOAD_URL, "http://filetransfer.service.example/");
        addConfig(ConfigKeyDefine.KEY_AUTH_URL, "http://dauth.service.example/");
        addConfig(ConfigKeyDefine.KEY_OSS_URL, "https://file-oss.service.example/sts/get-security-token");
        addConfig(ConfigKeyDefine.KEY_STS_RECORD_URL, "https://file-oss.service.example/sts/record-fileinfo");
        // "0" keeps log upload off unless a cached or fetched value of 1 replaces it.
        addConfig(ConfigKeyDefine.KEY_LOG_FLAG, "0");
    }
}
