/*
 * Uploads local files to OSS through a lazily built singleton client, using either a multipart or
 * a single put request, and reports each outcome through a ResultCallback with a success, failure
 * or empty code. The client is built once from the credentials that OSSConfig returns at
 * construction. If no endpoint is available then, the client stays null and uploads report failure
 * until recycle drops the instance and getInstance builds a new one. Running SDK tasks are kept in
 * tasks, keyed by the task's toString, so cancel can find and stop them; a successful upload
 * removes its entry, while a failed one leaves it.
 */
package com.ym.weltero.zmx.module.uploader.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.BuildConfig;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.module.uploader.data.model.StsRecordInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Aliyun oss 文件上传
 */
class OSSWrapper {
    private static final String TAG = "OSSWrapper";
    /**
     * 512 KiB per part, so a 2 MiB file, for example, is sent as 4 parts of 524288 bytes each.
     */
    private static final long MULTI_PART_SIZE = 512 * 1024L ; //multipart upload part size
    private static OSSWrapper WRAPPER; //instance
    private OSSClient mClient; //OSSClient is thread safe
    //Task map
    public Map<String, OSSAsyncTask> tasks = new ConcurrentHashMap<>();

    /**
     * The client is built here, so the credentials present at this moment are the ones this
     * instance uses for its whole life.
     */
    private OSSWrapper() {
        mClient = initOSS(GlobalApplication.getInstance());
    }

    /**
     * Double-checked lazy creation; the first caller pays for initOSS.
     */
    public static OSSWrapper getInstance() {
        if (WRAPPER == null) {
            synchronized (OSSWrapper.class) {
                if (WRAPPER == null) {
                    WRAPPER = new OSSWrapper();
                }
            }
        }
        return WRAPPER;
    }

    /**
     * Only clears the shared reference, so the next getInstance builds a new wrapper and client.
     * Anyone still holding the old instance keeps its client and its task map.
     */
    public void recycle() {
        WRAPPER = null;
    }

    public OSSClient getClient() {
        return mClient;
    }

