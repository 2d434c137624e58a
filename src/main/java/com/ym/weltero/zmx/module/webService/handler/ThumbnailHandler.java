/*
 * Makes a JPEG thumbnail for a video under /storage, requested as /thumbnail followed by the
 * video's path. It applies FileHandler's path rule and the same ETag scheme, keyed on the video
 * file, so an unchanged video gets 304 without decoding a frame. Otherwise a small frame is
 * encoded into memory and sent with its exact length.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ym.weltero.zmx.module.vehicle.util.MD5Util;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Map;

public class ThumbnailHandler extends AbstractWebHandler {

    public ThumbnailHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        return uri.startsWith("/thumbnail");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        // "/thumbnail/storage/sdcard0/a.mp4" becomes "/storage/sdcard0/a.mp4".
        String filePath = uri.replace("/thumbnail", "");
        if (TextUtils.isEmpty(filePath)) {
            return createNotFoundRespone();
        }
        // Only videos under /storage, as FileHandler serves them.
        if (!filePath.endsWith(".mp4") || !FileHandler.isServed(filePath)) {
            return createNotFoundRespone();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return createNotFoundRespone();
        }
        String requestEtag = headers.get("If-None-Match");
        if (TextUtils.isEmpty(requestEtag)) {
            requestEtag = headers.get("if-none-match");
        }

        String tag = file.getAbsolutePath()+ file.lastModified();
        final String etag = MD5Util.Md5(tag);
        if (!TextUtils.isEmpty(requestEtag) && requestEtag.equals(etag)) {
            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_MODIFIED, "text/plain", NanoHTTPD.Response.Status.NOT_MODIFIED.getDescription());
            response.addHeader("If-None-Match", "false");
            return response;
        }


        // Decoding a frame is the costly step, so it comes after the 304 check; MINI_KIND asks for
        // the small thumbnail size.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return createNotFoundRespone();
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A quality-100 JPEG is held fully in memory, and the byte array gives the fixed
            // length the response needs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();
            InputStream thumbnailStream = new ByteArrayInputStream(bytes);
            // Closing a ByteArrayOutputStream has no effect on the bytes already copied, and the
            // bitmap can be recycled because the JPEG bytes no longer depend on it.
            baos.close();
            bitmap.recycle();

            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/jpeg", thumbnailStream, bytes.length);
            // Unlike the 304 reply, the 200 carries the ETag so the client can send it back next
            // time.
            response.addHeader("ETag", etag);
            if (!TextUtils.isEmpty(requestEtag)) {
                response.addHeader("If-None-Match", "true");
            }
            return response;

        } catch (Exception e) {
            return createSystemErrorRespone("error:" + e.getMessage());
        }


    }
}
