package com.ym.weltero.zmx.module.webService;

/**
 * MIME type by file extension, from nanohttpd's table (application/octet-stream if unknown).
 */
public class MineTypeUtils {

    public static String getFileTypeString(String uri) {
        return NanoHTTPD.getMimeTypeForFile(uri);
    }
}
