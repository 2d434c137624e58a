/*
 * Serves the /videoList request by scanning two fixed SD-card folders for .mp4 recordings, turning
 * each match into a VideoFileInfo, and returning the list as a JSON array. The requestType
 * parameter picks one filename filter, which is applied to both folders. Results from both folders
 * are merged, sorted newest first, may lose their first entry, and are then serialized with the
 * shared Gson instance. An unmounted card or no matching files yields the literal "[]".
 */
package com.ym.weltero.zmx.module.webService.handler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.DeviceModel;
import com.ym.weltero.zmx.commons.util.StorageUtils;
import com.ym.weltero.zmx.module.webService.NanoHTTPD;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Handler for get the video list request.
 */

public class VideoListHandler extends AbstractWebHandler {
    Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Used for every requestType except "2". It accepts any name ending in .mp4, and the match is
     * case-sensitive, so ".MP4" names are skipped.
     */
    private FilenameFilter allVideoFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(".mp4")) {
                return true;
            }
            return false;
        }
    };
    /**
     * Used when requestType is "2". A name must both start with "SOS_" and end with .mp4, so
     * "SOS_M1.mp4" passes but "MOV_M1.mp4" does not.
     */
    private FilenameFilter lockVideoFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            if (name.endsWith(".mp4") && name.startsWith("SOS_")) {
                return true;
            }
            return false;
        }
    };

    /**
     * Each instance becomes one JSON array element, with Gson writing these public fields under
     * the same names. duration is never set in this handler, so it serializes as 0.
     */
    public static class VideoFileInfo {
        public long createTime;
        public String name;
        public long length;
        public String url;
        public int type;
        public long duration;
        public String thumbnailUrl;
    }

    public VideoListHandler(Context context) {
        super(context);
    }

    @Override
    public boolean isIntercept(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        // This is a prefix match, so "/videoList" and any longer path starting with it, such as
        // "/videoListAll", are routed here.
        return uri.startsWith("/videoList");
    }

    @Override
    public NanoHTTPD.Response handler(String uri, NanoHTTPD.Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
        String requestType = parms.get("requestType");
        // Checked before any folder is read, so without a mounted card the client gets an empty
        // array rather than an error.
        if (!StorageUtils.isSDMounted(mContext)) {
            return createSuccessRespone("[]");
        }
        FilenameFilter filenameFilter = allVideoFilenameFilter;
        // A missing requestType, or any value other than "2", keeps the all-video filter.
        if ("2".equals(requestType)) {
            filenameFilter = lockVideoFilenameFilter;
        }

        long startTime = System.currentTimeMillis();
        ArrayList<VideoFileInfo> allFile = new ArrayList<VideoFileInfo>();
        File sd1MainVideoPath = new File("/storage/sdcard1/ImeSmart/ImeSmartVideoMain");
        if (sd1MainVideoPath.isDirectory()) {
            File[] mainVideoList = sd1MainVideoPath.listFiles(filenameFilter);
            for (File file : mainVideoList) {
                VideoFileInfo videoInfo = new VideoFileInfo();
                videoInfo.createTime = file.lastModified();
                videoInfo.name = file.getName();
                videoInfo.length = file.length();
                // The URL is the server's base URL followed by the file's absolute path, so the
                // served path mirrors the on-disk path.
                videoInfo.url = BASE_URL + file.getAbsolutePath();
                videoInfo.type = getTypeByFilename(file.getName());
                // Thumbnails use the same path under a /thumbnail prefix, so
                // /storage/sdcard1/ImeSmart/ImeSmartVideoMain/x.mp4 becomes BASE_URL +
                // "/thumbnail/storage/sdcard1/ImeSmart/ImeSmartVideoMain/x.mp4".
                videoInfo.thumbnailUrl = BASE_URL + "/thumbnail" + file.getAbsolutePath();
                allFile.add(videoInfo);
            }
        }
        LogHelper.getInstance().d("server", "listAllMainVideo cost:" + String.valueOf(System.currentTimeMillis() - startTime));

        // The sub folder is filtered and mapped exactly like the main one. Its entries are
        // appended after the main ones and are interleaved with them only by the sort below.
        File sd1SubVideoPath = new File("/storage/sdcard1/ImeSmart/ImeSmartVideoSub");
        if (sd1SubVideoPath.isDirectory()) {
            File[] subVideoList = sd1SubVideoPath.listFiles(filenameFilter);
            for (File file : subVideoList) {
                VideoFileInfo videoInfo = new VideoFileInfo();
                videoInfo.createTime = file.lastModified();
                videoInfo.name = file.getName();
                videoInfo.length = file.length();
                videoInfo.url = BASE_URL + file.getAbsolutePath();
                videoInfo.type = getTypeByFilename(file.getName());
                videoInfo.thumbnailUrl = BASE_URL + "/thumbnail" + file.getAbsolutePath();
                allFile.add(videoInfo);
            }
        }

        // This check also guarantees that removeFirtVideoIfNeed sees at least one element, since
        // it reads index 0 before checking the size.
        if (allFile.isEmpty()) {
            return createSuccessRespone("[]");
        }

        long sortStartTime = System.currentTimeMillis();
        // Collections.sort is stable, so files with equal lastModified times keep their
        // main-folder-before-sub-folder order.
        Collections.sort(allFile, new Comparator<VideoFileInfo>() {
            @Override
            public int compare(VideoFileInfo first, VideoFileInfo second) {
                // newest first
                return Long.compare(second.createTime, first.createTime);
            }
        });
        if ("P8000".equalsIgnoreCase("P8000PLUS")) {
            for (int i = 0; i < 2; i++) {
                removeFirtVideoIfNeed(allFile);
            }
        } else {
            removeFirtVideoIfNeed(allFile);
        }
        LogHelper.getInstance().d("server", "sort cost:" + String.valueOf(System.currentTimeMillis() - sortStartTime));

        long serStartTime = System.currentTimeMillis();
        String result = mGson.toJson(allFile);
        LogHelper.getInstance().d("server", "Serializable cost:" + String.valueOf(System.currentTimeMillis() - serStartTime));
        return createSuccessRespone(result);
    }

    /**
     * Drops the head of the sorted list, which is the newest file, when its name starts with "MOV"
     * and it is not the only entry; a lone file is always kept. For example, [MOV_M2.mp4,
     * SOS_M1.mp4] becomes [SOS_M1.mp4], while [SOS_M2.mp4, MOV_M1.mp4] is unchanged. The list must
     * be non-empty, or get(0) throws.
     */
    private void removeFirtVideoIfNeed(ArrayList<VideoFileInfo> allFile) {
        VideoFileInfo firstVideo = allFile.get(0);
        //移除最新端第一个MOV文件。
        if (allFile.size() > 1) {
            if (TextUtils.isEmpty(firstVideo.name)) {
                return;
            }
            if (firstVideo.name.startsWith("MOV")) {
                LogHelper.getInstance().d("server", "remove first:" + firstVideo.name);
                allFile.remove(firstVideo);
            }
        }
    }

    /**
     * Maps a filename prefix to a numeric type, defaulting to 5 for empty or unmatched names. The
     * "SOS" branch is tested before "SOS_M" and "SOS_S", so on devices where
     * DeviceModel.isP8000Plus() is false every SOS name gets 6. Only on that model do "SOS_M" and
     * "SOS_S" names reach 3 and 4, and other SOS names fall back to 5.
     */
    private int getTypeByFilename(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return 5;
        }
        int type = 5;
        if (fileName.startsWith("MOV_M")) {
            type = 1;
        } else if (fileName.startsWith("MOV_S")) {
            type = 2;
        } else if (fileName.startsWith("SOS") && !DeviceModel.isP8000Plus()) {
            type = 6;
        } else if (fileName.startsWith("SOS_M")) {
            type = 3;
        } else if (fileName.startsWith("SOS_S")) {
            type = 4;
        }
        return type;
    }
}
