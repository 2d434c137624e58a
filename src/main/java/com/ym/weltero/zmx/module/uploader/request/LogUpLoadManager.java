/*
 * Zips the app's log folder together with selected shared-preference files and uploads the zip in
 * resumable parts. start registers a connectivity receiver and calls upload, which does its work
 * on a background thread. That thread loads or builds a LogUploadStatInfo through LocalCache,
 * registers a file id via UploadRequest, then sends fixed-size parts, saving progress after each
 * one so a later run picks up where it stopped. The receiver sets the shared pause flag when the
 * network drops and restarts upload when it returns. isUploadIng stops runs from overlapping, and
 * isInit lets start run again after an upload ends or gives up.
 */
package com.ym.weltero.zmx.module.uploader.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.weltero.framework.components.gis.bean.CoordinateType;

import com.ym.weltero.common.log.manager.LogConfig;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.CrashManager;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.cache.LocalCache;
import com.ym.weltero.zmx.commons.util.DateUtil;
import com.ym.weltero.zmx.commons.util.ZipUtil;
import com.ym.weltero.zmx.module.location.LocationConversion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Singleton reached through getInstance; the private constructor keeps callers from making other
 * instances.
 */
public class LogUpLoadManager {

    /**
     * Used in the zip name in place of the IMEI when the IMEI is empty.
     */
    private static final String NOT_LOGIN = "unlogin";
    // 上传日志，log文件夹压缩之后存放的路径zip文件名称
    private static final String ZIP = "zip";
    /**
     * Gives the 14-digit timestamp at the end of each zip name.
     */
    private static final String UPLOAD_DATE_FORMAT = "yyyyMMddHHmmss";
    /**
     * Each part is 512 * 1024 = 524288 bytes; resuming skips (partId - 1) parts of this size.
     */
    private static final int PART_SIZE = 512 * 1024;
    public static final String TAG = "upload_log_tag:" ;

    private Context mContext;
    /**
     * Passed to UploadRequest for every part; the network receiver sets and clears its pause flag.
     */
    private UploadPauseCallBack mUploadPauseCallBack = new UploadPauseCallBack();
    /**
     * Set by start and cleared when an upload completes or gives up, so a later start call can
     * register and run again.
     */
    private boolean isInit = false;
    private UploadRequest mUploadRequest;
    /**
     * File registration and each part each get at most two tries before the run stops.
     */
    private int DEFAULT_RETRY_COUNT = 2;
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    /**
     * volatile because the worker thread writes it while start, upload and the receiver read it
     * from other threads.
     */
    private volatile boolean isUploadIng = false;

    private LogUpLoadManager() {
    }

    /**
     * Does nothing with a null context or while already initialised. The receiver is registered
     * only when none exists, because unRegisterBroadcastReceiver nulls it after a run reads the
     * file to its end.
     */
    public synchronized void start(Context context) {
        if (context != null && !isInit) {
            mContext = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (mNetworkConnectChangedReceiver == null) {
                mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
                mContext.registerReceiver(mNetworkConnectChangedReceiver, filter);
            }
            mUploadRequest = new UploadRequest(UploadFile.TYPE_LOG);
            isInit = true;
            upload(context);
        }
    }

