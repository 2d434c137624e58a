/*
 * Uploads one media file to the server in resumable parts on a worker thread and reports the
 * outcome to a listener, usually on the UI thread. start stores the AccData and listener, then
 * upload loads or builds an UploadStatInfo cached per uid. If that record has no fileId it gets
 * one from UploadRequest.makeFile, then sends the file part by part with multiPartUpload. After
 * each accepted part the next partId is saved, so a later start skips the bytes already sent. The
 * volatile isUploadIng flag is set before the worker starts and cleared as it exits, so a start
 * call made during a running upload does nothing.
 */
package com.ym.weltero.zmx.module.uploader.request;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.cache.LocalCache;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.interf.OnResponseListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;

public class MediaUpLoadManager {

    /**
     * Receives the final result; callbackOnMain reads it on the UI thread when the posted task
     * runs.
     */
    private OnResponseListener<AccData> onResponseListener;
    private AccData mAccData;
    private UploadRequest mUploadRequest;
    /**
     * Part size for every non-video type, 512 KiB; video types use BIGGER_PART_SIZE (1 MiB). The
     * same size sets both the read buffer and the resume offset, so the two stay aligned.
     */
    private static final int PART_SIZE = 512 * 1024;
    private static final int BIGGER_PART_SIZE = 1024 * 1024;
    /**
     * 接口重试次数
     */
    private int DEFAULT_RETRY_COUNT = 2;
    /**
     * Checked by start on the caller's thread and cleared by the worker, hence volatile.
     */
    private volatile boolean isUploadIng;
    private Context mContext;
    private
    @UploadFile.Type
    int mFileType = UploadFile.TYPE_PHOTO;
    /**
     * Passed to every part request; PauseRequestBody checks it before writing a part's bytes.
     */
    private UploadPauseCallBack mUploadPauseCallBack = new UploadPauseCallBack();

    public MediaUpLoadManager() {
    }

    /**
     * Synchronized so that two callers cannot both pass the isUploadIng check before upload sets
     * it. A null context falls back to the application instance.
     */
    public synchronized void start(Context context, AccData accData,
                                   OnResponseListener<AccData> onResponseListener) {
        // A running upload keeps its data, request and listener; this call is ignored.
        if (isUploadIng) return;
        this.onResponseListener = onResponseListener;
        if (null == context) context = GlobalApplication.getInstance();
        this.mContext = context;
        // Built with TYPE_PHOTO, so the x-origin header is "5"; the file's real type is sent as
        // fileType in makeFile's body.
        mUploadRequest = new UploadRequest(UploadFile.TYPE_PHOTO);
        mAccData = accData;
        upload(context);
    }

    /**
     * Posts to the UI thread; the listener field is read when the task runs, not when it is
     * posted.
     */
    private void callbackOnMain(final boolean success, final AccData accData) {
        ThreadManager.post(ThreadManager.THREAD_UI, () -> {
            if (onResponseListener != null) {
                onResponseListener.onSuccess(success, accData);
            }
        });
    }

    private boolean isVideo() {
        return mAccData.getFileType() == UploadFile.TYPE_VIDEO
                || mAccData.getFileType() == UploadFile.TYPE_VIDEO_BACK
                || mAccData.getFileType() == UploadFile.TYPE_VIDEO_FRONT;
    }

