/*
 * Base for the HTTP request handlers: each subclass says through isIntercept which requests it
 * takes and builds the reply in handler. Shared helpers serve a file whole or as a byte range with
 * an optional ETag, and wrap a result string in a JSON envelope of code, msg and data. BASE_URL
 * uses the same host and port properties the controller binds to, so handlers can give clients
 * absolute URLs on this server.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractWebHandler {

    public static final String BASE_URL = "http://" + System.getProperty("zmx.web.host", "192.168.43.1")
            + ":" + Integer.getInteger("zmx.web.port", 9865);

    public Context mContext;

    public AbstractWebHandler(Context mContext) {
        this.mContext = mContext;
    }

    public abstract boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers,
                                           Map<String, String> parms, Map<String, String> files);


    public abstract NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers,
                            Map<String, String> parms, Map<String, String> files);

    /**
     * Reads the range header under the exact key "range". With none, the whole file goes out as
     * 200 with its length; otherwise getPartialResponse answers. A missing file gives 404, and any
     * exception a 500 carrying its message.
     */
    public NanoHTTPD.Response createFileRespone(Map<String, String> headers, String type, File file , String etag) {
        try {
            String range =null;
            for (String key : headers.keySet()) {
                if ("range".equals(key)) {
                    range = headers.get(key);
                }
            }

            if (file != null && file.exists()) {

                NanoHTTPD.Response res;
                if (range == null) {
                    InputStream is = new FileInputStream(file);
                    res = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type, is, file.length());
                    res.addHeader("Accept-Ranges", "bytes");
                }else{
                    res = getPartialResponse(file, range,type);
                }

                if (!TextUtils.isEmpty(etag)) {
                    res.addHeader("ETag", etag);
                }
                return res ;
            } else {
                return createNotFoundRespone();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return createSystemErrorRespone("file error:" + e.getMessage());
        }

    }

    private NanoHTTPD.Response getPartialResponse(File file, String rangeHeader, String mimeType) throws IOException {

        // Drops the first six characters, the length of "bytes=", then reads one of three forms:
        // suffix "-N", open "S-" or closed "S-E".
        String fileSection = rangeHeader.trim().substring("bytes=".length());

        final long fileLength = file.length();
        long startFrom = 0;
        long endAt = -1;
        if (fileSection.startsWith("-")) {
            // Suffix form: for a 1000-byte file, "bytes=-300" gives 700 to 999.
            endAt = fileLength - 1;
            // A suffix longer than the file means the whole file.
            startFrom = Math.max(0, fileLength - Long.parseLong(fileSection.substring("-".length())));
        } else {
            String[] range = fileSection.split("-");
            startFrom = Long.parseLong(range[0]);
            // "200-".split("-") yields just ["200"] because Java drops trailing empty strings, so
            // the open form ends at the file's last byte.
            if (range.length > 1) {
                endAt = Long.parseLong(range[1]);
            } else {
                endAt = fileLength - 1;
            }

        }

        // Clamps the end to the last byte: "bytes=0-5000" on a 1000-byte file becomes 0 to 999.
        if (endAt > fileLength - 1) {
            endAt = fileLength - 1;
        }


        //如果传入的区间开始大于结束，无法返回合法的区间
        if (startFrom <= endAt) {

            // The range is inclusive, hence the plus one: 700 to 999 is 300 bytes, sent as 206
            // with Content-Range "bytes 700-999/1000".
            final long bytesToRead = endAt - startFrom + 1;

            FileInputStream fis = new FileInputStream(file);
            fis.skip(startFrom);

            final NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mimeType, new BufferedInputStream(fis, 1024 * 16), bytesToRead);
            response.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLength);
            response.addHeader("Accept-Ranges", "bytes");
            return response;
        } else {
            // A start past the end, such as "bytes=1200-" on a 1000-byte file (1200 > 999), gets
            // 416.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, "text/html", "range not match:" + rangeHeader);
        }


    }

    /**
     * The result is stored as a JSON string under data, not as a nested object, so clients parse
     * data a second time. Code is always "100000", sent with HTTP 200.
     */
    public NanoHTTPD.Response createSuccessRespone(String result) {
        JSONObject root = new JSONObject();
        try {
            root.put("code", "100000");
            root.put("msg", "请求成功");
            root.put("data", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", root.toString());
    }

    /**
     * Same envelope with a code and message chosen by the caller, still sent as HTTP 200.
     */
    public NanoHTTPD.Response createCustomWrapperRespone(String code, String msg, String result) {
        JSONObject root = new JSONObject();
        try {
            root.put("code", code);
            root.put("msg", msg);
            root.put("data", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", root.toString());
    }


    public NanoHTTPD.Response createNotFoundRespone() {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Not Found");
    }

    public NanoHTTPD.Response createSystemErrorRespone(String error) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", error);
    }

}
