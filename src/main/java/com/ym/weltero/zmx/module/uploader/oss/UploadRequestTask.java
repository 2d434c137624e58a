/*
 * Represents one file upload: it derives the storage object key from the current OSS
 * authorization, starts a simple or multipart upload through OSSWrapper and reports back through a
 * ResultCallback. It tracks how many uploads were started and whether one is running, which the
 * queue in Uploader reads to decide what to run or drop. getObjectKey must run before getResult
 * for the record to carry the salted file name.
 */
package com.ym.weltero.zmx.module.uploader.oss;

import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.http.data.OssAuth;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.data.model.StsRecordInfo;
import com.ym.weltero.zmx.module.uploader.request.UploadFile;

public class UploadRequestTask {

    //最大重试次数
    public final static int MAX_RETRY_COUNT = 2;

    //重试次数
    private int retryCount;

    //执行中
    private boolean isExecuted;

    //ID
    private int taskId;

    //执行时间
    private long executeTime;

    //任务数据
    private AccData accData;

    //上传对象
    private String fileName;

    //上传开始时间
    private long executeStartTime;

    public UploadRequestTask(AccData accData) {
        this.accData = accData;
    }

    /**
     * 文件的唯一标识，服务器
     * 规则：文件路径
     *
     * @return uriId
     */
    public String getObjectKey() {
        // Also stores the salted name in fileName, which getResult copies. For example, salt "s1",
        // file "a.mp4" and directory "dir/" give fileName "s1-a.mp4" and key "dir/s1-a.mp4". With
        // no authorization the key is empty and fileName keeps its earlier value.
        if (OssRequest.get().getOssAuth() != null) {
            fileName = OssRequest.get().getOssAuth().fileNameSalt
                    + "-" + accData.getFileName();
            return OssRequest.get().getOssAuth().fileDir + fileName;
        }
        return "";
    }

    /**
     * 上传文件本地路径，手机
     *
     * @return 文件路径
     */
    public String getLocalFile() {
        return accData.getFilePath();
    }

    /**
     * Builds the record handed to the callback. Bucket and directory are read from the
     * authorization at this moment, and uniqueId is the action time as a string, which Uploader
     * uses to group the records of one event.
     */
    StsRecordInfo getResult() {
        StsRecordInfo result = new StsRecordInfo();
        result.accData = accData;
        OssAuth ossAuth = OssRequest.get().getOssAuth();
        if (ossAuth != null) {
            result.bucketName = ossAuth.bucketName;
            result.fileDir = ossAuth.fileDir;
        }
        result.fileName = fileName;
        result.fileType = accData.getFileType();
        result.uniqueId = "" + accData.getActionTime();
        return result;
    }

    void execute(ResultCallback<UploadRequestTask, StsRecordInfo> callback) {
        LogHelper.getInstance().i("uploadTag", "uploadRequestTask execute... #taskId: "
                + taskId + " #retryCount: " + retryCount + " #objectKey:" + getObjectKey());
        // Without storage authorization nothing is uploaded: the failure makes the uploader fetch
        // it and run this task again, without counting a retry.
        if (TextUtils.isEmpty(getObjectKey())) {
            callback.onResult(ResultCallback.CODE_FAILED, this, getResult());
            return;
        }
        // A task without a local file is reported as empty rather than failed, so Uploader drops
        // it and still pushes its record.
        if (TextUtils.isEmpty(getLocalFile())) {
            callback.onResult(ResultCallback.CODE_EMPTY, this, getResult());
            return;
        }

        // The retry count only grows once an upload really starts, so a missing key or local path
        // never uses up a retry; the start time feeds the timeout in isExecuted.
        retryCount++;
        executeStartTime = System.currentTimeMillis();
        setExecuted(true);
        if (accData.getFileType() == UploadFile.TYPE_PHOTO) {
            OSSWrapper.getInstance().asyncPutSimple(this, callback);
        } else {
            // 上传图片使用简单上传，其他多块上传
            OSSWrapper.getInstance().asyncMultipartUpload(this, callback);
        }
    }

    /**
     * Clears the running flag first so the queue no longer treats this task as active, then asks
     * OSSWrapper to stop its transfer.
     */
    void cancel() {
        setExecuted(false);
        OSSWrapper.getInstance().cancel(this);
    }

    void remove() {
        OSSWrapper.getInstance().removeTask(this);
    }

    public void setExecuted(boolean executed) {
        isExecuted = executed;
    }

    public boolean isExecuted() {
        //超过6分钟的执行时间视为超時
        if (isExecuted && System.currentTimeMillis() - executeStartTime >= 6 * 60 * 1000L) {
            LogHelper.getInstance().d("uploadTag", "uploadRequestTask time out : #isExecuted=true #taskId: " + taskId);
            return false;
        }
        return isExecuted;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }
}