    /**
     * Returns without starting the worker if there is no data, no network or an upload already
     * running. In the no-network case the listener is called directly on the caller's thread
     * instead of being posted.
     */
    private void upload(Context context) {

        if (mAccData == null) {
            LogHelper.getInstance().d("uploadTag", "start upload(): isUploadIng： " + mAccData);
            return;
        }

        if (!DeviceInfoUtils.isNetworkAvailable(context)) {
            if (onResponseListener != null) {
                onResponseListener.onSuccess(false, mAccData);
            }
            LogHelper.getInstance().d("uploadTag", "start upload(): network state： " + DeviceInfoUtils.isNetworkAvailable(context));
            return;
        }

        if (isUploadIng) {
            LogHelper.getInstance().d("uploadTag", "start upload(): isUploadIng： " + isUploadIng);
            return;
        }

        // Stored before the worker starts; makeFile's fileType and deleteUploadFile both read it.
        mFileType = mAccData.getFileType();
        isUploadIng = true;

        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                isUploadIng = true;
                // Progress is keyed by uid, so starting again with the same uid resumes the saved
                // record.
                LocalCache<UploadStatInfo> localCache = new LocalCache<>(mAccData.getUid());
                UploadStatInfo uploadStatInfo = getUploadStatInfo(localCache);
                if (uploadStatInfo == null) {
                    callbackOnMain(false, mAccData);
                    return;
                }

                int retryCount = 0;
                try {
                    // 事件3：动作时间早于今年时改为当前时间
                    if (uploadStatInfo.getVehicleActionId() == 3) {
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        Date date = new Date(uploadStatInfo.getActionTime() * 1000L);
                        boolean needReplace = date.getYear() + 1900 < year;
                        if (needReplace) {
                            int actionTime = (int) (System.currentTimeMillis() / 1000);
                            uploadStatInfo.setActionTime(actionTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // makeFile
                if (TextUtils.isEmpty(uploadStatInfo.getFileId())) {
                    boolean fileCreated = false;
                    retryCount = 0;
                    do {
                        try {
                            UpLoadResponeInfo responeInfo = mUploadRequest.makeFile(uploadStatInfo, mFileType);
                            if (!responeInfo.isSuccess() || responeInfo.data == null || TextUtils.isEmpty(responeInfo.data.optString(UploadRequest.VALUE_FILE_ID))) {
                                retryCount++;
                            } else {
                                uploadStatInfo.setFileId(responeInfo.data.optString(UploadRequest.VALUE_FILE_ID));     //make文件成功，保存fileID
                                // Saved at once, so a later run reuses this id instead of calling
                                // makeFile again.
                                localCache.saveSync(uploadStatInfo);
                                fileCreated = true;
                                break;
                            }
                        } catch (Exception e) {
                            LogHelper.getInstance().i("uploadTag", "===makeFile ex: " + e);
                            e.printStackTrace();
                            retryCount++;
                        }
                    } while (retryCount < DEFAULT_RETRY_COUNT);
                    if (!fileCreated) {
                        loggerAuth();
                        LogHelper.getInstance().i("uploadTag", "=== makeFile : retry finish when makeFile failed current network state:" + DeviceInfoUtils.isNetworkAvailable(context));
                        onUploadError();
                        return;
                    }
                }


                // Closed on every way out of the block, returns and exceptions included.
                try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(uploadStatInfo.getFilePath()))) {
                    byte[] buffer = new byte[isVideo() ? BIGGER_PART_SIZE : PART_SIZE];
                    int len = 0;
                    // Treats partId as 1-based. A video at partId 3 skips 2 × 1,048,576 =
                    // 2,097,152 bytes; a photo at partId 3 skips 1,048,576 bytes.
                    in.skip((uploadStatInfo.getPartId() - 1) * (isVideo() ? BIGGER_PART_SIZE : PART_SIZE));
                    boolean uploadFinished = false;
                    partLoop:
                    while ((len = in.read(buffer)) > -1) {
                        // Copies exactly len bytes, so a shorter last part is sent and hashed
                        // without stale bytes from the previous read.
                        byte[] realPart = new byte[len];
                        System.arraycopy(buffer, 0, realPart, 0, len);
                        // Each part gets up to two attempts. Any code not handled below, such as
                        // network error, -1 or a hash or parameter error, uses one attempt.
                        retryCount = 0;
                        do {
                            UpLoadResponeInfo responeInfo = mUploadRequest.multiPartUpload(realPart, uploadStatInfo, mUploadPauseCallBack);
                            // A pause keeps the saved progress and returns without a callback, so
                            // the next start resumes at the current partId.
                            if (responeInfo.code == UpLoadResponeInfo.CODE_PAUSE) {
                                isUploadIng = false;
                                return;
                            }
                            if (responeInfo.code == UpLoadResponeInfo.CODE_SUCCESS) {
                                // partId advances only after the server accepts the part. A reply
                                // whose data holds a non-empty "path" marks the whole file as
                                // done.
                                uploadStatInfo.setPartId(uploadStatInfo.getPartId() + 1);
                                localCache.saveSync(uploadStatInfo);
                                if (responeInfo.data != null && !TextUtils.isEmpty(responeInfo.data.optString("path"))) {
                                    uploadFinished = true;
                                }
                                continue partLoop;
                            } else if (responeInfo.code == UpLoadResponeInfo.CODE_IS_EXIST) {
                                uploadStatInfo.setPartId(uploadStatInfo.getPartId() + 1);
                                localCache.saveSync(uploadStatInfo);
                                continue partLoop;
                            } else if (responeInfo.code == UpLoadResponeInfo.CODE_EXPIRED) {
                                localCache.remove();
                                isUploadIng = false;
                                return;
                            }
                            retryCount++;
                        } while (retryCount < DEFAULT_RETRY_COUNT);
                        // Both attempts failed. The saved partId is kept, so a later start retries
                        // from this part.
                        loggerAuth();
                        LogHelper.getInstance().i("uploadTag", "===multiPartUpload: retry finish multiPartUpload failed current network state: " + DeviceInfoUtils.isNetworkAvailable(context));
                        onUploadError();
                        return;
                    }

                    // On completion the progress record, the provider row (videos only) and the
                    // local file are removed before success is reported.
                    if (uploadFinished) {
                        localCache.remove();
                        deleteUploadFile(uploadStatInfo.getFileName());
                        File targetFile = new File(uploadStatInfo.getFilePath());
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        callbackOnMain(true, mAccData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.getInstance().i("uploadTag", "io catch ex: " + e);
                    localCache.remove();
                    onUploadError();
                }
                isUploadIng = false;
            }
        });
    }

    /**
     * Logs the last login time and only whether the token is empty, never its value.
     */
    private void loggerAuth(){
        long loginTime = SharePreferenceUtil.getInstance().getLong(SpKeyConst.KEY_LAST_LOGIN_TIME);
        String token = SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_REQUEST_TOKEN);
        LogHelper.getInstance().d("uploadTag", " loginTime: " + loginTime + " token: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
    }


    private void onUploadError() {
        isUploadIng = false;
        callbackOnMain(false, mAccData);
    }

    /**
     * Acts only on video types: it deletes the row whose file_name matches from the AccData upload
     * provider.
     */
    private void deleteUploadFile(String fileName) {
        if (mAccData != null && (mFileType == UploadFile.TYPE_VIDEO || mFileType == UploadFile.TYPE_VIDEO_FRONT || mFileType == UploadFile.TYPE_VIDEO_BACK)) {
            try {
                int result = mContext.getContentResolver().delete(AccData.UPLOAD_FILE_URI, "file_name=?", new String[]{fileName});
                if (result != -1) {
                    LogHelper.getInstance().d("uploadTag", "...deleteUploadFile " + fileName + " success...");
                } else {
                    LogHelper.getInstance().d("uploadTag", "...deleteUploadFile failed because db not exist this record...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached record, or builds and saves a new one from mAccData. It returns null, and
     * clears isUploadIng, when the path is empty or the file is missing.
     */
    @Nullable
    private UploadStatInfo getUploadStatInfo(LocalCache<UploadStatInfo> localCache) {
        UploadStatInfo uploadStatInfo = localCache.get();
        if (uploadStatInfo == null) {
            String filePath = mAccData.getFilePath();
            if (TextUtils.isEmpty(filePath)) {
                isUploadIng = false;
                return null;
            }
            File uploadFile = new File(filePath);
            if (!uploadFile.exists()) {
                isUploadIng = false;
                LogHelper.getInstance().d("uploadTag", "===== getUploadStatInfo(): file not exists " + mAccData.toString());
                return null;
            }
            uploadStatInfo = new UploadStatInfo();
            uploadStatInfo.setVehicleActionId(mAccData.getEventId());
            uploadStatInfo.setLatitude(mAccData.getLatitude());
            uploadStatInfo.setLongitude(mAccData.getLongitude());
            uploadStatInfo.setFilePath(filePath);
            uploadStatInfo.setFirstUploadTime(System.currentTimeMillis());
            uploadStatInfo.setSenderId(DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()));
            uploadStatInfo.setSize(uploadFile.length());

            uploadStatInfo.setSequence(mAccData.getSequence());
            uploadStatInfo.setActionTime(mAccData.getActionTime());
            uploadStatInfo.setSid(mAccData.getSid());
            uploadStatInfo.setAddress(mAccData.getAddress());

            // For example, "dir/clip.mp4" gives "clip.mp4"; a path with no slash is used whole.
            int index = filePath.lastIndexOf("/");
            uploadStatInfo.setFileName(index != -1 ? filePath.substring(index + 1, filePath.length()) : filePath);
            // If hashing fails, the error is printed and the record is saved without a hash.
            try {
                uploadStatInfo.setHash(QETag.getInstance().calcETag(uploadFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Saved before any request, so the first run and later resumes share the same record.
            localCache.saveSync(uploadStatInfo);
        }
        return uploadStatInfo;
    }
}
