/*
 * Serves files from local storage, using the request URI itself as the file path under /storage. A
 * path with a ".." segment gets 404. A request whose If-None-Match equals the file's ETag gets
 * 304. Anything else goes to createFileRespone with a MIME type derived from the path. isServed
 * lets other handlers apply the same path rule to paths taken from clients.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ym.weltero.zmx.module.vehicle.util.MD5Util;
import com.ym.weltero.zmx.module.webService.MineTypeUtils;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.util.Map;

public class FileHandler extends AbstractWebHandler {

    public FileHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        return uri.startsWith("/storage");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        if (!isWithinBase(uri)) {
            return createNotFoundRespone();
        }
        File file = new File(uri);
        if (!file.exists()) {
            return createNotFoundRespone();
        }

        // Both capitalisations are tried because the header map is read by exact key.
        String requestEtag = headers.get("If-None-Match");
        if (TextUtils.isEmpty(requestEtag)) {
            requestEtag = headers.get("if-none-match");
        }

        String tag = file.getAbsolutePath()+ file.lastModified();
        // The ETag is the MD5 of the absolute path joined with the last-modified time, so touching
        // or replacing the file changes it.
        final String etag = MD5Util.Md5(tag);
        if (!TextUtils.isEmpty(requestEtag) && requestEtag.equals(etag)) {
            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, "text/plain", NanoHTTPD.Response.Status.NOT_MODIFIED.getDescription());
            // The extra If-None-Match response header reads "false" on a 304 and "true" below when
            // the client sent a tag that no longer matches.
            response.addHeader("If-None-Match", "false");
            return response;
        }
        String mediaFileType = MineTypeUtils.getFileTypeString(uri);
        mediaFileType = TextUtils.isEmpty(mediaFileType) ? "application/octet-stream" : mediaFileType;

        NanoHTTPD.Response response = createFileRespone(headers, mediaFileType, file, etag);
        if (!TextUtils.isEmpty(requestEtag)) {
            response.addHeader("If-None-Match", "true");
        }
        return response;
    }

    /**
     * Whether a path that another handler takes from the client is one this handler serves: under
     * /storage/ with no ".." segment.
     */
    static boolean isServed(String path) {
        return path.startsWith("/storage/") && isWithinBase(path);
    }

    private static boolean isWithinBase(String path) {
        // "/storage/../data" splits into "", "storage", "..", "data" and is refused;
        // "/storage/a..b" passes, since only whole segments count.
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

}
