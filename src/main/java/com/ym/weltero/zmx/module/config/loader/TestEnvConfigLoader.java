/*
 * Test-environment defaults that ConfigManager loads in its constructor as the lowest layer, below
 * cached and fetched server values.
 */
package com.ym.weltero.zmx.module.config.loader;

import com.ym.weltero.zmx.module.config.ConfigKeyDefine;

public class TestEnvConfigLoader extends BaseConfigLoader {
    @Override
    public String getLoaderName() {
        return "TestEnvConfigLoader";
    }

    @Override
    public void init() {
        // Each default can be replaced by the system property "zmx.config.<key>" (runs on this machine).
        addConfig(ConfigKeyDefine.KEY_SINGNLING_SERVER_ADDRESS, System.getProperty("zmx.config.singnlingServer", "https://test-rtcserver.service.example"));
        // Property names repeat the key strings from ConfigKeyDefine by hand, so renaming a key
        // there does not rename its override.
        addConfig(ConfigKeyDefine.KEY_UPLOAD_URL, System.getProperty("zmx.config.uploadUrl", "http://test-filetransfer.service.example/"));
        addConfig(ConfigKeyDefine.KEY_AUTH_URL, System.getProperty("zmx.config.authUrl", "http://test-dauth.service.example/"));
        addConfig(ConfigKeyDefine.KEY_OSS_URL, System.getProperty("zmx.config.ossTokenUrl", "https://test-file-oss.service.example/sts/get-security-token"));
        addConfig(ConfigKeyDefine.KEY_STS_RECORD_URL, System.getProperty("zmx.config.stsRecordUrl", "https://test-file-oss.service.example/sts/record-fileinfo"));
        // logFlag has no property override and is always "0" from this loader.
        addConfig(ConfigKeyDefine.KEY_LOG_FLAG, "0");
    }
}