    /**
     * Returns null when OSSConfig yields no endpoint, which happens while OssRequest has no
     * OssAuth loaded; both upload methods check getClient for null before doing any work.
     */
    private OSSClient initOSS(Context context) {
        String endpoint = OSSConfig.getOssEndpoint();
        if (endpoint == null || endpoint.length() == 0) {
            //Not authorized
            return null;
        }
        LogHelper.getInstance().d("authTag", "initOss starting..." + endpoint);
        // The access key, secret and security token are read once here and handed to the provider
        // as fixed values.
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(OSSConfig.getOssAccessKeyId(),
                OSSConfig.getOssSecretKeyId(),
                OSSConfig.getOssSecurityToken());
        //Sets the maximum number of concurrent requests 5
        ClientConfiguration conf = new ClientConfiguration();
        // 60-second connect and socket timeouts; the SDK retries a failed request up to 3 times
        // before onFailure is reached.
        conf.setConnectionTimeout(60 * 1000);
        conf.setSocketTimeout(60 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(3);

        OSSClient oss = new OSSClient(context, endpoint, credentialProvider, conf);

        // SDK logging is enabled only in debug builds.
        if (BuildConfig.DEBUG) {
            OSSLog.enableLog();
        }
        return oss;
    }

    /**
     * 分片上传
     */
    public void asyncMultipartUpload(UploadRequestTask task, ResultCallback<UploadRequestTask, StsRecordInfo> callback) {
        OSSLog.logDebug(TAG, "asyncMultipartUpload upload start...");
        // A null client means no credentials were available when the singleton was built, so the
        // task is reported as failed without looking at the file.
        if (getClient() == null) {
            LogHelper.getInstance().d("uploadTag", "ossClient init failed endpoint is empty");
            if (callback != null) {
                callback.onResult(ResultCallback.CODE_FAILED, task, task.getResult());
            }
            return;
        }

        // A missing local file is reported with CODE_EMPTY, which is distinct from CODE_FAILED.
        File file = new File(task.getLocalFile());
        if (!file.exists()) {
            LogHelper.getInstance().d("uploadTag", "oss asyncMultipartUpload file not exist");
            if (callback != null) {
                callback.onResult(ResultCallback.CODE_EMPTY, task, task.getResult());
            }
            return;
        }

        // Create MultipartUploadRequest
        MultipartUploadRequest request = new MultipartUploadRequest<>(OSSConfig.getOssBucketName(), task.getObjectKey(), task.getLocalFile());
        //Set the CRC checksum (optional, default false)
        request.setCRC64(OSSRequest.CRC64Config.YES);
        request.setPartSize(MULTI_PART_SIZE);// 设置分片大小单位：B

        // The elapsed time is stored on the task in whole seconds; for example, 7400 ms becomes 7
        // through integer division.
        final long startTime = System.currentTimeMillis();
        //asynchronous upload
        OSSAsyncTask<CompleteMultipartUploadResult> multiOSSAsyncTask = getClient().asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                task.setExecuteTime((System.currentTimeMillis() - startTime) / 1000);
                if (callback != null) {
                    callback.onResult(ResultCallback.CODE_SUCCESS, task, task.getResult());
                }
                OSSLog.logDebug(TAG, "asyncMultipartUpload success : " + result.getBucketName());
                // The entry is removed only after the callback has run, so cancel can still find
                // the task while the callback executes.
                removeTask(task);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // Request exception
                if (clientException != null) {
                    // Local exception, such as network exception
                    clientException.printStackTrace();
                    LogHelper.getInstance().d("uploadTag", "multipart clientException=" + clientException.getMessage());
                }
                if (serviceException != null) {
                    // Service exception
                    LogHelper.getInstance().d("uploadTag", "multipart serviceException=#ErrorCode:" + serviceException.getErrorCode() + "#RequestId:" +
                            serviceException.getRequestId() + "#HostId:" + serviceException.getHostId());
                }
                // After a failure the entry stays in tasks; only a success, cancel or removeTask
                // clears it.
                if (callback != null) {
                    callback.onResult(ResultCallback.CODE_FAILED, task, task.getResult());
                }
            }
        });
        // The key is task.toString(), so two tasks with the same string form share one slot, and
        // the later one replaces the earlier.
        tasks.put(task.toString(), multiOSSAsyncTask);
    }

    /**
     * 简单上传
     */
    public void asyncPutSimple(UploadRequestTask task, ResultCallback<UploadRequestTask, StsRecordInfo> callback) {
        OSSLog.logDebug(TAG, "asyncPutSimple upload start");

        // Unlike the multipart path, the file is checked before the client, so a missing file
        // reports CODE_EMPTY even when no client exists.
        File file = new File(task.getLocalFile());
        if (!file.exists()) {
            LogHelper.getInstance().d("uploadTag", "oss asyncPutSimple file not exist");
            if (callback != null) {
                callback.onResult(ResultCallback.CODE_EMPTY, task, task.getResult());
            }
            return;
        }

        if (getClient() == null) {
            LogHelper.getInstance().d("uploadTag", "ossClient init failed endpoint is empty");
            if (callback != null) {
                callback.onResult(ResultCallback.CODE_FAILED, task, task.getResult());
            }
            return;
        }

        // The whole file is sent in one request, with the same bucket, object key and CRC64 check
        // as the multipart path but no part size.
        PutObjectRequest put = new PutObjectRequest(OSSConfig.getOssBucketName(), task.getObjectKey(), task.getLocalFile());
        //Set the CRC checksum (optional, default false)
        put.setCRC64(OSSRequest.CRC64Config.YES);

        final long startTime = System.currentTimeMillis();
        OSSAsyncTask<PutObjectResult> putOSSAsyncTask = getClient().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                task.setExecuteTime((System.currentTimeMillis() - startTime) / 1000);
                if (callback != null) {
                    callback.onResult(ResultCallback.CODE_SUCCESS, task, task.getResult());
                }
                OSSLog.logDebug(TAG, "asyncPutSimple success #ETag: " + result.getETag() + "#RequestId : " + result.getRequestId());
                removeTask(task);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // Request exception
                    clientException.printStackTrace(); // Local exception, such as network exception
                    LogHelper.getInstance().d("uploadTag", "simple clientException=" + clientException.getMessage());
                }
                if (serviceException != null) {
                    // Service exception
                    LogHelper.getInstance().d("uploadTag", "simple serviceException=#ErrorCode:" + serviceException.getErrorCode() + "#RequestId:" +
                            serviceException.getRequestId() + "#HostId:" + serviceException.getHostId());
                }
                // As in the multipart path, the task entry is left in tasks after a failure.
                if (callback != null) {
                    callback.onResult(ResultCallback.CODE_FAILED, task, task.getResult());
                }
            }
        });
        //Add task map
        tasks.put(task.toString(), putOSSAsyncTask);
    }

    //Task complete ,remove this task from task map
    public void removeTask(UploadRequestTask task) {
        // Uses the same toString key under which the upload methods stored the task.
        tasks.remove(task.toString());
    }

    //User action, cancel task ,remove this task from task map
    public void cancel(UploadRequestTask task) {
        // Only tasks still present in the map are acted on, and finished or unknown tasks are
        // ignored. The SDK task is cancelled first, and then its entry is removed.
        if (!tasks.isEmpty() && tasks.containsKey(task.toString())) {
            OSSAsyncTask ossAsyncTask = tasks.get(task.toString());
            if (ossAsyncTask != null) {
                ossAsyncTask.cancel();
            }
            //clear task from task map
            removeTask(task);
        }
    }
}
