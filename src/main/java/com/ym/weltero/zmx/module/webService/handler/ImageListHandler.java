/*
 * Lists the pictures in a fixed set of folders as JSON for /imageList. Three folders on sdcard0
 * are always scanned, and two on sdcard1 only when the SD card is mounted. Each match becomes an
 * ImageInfo whose url points at FileHandler. The list is sorted newest first, then Gson turns it
 * into the data string.
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.util.StorageUtils;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ImageListHandler extends AbstractWebHandler {

    Gson mGson = new GsonBuilder()
            .disableHtmlEscaping()
            .create();

    public ImageListHandler(Context mContext) {
        super(mContext);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        return uri.startsWith("/imageList");
    }

    private FilenameFilter allImageFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // The suffix match is case-sensitive, so "a.JPG" is skipped.
            return name.endsWith("jpeg") || name.endsWith("png") || name.endsWith("jpg");
        }
    };

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {

        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        scanPictureDirectory(imageInfos, "/storage/sdcard0/Pictures");
        scanPictureDirectory(imageInfos, "/storage/sdcard0/ime/alarm/pictrue");
        scanPictureDirectory(imageInfos, "/storage/sdcard0/ImeSmart/Picture");
        if (StorageUtils.isSDMounted(mContext)) {
            scanPictureDirectory(imageInfos, "/storage/sdcard1/ImeSmart/ImeSmartImgMain");
            scanPictureDirectory(imageInfos, "/storage/sdcard1/ImeSmart/ImeSmartImgSub");
        }
        if (imageInfos.isEmpty()) {
            // An empty result still gets a success reply, with the data string "[]".
            return createSuccessRespone("[]");
        } else {
            // The sort key is last-modified time; the timing around the sort only feeds the debug
            // log.
            long sortStartTime = System.currentTimeMillis();
            // newest first
            Collections.sort(imageInfos, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo o1, ImageInfo o2) {
                    return Long.compare(o2.createTime, o1.createTime);
                }
            });

            LogHelper.getInstance().d("server", "img sort cost:" + String.valueOf(System.currentTimeMillis() - sortStartTime));


            long serStartTime = System.currentTimeMillis();
            String result = mGson.toJson(imageInfos);
            LogHelper.getInstance().d("server", "img Serializable cost:" + String.valueOf(System.currentTimeMillis() - serStartTime));
            return createSuccessRespone(result);
        }


    }


    private void scanPictureDirectory(ArrayList<ImageInfo> imageInfos, String dir) {
        File pictureDic = new File(dir);
        // A path that is missing or is not a directory is skipped, so an absent folder adds
        // nothing.
        if (pictureDic.exists() && pictureDic.isDirectory()) {
            for (File picutre : pictureDic.listFiles(allImageFilenameFilter)) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.createTime = picutre.lastModified();
                imageInfo.length = picutre.length();
                imageInfo.name = picutre.getName();
                // An absolute path under /storage appended to BASE_URL lands on FileHandler, which
                // serves the bytes.
                imageInfo.url = BASE_URL + picutre.getAbsolutePath();
                imageInfos.add(imageInfo);
            }
        }

    }


    /**
     * Gson writes the public fields under their own names, so createTime, url, name and length are
     * the JSON keys clients read.
     */
    public static class ImageInfo {
        /**
         * 文件创建时间 (根据文件更新时间)
         */
        public long createTime;

        /**
         * 文件地址
         */
        public String url;

        /**
         * 文件名称
         */
        public String name;

        /**
         * 文件长度
         */
        public long length;

    }


}