    //上传日志任务分为3步骤：① 压缩日志文件 ,② 生成文件 ,③ 上传分片
    private synchronized void upload(final Context context) {
        // Without network nothing starts; the receiver calls upload again once connectivity
        // returns.
        if (!DeviceInfoUtils.isNetworkAvailable(context)) {
            return;
        }
        if (isUploadIng) {
            return;
        }
        // Set before the worker is queued, so the receiver's call and start's call, which can
        // come back to back, start one run between them.
        isUploadIng = true;
        ThreadManager.execute(new Runnable() {
            @Override
            public void run() {
                // Every exit path below clears this flag again so that a later call can start.
                isUploadIng = true;
                LocalCache<LogUploadStatInfo> localCache = new LocalCache<>(LogUploadStatInfo.class);
                //第1步判断当前是否已经有上传任务,没有的话，查找log文件夹，压缩，存储到zip文件夹
                LogUploadStatInfo uploadStatInfo = localCache.get();
                // A cached record means an earlier run was interrupted, so its zip and progress
                // are reused and no new zip is built. A record whose zip is gone is dropped and the
                // logs are zipped afresh.
                if (uploadStatInfo != null && !new File(uploadStatInfo.getFilePath()).exists()) {
                    localCache.removeSync();
                    uploadStatInfo = null;
                }
                if (uploadStatInfo == null) {
                    String logFilePath = getUploadLogFile();
                    if (TextUtils.isEmpty(logFilePath)) {
                        isUploadIng = false;
                        return;
                    }
                    File uploadFile = new File(logFilePath);
                    if (!uploadFile.exists()) {
                        isUploadIng = false;
                        return;
                    }
                    uploadStatInfo = new LogUploadStatInfo();
                    uploadStatInfo.setFilePath(logFilePath);
                    uploadStatInfo.setFirstUploadTime(System.currentTimeMillis());
                    uploadStatInfo.setSenderId(DeviceInfoUtils.getIMEI(GlobalApplication.getInstance()));
                    uploadStatInfo.setMobile("");
                    uploadStatInfo.setLatitude(String.valueOf(LocationConversion.getConversionLocation(CoordinateType.BD09).getLat()));
                    uploadStatInfo.setLongitude(String.valueOf(LocationConversion.getConversionLocation(CoordinateType.BD09).getLng()));
                    uploadStatInfo.setSize(uploadFile.length());
                    // Seconds since the epoch, cast to int.
                    uploadStatInfo.setActionTime((int) (System.currentTimeMillis()/1000));
                    int startIndex = logFilePath.lastIndexOf("/");
                    // Keeps only the text after the last slash, so a path ending in /zip/a.zip
                    // gives a.zip.
                    uploadStatInfo.setFileName(startIndex == -1 ? logFilePath : logFilePath.substring(startIndex + 1, logFilePath.length()));
                    try {
                        // If hashing throws, the record is still saved without a hash.
                        uploadStatInfo.setHash(QETag.getInstance().calcETag(uploadFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saved before any network call, so a run interrupted after this point resumes
                    // with the same zip.
                    localCache.saveSync(uploadStatInfo);
                }
                //第2步根据fileId假设没有，就要注册fileId,重试次数
                if (TextUtils.isEmpty(uploadStatInfo.getFileId())) {
                    // A failed response and a thrown exception each count as one try. A success
                    // breaks out with curCount still under the limit; success on the second try
                    // leaves it at 1.
                    int curCount = 0;
                    do {
                        try {
                            UpLoadResponeInfo makeFileResponeInfo = mUploadRequest.makeFile(uploadStatInfo, UploadFile.TYPE_LOG);
                            if (makeFileResponeInfo.isSuccess() && makeFileResponeInfo.data != null && !TextUtils.isEmpty(makeFileResponeInfo.data.optString("fileId"))) {
                                uploadStatInfo.setFileId(makeFileResponeInfo.data.optString("fileId"));
                                localCache.saveSync(uploadStatInfo);
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            curCount++;
                            continue;
                        }
                        curCount++;
                    } while (curCount < DEFAULT_RETRY_COUNT);
                    // Clearing isInit lets start run again. The receiver stays registered, so a
                    // later connectivity change can also retry.
                    if (curCount >= DEFAULT_RETRY_COUNT) {//超过了重试次数，当前的网络可能有问题，无需在继续上传了
                        LogHelper.getInstance().i(TAG, "服务端请求生成文件超过了重试次数，当前的网络可能有问题，不在继续上传了");
                        isUploadIng = false;
                        isInit = false;
                        return;
                    }
                }

                //第3步根据partId,进行文件分片上传,重试次数
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(uploadStatInfo.getFilePath()));
                    byte[] buffer = new byte[PART_SIZE];
                    // Resumes after the parts already accepted: with partId 3 it skips 2 * 524288
                    // = 1048576 bytes.
                    in.skip((uploadStatInfo.getPartId() - 1) * PART_SIZE);
                    int readLen;
                    int curCount = 0;
                    boolean isUploadTotalFinish = false;
                    while ((readLen = in.read(buffer)) > -1) {
                        // Copies only the bytes read, so a short last part is not padded with
                        // stale buffer data.
                        byte[] partBytes = new byte[readLen];
                        System.arraycopy(buffer, 0, partBytes, 0, readLen);
                        // Each part gets its own try count.
                        curCount = 0;
                        do {
                            // Checked before every try. The receiver sets this flag when the
                            // network drops, and the saved partId lets the next run resume from
                            // this part.
                            if (mUploadPauseCallBack.isPause()) {//当上传暂停了，等待网络恢复，在继续上传
                                LogHelper.getInstance().i(TAG, "暂停了，不做后续上传了");
                                isUploadIng = false;
                                return;
                            }
                             //返回的值根据分片的不同的状态返回
                            UpLoadResponeInfo upLoadResponeInfo = mUploadRequest.multiPartUpload(partBytes, uploadStatInfo, mUploadPauseCallBack);
                            // A 1002 code is handled as a pause: the run stops and saved progress
                            // stays as it is.
                            if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_PAUSE) {
                                LogHelper.getInstance().i(TAG, "暂停了，不做后续上传了");
                                isUploadIng = false;
                                return;
                            } else if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_SUCCESS) {
                                // partId is advanced and saved before the next part is read, so a
                                // restart never resends a part already accepted.
                                uploadStatInfo.setPartId(uploadStatInfo.getPartId() + 1);
                                localCache.saveSync(uploadStatInfo);
                               //成功，如果拿到 path 就认为所有的分片全部成功
                                if (upLoadResponeInfo.data != null && !TextUtils.isEmpty(upLoadResponeInfo.data.optString("path"))) {
                                    isUploadTotalFinish = true;
                                }
                                break;
                            } else if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_IS_EXIST) {
                                // A 413 code is handled like success: progress moves to the next
                                // part and this part is not sent again. On the last part it means
                                // the server already holds the whole file.
                                uploadStatInfo.setPartId(uploadStatInfo.getPartId() + 1);
                                localCache.saveSync(uploadStatInfo);
                                isUploadTotalFinish = in.available() == 0;
                                LogHelper.getInstance().i(TAG, "分片已存在，不做上传了");
                                break;
                            } else if (upLoadResponeInfo.code == UpLoadResponeInfo.CODE_EXPIRED) {//文件已经过期了，需要重新上传了
                                // Drops the saved record, so the next run builds a new zip and
                                // registers a new file id; the zip at the old path is not deleted
                                // here.
                                localCache.remove();
                                LogHelper.getInstance().i(TAG, "分片上传过期了，需要重新上传了");
                                isUploadIng = false;
                                return;
                            }
                            // Any other code counts as a failed try for this part.
                            curCount++;
                        } while (curCount < DEFAULT_RETRY_COUNT);
                        // Success paths break with curCount below the limit, so reaching it here
                        // means both tries for this part failed.
                        if (curCount >= DEFAULT_RETRY_COUNT) {//超过了重试次数，当前的网络可能有问题，无需在继续上传了
                            LogHelper.getInstance().i(TAG, "超过了重试次数，当前的网络可能有问题，不在继续上传了");
                            isUploadIng = false;
                            isInit = false;
                            return;
                        }
                    }
                    // Reached once the file has been read to its end; the receiver is dropped
                    // whether or not a path came back.
                    isInit = false;
                    unRegisterBroadcastReceiver();
                    // Only a response carrying a path, or a 413 for the last part, removes the zip
                    // and the record. Otherwise the record stays, and the next run reads again
                    // from the saved partId.
                    if (isUploadTotalFinish) {
                        File targetFile = new File(uploadStatInfo.getFilePath());
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        localCache.remove();
                    }
                } catch (Exception e) {
                    // Exceptions from reading the file or from multiPartUpload end the run here;
                    // progress saved up to that point is kept.
                    e.printStackTrace();
                    LogHelper.getInstance().i(TAG, "io异常,请确认异常");
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Also reached after the catch, so an exception frees the guard as well.
                isUploadIng = false;
            }
        });
    }

