/*
 * Tells a client whether a video exists on local storage; the client names the video by its full
 * server URL in the videoUrl parameter. The URL is turned back into a local path and limited to
 * what FileHandler serves. The reply gives the name, duration, modification time and a thumbnail
 * URL that ThumbnailHandler serves, or isExist 0 with empty fields.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class FileExistHandler extends AbstractWebHandler {

    public FileExistHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        return uri.startsWith("/videoExistCheck");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        String filePath = parms.get("videoUrl");
        if (TextUtils.isEmpty(filePath)) {
            return createNotFoundRespone();
        }
        filePath = filePath.replace(BASE_URL, "");
        // Only files under /storage, as FileHandler serves them.
        if (TextUtils.isEmpty(filePath) || !FileHandler.isServed(filePath)) {
            return createNotFoundRespone();
        }
        try {
            JSONObject data = new JSONObject();
            File file = new File(filePath);
            // A missing file still gets a success reply, with isExist 0 and every other field an
            // empty string, so clients see one shape.
            if (!file.exists()) {
                data.put("isExist", 0);
                data.put("name", "");
                data.put("duration", "");
                data.put("createTime", "");
                data.put("thumbnailUrl", "");
            } else {

                data.put("isExist", 1);
                data.put("name", file.getName());
                data.put("duration", getDuration(file.getAbsolutePath()));
                // createTime is the last-modified time in milliseconds.
                data.put("createTime", file.lastModified());
                data.put("thumbnailUrl", BASE_URL + "/thumbnail" + file.getAbsolutePath());
            }

            return createSuccessRespone(data.toString());

        } catch (Exception e) {
            return null;
        }


    }


    /**
     * Reads the duration in milliseconds from the media metadata. It gives 0 for an empty path, an
     * unreadable file or missing metadata, and releases the retriever in every case.
     */
    private long getDuration(String path) {

        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }
    }
}
