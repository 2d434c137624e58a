/*
 * Static getters that read the endpoint, bucket and STS credential fields from the OssAuth held by
 * the OssRequest singleton, returning an empty string when none is loaded. Each getter goes
 * through getOssAuth, which may start a background token fetch when nothing is cached, so an early
 * call can return empty while that fetch runs.
 */
package com.ym.weltero.zmx.module.uploader.oss;

class OSSConfig {


    public static String getOssEndpoint() {
        if (OssRequest.get().getOssAuth() != null) {
            return OssRequest.get().getOssAuth().endpoint;
        }
        return "";
    }

    public static String getOssBucketName() {
        if (OssRequest.get().getOssAuth() != null) {
            return OssRequest.get().getOssAuth().bucketName;
        }
        return "";
    }

    public static String getOssAccessKeyId() {
        if (OssRequest.get().getOssAuth() != null) {
            return OssRequest.get().getOssAuth().accessKeyId;
        }
        return "";
    }

    public static String getOssSecretKeyId() {
        if (OssRequest.get().getOssAuth() != null) {
            return OssRequest.get().getOssAuth().accessKeySecret;
        }
        return "";
    }

    public static String getOssSecurityToken() {
        if (OssRequest.get().getOssAuth() != null) {
            return OssRequest.get().getOssAuth().securityToken;
        }
        return "";
    }
}
