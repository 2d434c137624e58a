/*
 * Deletes an image file on request, but only after asking ImageListHandler for its current listing
 * and finding the image there. The check calls that handler in-process, parses its JSON reply and
 * compares urls exactly.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /deleteImg?imgUrl=: deletes one image that /imageList lists. imgUrl is the listed url or the
 * on-disk path.
 */
public class DeleteImgHandler extends AbstractWebHandler {

    private final ImageListHandler mImageListHandler;

    public DeleteImgHandler(Context mContext) {
        super(mContext);
        mImageListHandler = new ImageListHandler(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        // This is a prefix match, so any uri beginning with /deleteImg is taken, whatever follows
        // it.
        return uri.startsWith("/deleteImg");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        String filePath = parms.get("imgUrl");
        if (TextUtils.isEmpty(filePath)) {
            return createNotFoundRespone();
        }
        // This strips every occurrence of BASE_URL, so both forms reduce to a path:
        // "BASE_URL/sdcard/a.jpg" and "/sdcard/a.jpg" both become "/sdcard/a.jpg".
        filePath = filePath.replace(BASE_URL, "");
        try {
            // BASE_URL is put back so the check compares against the listed url form. In the
            // example above, it looks for "BASE_URL/sdcard/a.jpg".
            if (!isListed(BASE_URL + filePath)) {
                return createNotFoundRespone();
            }
        } catch (Exception e) {
            // Any failure while building or parsing the listing becomes a system-error reply, and
            // no file is deleted.
            return createSystemErrorRespone("Error:" + e.getMessage());
        }
        File file = new File(filePath);
        // delete returns false rather than throwing when the file is missing or cannot be removed;
        // that case gets code 100001.
        if (!file.delete()) {
            return createCustomWrapperRespone("100001", "删除失败", "");
        }
        LogHelper.getInstance().d("server", "delete img:" + file.getAbsolutePath());
        return createSuccessRespone("");
    }

    /**
     * Builds the same response a GET /imageList would return, then searches its url entries for an
     * exact string match.
     */
    private boolean isListed(String url) throws Exception {
        Map<String, String> none = Collections.emptyMap();
        NanoHTTPD.Response list = mImageListHandler.handler("/imageList", NanoHTTPD.Method.GET, none, none, none);
        // The "\\A" delimiter makes the whole stream a single token; an empty body makes next()
        // throw, and the caller reports that as an error.
        String body = new Scanner(list.getData(), "UTF-8").useDelimiter("\\A").next();
        // The text of the "data" field is parsed again as a JSON array of objects, each of which
        // must have a "url" key, or getString throws.
        JSONArray images = new JSONArray(new JSONObject(body).getString("data"));
        for (int i = 0; i < images.length(); i++) {
            if (url.equals(images.getJSONObject(i).getString("url"))) {
                return true;
            }
        }
        return false;
    }
}
