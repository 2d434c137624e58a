/*
 * Runs upload tasks one at a time from a shared FIFO queue, starting only the head and only when
 * no queued task reports itself as running. A finished task is removed, the next one is started,
 * and its record is pushed to the cloud endpoints, after a recorded upload URL is fetched when the
 * upload succeeded. A failed result leaves the task queued, renews the OSS token and then rescans
 * the queue. Results are handled on the UI thread, where pushMap gathers the records of one event
 * until enough arrive for the grouped push.
 */
package com.ym.weltero.zmx.module.uploader.oss;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.commons.DeviceModel;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.data.OssAuth;
import com.ym.weltero.zmx.module.uploader.data.model.StsRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Uploader extends UploaderFactory implements ResultCallback<UploadRequestTask, StsRecordInfo> {

    private static Uploader instance = new Uploader();
    private int count;
    /**
     * Records waiting for the rest of their event, keyed by uniqueId, the action time.
     */
    private Map<String, List<StsRecordInfo>> pushMap = new HashMap<>();

    private Uploader() {
    }

    public static Uploader get() {
        return instance;
    }

    @Override
    public void addTask(UploadRequestTask task) {
        // Ids come from count(), so the first task gets 1. Adding a task may start it if nothing
        // is running, and renews the token if the current one has expired.
        task.setTaskId(count());
        mQueue.add(task);
        iterator();    //遍历任务队列
        check();       //检查授权是否过期
    }

    @Override
    void iterator() {
        if (mQueue.isEmpty()) {
            return;
        }
        boolean runningTask = false;
        UploadRequestTask removeTask = null;
        // The scan stops at the first running task, so only tasks ahead of it are checked against
        // the retry limit, and of those only the last over-limit one is dropped per call.
        for (UploadRequestTask task : mQueue) {
            if (task.isExecuted()) {
                runningTask = true;
                break;
            }
            //重试次数达到最大次數
            if (task.getRetryCount() >= UploadRequestTask.MAX_RETRY_COUNT) {
                removeTask = task;
            }
        }
        if (removeTask != null) {
            LogHelper.getInstance().d("uploadTag", "Uploader: task reach max retry and removed from the queue");
            removeTask.cancel();
            mQueue.remove(removeTask);
        }
        // next() starts whatever is at the head, which after a removal may be a different task.
        if (!runningTask) {
            next();
        }
    }

    @Override
    void removeTask(UploadRequestTask task) {
        mQueue.remove(task);
    }

    @Override
    void executeTask(UploadRequestTask task) {
        task.execute(this);
    }

    @Override
    void next() {
        if (mQueue.isEmpty()) {
            return;
        }
        UploadRequestTask task = mQueue.getFirst();
        if (task != null) {
            executeTask(task);
        }
    }

    @Override
    void check() {
        // Only an existing, expired authorization is renewed here; with none, execute reports a
        // failure and onResult renews it.
        OssAuth ossAuth = OssRequest.get().getOssAuth();
        if (ossAuth != null) {
            long expireTime = ossAuth.expiresTime;
            if (System.currentTimeMillis() >= expireTime) {
                refreshOssAuth();
            }
        }
    }

    @Override
    public void onResult(int successfulCode, UploadRequestTask task, StsRecordInfo result) {
        LogHelper.getInstance().d("uploadTag", "uploader onResult: #taskId " + task.getTaskId() +
                " #executeTime: " + task.getExecuteTime() + "s #retryCount: " + (task.getRetryCount() - 1)
                + " #queueSize: " + mQueue.size()
                + " #successfulCode : " + successfulCode + " #fileName: " + result.fileName);

        // The task stays queued with its retry count kept; once the token is renewed,
        // refreshOssAuth rescans the queue, which runs it again or drops it after MAX_RETRY_COUNT
        // starts.
        if (successfulCode == CODE_FAILED) {
            task.cancel();
            refreshOssAuth();
            return;
        }
        // The task leaves the queue and the next one is started before any push, so the next
        // upload does not wait for the push.
        ThreadManager.post(ThreadManager.THREAD_UI, () -> {
            result.taskId = task.getTaskId();
            task.setExecuted(false);
            task.remove();
            removeTask(task);
            next();

            // An empty local path means nothing was uploaded, so the record is pushed without an
            // upload URL.
            if (successfulCode == CODE_EMPTY) {
                LogHelper.getInstance().d("uploadTag", "uploader code_empty fileType: " + result.accData.getFileType());
                pushToCloud(result);
            } else {
                OssRequest.get().executeRecordTask(result, uploadUrl -> {
                    result.uploadUrl = uploadUrl;
                    pushToCloud(result);
                });
            }
        });
    }

    /**
     * 上传完毕后推送到 推送平台
     *
     * @param result 上传结果
     */
    private void pushToCloud(StsRecordInfo result) {
        PushRequestTask.get().executePushToOps(result);

        int targetSize;
        // Event 3 is pushed alone; other events wait for two files, or three on the device model
        // checked here. For example, with a target of 2 the first record is stored under its
        // uniqueId, the second fills the list, both go out in one request and the entry is
        // removed.
        if (result.accData.getEventId() == 3) {
            targetSize = 1;
        } else {
            targetSize = DeviceModel.isP8000Plus() ? 3 : 2;
        }
        List<StsRecordInfo> stsRecordInfoList = pushMap.get(result.uniqueId);
        if (stsRecordInfoList == null) {
            stsRecordInfoList = new ArrayList<>();
        }
        stsRecordInfoList.add(result);
        if (stsRecordInfoList.size() == targetSize) {
            PushRequestTask.get().executePushToApi(stsRecordInfoList);
            stsRecordInfoList.clear();
            pushMap.remove(result.uniqueId);
        } else {
            pushMap.put(result.uniqueId, stsRecordInfoList);
        }
    }

    /**
     * Called both on expiry and after a failed upload. When the token returns, the wrapper is
     * recycled and the queue rescanned on the UI thread, so waiting tasks run with the new
     * authorization.
     */
    private void refreshOssAuth() {
        LogHelper.getInstance().i("uploadTag", "uploader check: expireTime up time to refresh oss");
        OssRequest.get().getToken(unused ->
                ThreadManager.post(ThreadManager.THREAD_UI, () -> {
                    OSSWrapper.getInstance().recycle();
                    iterator();
                }));
    }

    /**
     * Ids start at 1 and, once the counter reaches Integer.MAX_VALUE, restart at 0, so ids repeat
     * only after that many tasks.
     */
    private int count() {
        count++;
        if (count >= Integer.MAX_VALUE) {
            count = 0;
        }
        return count;
    }
}