    /**
     * Holder is loaded on the first getInstance call, and class initialisation creates the single
     * instance only once.
     */
    private static class Holder {
        private static final LogUpLoadManager sInstance = new LogUpLoadManager();
    }

    public static LogUpLoadManager getInstance() {
        return Holder.sInstance;
    }

    /**
     * Registered in start on the context passed there; it responds only to connectivity-change
     * broadcasts.
     */
    private class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (DeviceInfoUtils.isNetworkAvailable(context)) {
                    // Pause is cleared before restarting, so a run stopped by a drop goes on from
                    // its saved partId.
                    mUploadPauseCallBack.setPause(false);
                    if (!isUploadIng) {
                        upload(GlobalApplication.getInstance());
                    }
                } else {
                    // A running upload sees the flag at its next check and stops.
                    mUploadPauseCallBack.setPause(true);
                }
            }
        }
    }

    /**
     * 日志压缩包在cache中的路径：cache/zip/用户ID_版本号_时间.zip
     *
     * @return 上传日志的绝对路径.
     */
    public String getUploadLogFile() {
        // Each call builds a new zip named by IMEI or unlogin, app version and a 14-digit
        // timestamp, so repeated calls produce separate files. Returns null when any prerequisite
        // is missing, or when anything throws, in which case the throwable is handed to
        // CrashManager.
        try {
            Context context = GlobalApplication.getInstance().getApplicationContext();
            if (context == null) {
                return null;
            }

            File fileDir = context.getFilesDir();
            File cacheDir = context.getExternalCacheDir();

            if (fileDir == null || cacheDir == null) {
                return null;
            }

            LogConfig config = LogHelper.getInstance().getConfig();
            if (config == null) {
                return null;
            }
            String logPath = config.getRootPath();
            if (TextUtils.isEmpty(logPath)) {
                return null;
            }

            String logZipPath = cacheDir + File.separator + ZIP; // cache/zip
            if (TextUtils.isEmpty(logZipPath)) {
                return null;
            }

            File logPathFolder = new File(logZipPath);
            if (logPathFolder.exists() && logPathFolder.isFile()) { // 如果此同名文件存在但不是文件夹 ，删之
                logPathFolder.delete();
            }
            if (!logPathFolder.exists()) {
                logPathFolder.mkdirs(); // 这里是创建层级文件夹，args1/args2/args3
            }
            // 如果此目录不存在也不是文件夹
            if (!logPathFolder.isDirectory() && !logPathFolder.exists()) {
                return null;
            }

            // The IMEI is used as the user id in the file name.
            String userId = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
            if (TextUtils.isEmpty(userId)) { // 如果没有登录
                userId = NOT_LOGIN;
            }

            String uploadFileName = logZipPath + File.separator + userId + "_"
                    + DeviceInfoUtils.getVersion(context) + "_"
                    + DateUtil.format(new Date(System.currentTimeMillis()), UPLOAD_DATE_FORMAT)
                    + "." + ZIP;
            if (TextUtils.isEmpty(uploadFileName)) { // 如果此文件名为空
                return null;
            }

            List<File> uploadFileList = new ArrayList<>();

            //收集 SharedPreferences 文件
            String spFilePath = fileDir.getParent() + "/shared_prefs";
            // shared_prefs sits next to the files dir in the app data folder; only files whose
            // names contain SHARED_PREFERENCE_NAME are collected.
            File spFile = new File(spFilePath);
            if (spFile.exists()) {
                File[] spSubFiles = spFile.listFiles(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        if (!TextUtils.isEmpty(name) && name.contains(SharePreferenceUtil.SHARED_PREFERENCE_NAME)) {
                            return true;
                        }
                        return false;
                    }
                });
                if (spSubFiles != null && spSubFiles.length > 0) {
                    Collections.addAll(uploadFileList, spSubFiles);
                }
            }

            // 收集日志文件，这里都压缩带文件夹logPath本身
            File logFolder = new File(logPath);
            uploadFileList.add(logFolder);

            // Writes every collected file and folder into the zip at uploadFileName.
            ZipUtil.zipFolders(uploadFileList, uploadFileName);

            return uploadFileName;
        } catch (Exception e) {
            CrashManager.getInstance().uploadThrowable(e);
        }
        return null;
    }

    // 删除整个压缩日志
    public void deleteLogZipDocument(Context context) {
        // Builds the same cache/zip path that getUploadLogFile uses, and does nothing when there
        // is no external cache.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        String logZipPath = cacheDir + File.separator + ZIP; // cache/zip
        if (TextUtils.isEmpty(logZipPath)) {
            return;
        }

        File logPathFolder = new File(logZipPath);
        if (logPathFolder.exists()) {
            File[] zips = logPathFolder.listFiles();
            if (zips != null) {
                for (File zip : zips) {
                    zip.delete();
                }
            }
            logPathFolder.delete();
        }
        // The saved record names a zip deleted above, so it goes too and the next start zips afresh.
        new LocalCache<>(LogUploadStatInfo.class).remove();
    }

    // 注销广播
    public void unRegisterBroadcastReceiver() {
        // mContext is the context given to start. The field is nulled so that a later start
        // registers a new receiver.
        ThreadManager.post(ThreadManager.THREAD_UI, new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    mContext.unregisterReceiver(mNetworkConnectChangedReceiver);
                    mNetworkConnectChangedReceiver = null;
                }
            }
        });
    }
}
