/*
 * Turns finished upload records into JSON request bodies with Gson and sends them through the
 * ApiPush REST interface, logging whether each call succeeded. executePushToOps sends one body per
 * record, while executePushToApi folds a group of records for the same event into a single body.
 * Both calls are enqueued asynchronously and return nothing to the caller; their outcome only
 * reaches the log. One lazily created instance is shared through get().
 */
package com.ym.weltero.zmx.module.uploader.oss;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.api.ApiPush;
import com.ym.weltero.zmx.commons.http.callback.CallbackHandler;
import com.ym.weltero.zmx.commons.http.data.PushRequest;
import com.ym.weltero.zmx.commons.http.data.OpsPushRequest;
import com.ym.weltero.zmx.commons.http.httprespone.BaseResponse;
import com.ym.weltero.zmx.commons.http.params.InterfaceParameters;
import com.ym.weltero.zmx.module.uploader.data.model.StsRecordInfo;
import com.ym.weltero.zmx.module.uploader.request.UploadFile;

import java.util.ArrayList;
import java.util.List;

class PushRequestTask {

    private static PushRequestTask sInstance;

    private PushRequestTask() {
    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static PushRequestTask get() {
        if (sInstance == null) {
            synchronized (PushRequestTask.class) {
                if (sInstance == null) {
                    sInstance = new PushRequestTask();
                }
            }
        }

        return sInstance;
    }

    /**
     * The body is built from a copy of the list before this method returns, so the caller may
     * clear its own list right afterwards, as Uploader.pushToCloud does.
     */
    public void executePushToApi(List<StsRecordInfo> stsRecordInfoList) {
        RestApi.getInstance().create(ApiPush.class)
                .pushToApi(getAPIPushContent(new ArrayList<>(stsRecordInfoList)), InterfaceParameters.TRANS_PARAM_V)
                .enqueue(new CallbackHandler<BaseResponse>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResponse baseResponse) {
                        LogHelper.getInstance().d("uploadTag", "executePushToApi success");
                    }

                    @Override
                    protected void onFailure(String errCode, String msg) {
                        LogHelper.getInstance().w("uploadTag", "executePushToApi failure #errCode: " + errCode + " #msg: " + msg);
                    }
                });
    }

    public void executePushToOps(StsRecordInfo stsRecordInfo) {
        RestApi.getInstance().create(ApiPush.class)
                .pushToOps(getOPSPushContent(stsRecordInfo), InterfaceParameters.TRANS_PARAM_V)
                .enqueue(new CallbackHandler<BaseResponse>() {
                    @Override
                    protected void onSuccess(@NonNull BaseResponse baseResponse) {
                        LogHelper.getInstance().d("uploadTag", "push to ops success");
                    }

                    @Override
                    protected void onFailure(String errCode, String msg) {
                        LogHelper.getInstance().w("uploadTag", "push to ops failure #errCode: " + errCode + " #msg: " + msg);
                    }
                });
    }


    /**
     * Merges a group of records into one request. The shared event fields come from the first
     * record only, and each record then fills the name and URL slot for its file type, so when two
     * records have the same type the later one's values remain. Photos put the same uploaded URL
     * in both the thumbnail and HD fields, unknown types add nothing, and an empty list copies
     * nothing into the request.
     */
    private String getAPIPushContent(List<StsRecordInfo> list) {
        PushRequest request = new PushRequest();
        for (int i = 0; i < list.size(); i++) {
            StsRecordInfo stsRecordInfo = list.get(i);
            if (i == 0) {
                // Numbers become strings by concatenation, so an action time of 1500 is sent as
                // "1500".
                request.actionTime = "" + stsRecordInfo.accData.getActionTime();
                request.address = stsRecordInfo.accData.getAddress();
                request.actionType = "" + stsRecordInfo.accData.getEventId();
            }
            switch (stsRecordInfo.accData.getFileType()) {
                case UploadFile.TYPE_VIDEO_BACK:
                    request.backViewName = stsRecordInfo.fileName;
                    request.backViewPath = stsRecordInfo.uploadUrl;
                    break;
                case UploadFile.TYPE_VIDEO_FRONT:
                    request.frontViewName = stsRecordInfo.fileName;
                    request.frontViewPath = stsRecordInfo.uploadUrl;
                    break;
                case UploadFile.TYPE_VIDEO:
                    request.videoName = stsRecordInfo.fileName;
                    request.videoUrl = stsRecordInfo.uploadUrl;
                    break;
                case UploadFile.TYPE_PHOTO:
                    request.thumbnailUrl = stsRecordInfo.uploadUrl;
                    request.hdUrl = stsRecordInfo.uploadUrl;
                    break;
                default:
                    break;
            }
        }
        return new Gson().toJson(request);
    }

    /**
     * Builds the body for one record, including its file type and coordinates, which the grouped
     * body does not carry. Unlike that body, a video's URL goes in videoPath rather than videoUrl,
     * and a photo also carries its file name.
     */
    private String getOPSPushContent(StsRecordInfo stsRecordInfo) {
        OpsPushRequest request = new OpsPushRequest();
        request.fileType = "" + stsRecordInfo.accData.getFileType();
        request.actionType = "" + stsRecordInfo.accData.getEventId();
        request.actionTime = "" + stsRecordInfo.accData.getActionTime();
        request.address = stsRecordInfo.accData.getAddress();
        request.actionLatitude = stsRecordInfo.accData.getLatitude();
        request.actionLongitude = stsRecordInfo.accData.getLongitude();

        switch (stsRecordInfo.accData.getFileType()) {
            case UploadFile.TYPE_VIDEO_BACK:
                request.backViewName = stsRecordInfo.fileName;
                request.backViewPath = stsRecordInfo.uploadUrl;
                break;
            case UploadFile.TYPE_VIDEO_FRONT:
                request.frontViewName = stsRecordInfo.fileName;
                request.frontViewPath = stsRecordInfo.uploadUrl;
                break;
            case UploadFile.TYPE_VIDEO:
                request.videoName = stsRecordInfo.fileName;
                request.videoPath = stsRecordInfo.uploadUrl;
                break;
            case UploadFile.TYPE_PHOTO:
                request.imageName = stsRecordInfo.fileName;
                request.thumbnailUrl = stsRecordInfo.uploadUrl;
                request.hdUrl = stsRecordInfo.uploadUrl;
                break;
            default:
                break;
        }
        return new Gson().toJson(request);
    }
}
