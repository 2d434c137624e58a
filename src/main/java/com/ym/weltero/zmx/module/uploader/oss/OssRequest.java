/*
 * Holds the OSS STS credentials for the uploader and posts a record of each uploaded file to a
 * remote service. Credentials live in memory and, as Base64-encoded JSON, in shared preferences.
 * checkTokenExisted loads the stored copy and calls getToken when none exists or the copy has
 * expired; getToken throttles repeat calls and runs getTokenSync on a background thread. Both the
 * token fetch and the record post send the device IMEI and AuthRequest's token as headers. Codes
 * recognised by needToRefreshAuthCode force an auth refresh, and a record post that gets such a
 * code is sent again until its retry count reaches 3.
 */
package com.ym.weltero.zmx.module.uploader.oss;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.callback.AbstractCallback;
import com.ym.weltero.zmx.commons.http.data.OssAuth;
import com.ym.weltero.zmx.commons.http.request.AuthRequest;
import com.ym.weltero.zmx.module.config.ConfigKeyDefine;
import com.ym.weltero.zmx.module.config.ConfigManager;
import com.ym.weltero.zmx.module.uploader.data.model.StsRecordInfo;
import com.ym.weltero.zmx.module.uploader.interf.CallBack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OssRequest {
    private static final String TYPE_REMOTE = "REMOTE";

    //测试地址oss
    public static final String OSS_TEST_URL = "https://test-file-oss.upload.example/sts/get-security-token";
    /**
     * Read once when the singleton is created; the configured value is used if present, otherwise
     * the release address.
     */
    private final String OSS_URL = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_OSS_URL, OSS_RELEASE_URL);
    private static final String REQ_CONTENT_TYPE = "application/json";
    private static final String MEDIA_TYPE_JSON = REQ_CONTENT_TYPE + ";charset=UTF-8";

    //测试地址recordSts
    public static final String RECORD_TEST_URL = "https://test-file-oss.upload.example/sts/record-fileinfo";
    /**
     * Same lookup for the record endpoint.
     */
    private final String RECORD_URL = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_STS_RECORD_URL, RECORD_RELEASE_URL);
    public static final String OSS_RELEASE_URL = "https://file-oss.upload.example/sts/get-security-token";
    public static final String RECORD_RELEASE_URL = "https://file-oss.upload.example/sts/record-fileinfo";

    //instance
    private static OssRequest ossRequest;
    /**
     * Null until it is loaded from preferences or fetched; OSSConfig reads it through getOssAuth.
     */
    private OssAuth ossAuth; //model - oss opera key info
    /**
     * Only one listener is kept, so a later getToken(callback) replaces it, and it is called after
     * every successful fetch, not only the fetch started with it.
     */
    private CallBack<Void> callback;
    /**
     * Record tasks in progress, keyed by info.toString(); the stored object carries the retry
     * count that each attempt checks.
     */
    private Map<String, StsRecordInfo> stsMap = new ConcurrentHashMap<>();//StsRecord task Map
    /**
     * True from the moment a token fetch is submitted until its HTTP call returns or throws; while
     * it is true, new fetches are refused.
     */
    private AtomicBoolean isTaskExecute = new AtomicBoolean(); //concurrent flag
    /**
     * Counts auth-error codes across all requests; only resetRetryCount or the 10-second delayed
     * reset set it back to 0.
     */
    private AtomicInteger retryCount = new AtomicInteger(); //stsRecord getAuthCode max retry count
    /**
     * Time of the last accepted fetch, used by the 500 ms throttle in getToken.
     */
    private long lastTokenRequestTime = 0L;

    private OssRequest() {
    }

    public static OssRequest get() {
        if (ossRequest == null) {
            synchronized (OssRequest.class) {
                if (ossRequest == null) {
                    ossRequest = new OssRequest();
                }
            }
        }
        return ossRequest;
    }

    /**
     * May start a background fetch and still return null on this call, because the result of the
     * fetch arrives later.
     */
    public OssAuth getOssAuth() {
        if (ossAuth == null) {
            getToken();
        }
        return ossAuth;
    }

    /**
     * 获取OSS相关的KEY
     */
    public void checkTokenExisted() {
        // 先从内存中获取，再从sharedPreference获取
        if (ossAuth == null) {
            // The stored value is the Base64 form of the data JSON saved by getTokenSync.
            String ossData = SharePreferenceUtil.getInstance().getString(
                    SpKeyConst.KEY_OSS_DATA);
            if (!TextUtils.isEmpty(ossData)) {
                byte[] bytes = Base64.decode(ossData, 0);
                ossAuth = new Gson().fromJson(new String(bytes), OssAuth.class);
            }
        }
        // 没有数据或已过期，则重新请求一次
        if (ossAuth != null) {
            // expiresTime is compared with the current epoch milliseconds; for example, a value
            // 1000 ms behind now triggers a new fetch.
            long expireTime = ossAuth.expiresTime;
            if (System.currentTimeMillis() >= expireTime) {
                getToken();
            }
        } else {
            getToken();
        }
    }

    /**
     * 获取oss token
     */
    private void getToken() {
        //500ms内或请求执行中不重复请求
        if (System.currentTimeMillis() - lastTokenRequestTime > 500 && !isTaskExecute.get()) {
            lastTokenRequestTime = System.currentTimeMillis();
        } else {
            return;
        }

        // The flag is set before handing off the work, so a second caller during scheduling is
        // refused. It is cleared in getTokenSync once the HTTP call returns, or in the catch below
        // if that call throws.
        isTaskExecute.set(true);
        ThreadManager.execute(() -> {
            try {
                getTokenSync();
            } catch (Exception e) {
                isTaskExecute.set(false);
                e.printStackTrace();
                LogHelper.getInstance().w("authTag", "ossAuth getToken err catch: " + e);
            }
        });
    }


    /**
     * The listener is stored before the throttle check, so a throttled call registers it without
     * starting a fetch.
     */
    public void getToken(CallBack<Void> callback) {
        this.callback = callback;
        getToken();
    }

    /**
     * 获取OSS相关TOKEN key和security
     */
    private void getTokenSync() throws Exception {
        LogHelper.getInstance().i("authTag", " ==ossAuth request start...");
        // Not forced, so AuthRequest's token is refreshed here only when it is empty.
        refreshAuthCode(false);

        String authAccount = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        String ossGetUrl = OSS_URL + "?bizType=P8000";
        Request ossRequest = new Request.Builder()
                .get()
                .url(ossGetUrl)
                .addHeader("AuthType", TYPE_REMOTE)
                .addHeader("AuthAccount", "" + authAccount)
                .addHeader("AuthTime", "" + System.currentTimeMillis())
                .addHeader("AuthCode", AuthRequest.get().getRealToken())
                .build();
        Response ossResponse = RestApi.getInstance().client().newCall(ossRequest).execute();
        // Cleared as soon as the HTTP call returns and before parsing, so an exception during
        // parsing does not keep later fetches blocked.
        isTaskExecute.set(false);

        // An HTTP failure or a missing body forces an auth refresh and leaves ossAuth unchanged;
        // the listener is not called.
        if (!ossResponse.isSuccessful() || ossResponse.body() == null){
            refreshAuthCode(true);
            return;
        }

        String ossJson = ossResponse.body().string();

        JSONObject ossJsonObj = new JSONObject(ossJson);
        String code = ossJsonObj.optString("code");
        // The return value is ignored, so the data object is parsed whatever the code is.
        needToRefreshAuthCode(code);

        String gsonData = ossJsonObj.optJSONObject("data").toString();
        ossAuth = new Gson().fromJson(gsonData, OssAuth.class);
        LogHelper.getInstance().d("authTag", " ossAuth request success #code: " + code + " #fileDir: " + ossAuth);

        // The raw data JSON is saved Base64-encoded, in the form that checkTokenExisted decodes.
        if (!TextUtils.isEmpty(gsonData) && ossAuth != null) {
            SharePreferenceUtil.getInstance().putString(
                    SpKeyConst.KEY_OSS_DATA,
                    Base64.encodeToString(gsonData.getBytes(), 0));
        }

        // Called on the fetch thread with null as its argument.
        if (callback != null) {
            callback.callBack(null);
        }
    }

    /**
     * 刷新鉴权
     *
     * @param isForce isForce
     */
    public void refreshAuthCode(boolean isForce) {
        // With isForce false this does nothing unless AuthRequest has no token.
        String authCode = AuthRequest.get().getRealToken();
        if (TextUtils.isEmpty(authCode) || isForce) {
            LogHelper.getInstance().i("authTag", "ossRequest refreshAuthCode #isForce: " + isForce);
            // On a worker thread the refresh is handed to ThreadManager, so the caller does not
            // wait for it; on the main thread it runs inline.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadManager.execute(() -> AuthRequest.get().getTokenSync());
            } else {
                AuthRequest.get().getTokenSync();
            }
        }
    }

    /**
     * 根据上传的文件,将相关信息提交到服务器
     * 失败重试两次
     *
     * @param info sts info
     */
    public void executeRecordTask(final StsRecordInfo info, CallBack<String> callback) {
        // The first call for an info registers it. Retries pass the same object, find it here, and
        // are stopped once its retryCount reaches 3, so at most three posts are made.
        StsRecordInfo oldSts = stsMap.get(info.toString());
        if (oldSts == null) {
            stsMap.put(info.toString(), info);
        }
        if (oldSts != null && oldSts.retryCount >= 3) {
            LogHelper.getInstance().d("uploadTag", "ossRequest executeRecordTask retry reach max");
            stsMap.remove(oldSts.toString());
            return;
        }

        // If a JSONException occurs, body stays an empty string, and that empty body is still
        // posted.
        JSONObject json = new JSONObject();
        String body = "";
        try {
            json.put("bizType", "P8000");
            JSONObject contentJson = new JSONObject();
            contentJson.put("bucketName", info.bucketName);
            contentJson.put("fileDir", info.fileDir);
            contentJson.put("fileName", info.fileName);
            contentJson.put("fileType", info.fileType);
            contentJson.put("sender", info.sender);
            contentJson.put("senderId", info.senderId);

            json.put("fileInfo", contentJson);
            body = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(MEDIA_TYPE_JSON), body);

        String authAccount = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());

        Request request = new Request.Builder()
                .url(RECORD_URL)
                .addHeader("Content-Type", REQ_CONTENT_TYPE)
                .addHeader("AuthType", TYPE_REMOTE)
                .addHeader("AuthAccount", "" + authAccount)
                .addHeader("AuthTime", "" + System.currentTimeMillis())
                .addHeader("AuthCode", AuthRequest.get().getRealToken())
                .post(requestBody)
                .build();

        // Response handling is moved to the UI thread before any parsing happens.
        RestApi.getInstance().client().newCall(request).enqueue(new AbstractCallback() {
            @Override
            public void onResult(boolean isSuccessful, AbstractCallback.Result result) {
                ThreadManager.post(ThreadManager.THREAD_UI,
                        () -> onResponseExecRecordTask(isSuccessful, result, info, callback));
            }
        });
    }

    /**
     * onResponseExecRecordTask
     */
    final void onResponseExecRecordTask(boolean isSuccessful, AbstractCallback.Result result, final StsRecordInfo info, CallBack<String> callback) {
        // A network or HTTP failure forces an auth refresh and reports null without retrying; the
        // info stays in stsMap.
        if (!isSuccessful) {
            refreshAuthCode(true);
            if (callback != null) {
                callback.callBack(null);
            }
            LogHelper.getInstance().d("uploadTag", "upload record failure: #taskId: " + info.taskId + " #network: " + DeviceInfoUtils.isNetworkAvailable(GlobalApplication.getInstance()));
            return;
        }
        try {
            JSONObject json = new JSONObject((String) result.result);
            String code = json.optString("code");
            // On an auth-error code, this info's retry count goes up and the record is posted
            // again; the listener hears nothing unless a later attempt ends with a different code.
            if (needToRefreshAuthCode(code)) {
                LogHelper.getInstance().i("uploadTag", "upload record retry: #taskId: " + info.taskId + " #code: " + code);
                info.retryCount++;
                executeRecordTask(info, callback);
            } else {
                // Any other code ends the task: its entry is removed and data.path is passed to
                // the listener.
                stsMap.remove(info.toString());
                String path = json.optJSONObject("data").optString("path");
                if (callback != null) {
                    callback.callBack(path);
                }
                LogHelper.getInstance().d("uploadTag", "upload record success: #taskId " + info.taskId + " #code: " + code + " #path:" + path);
            }
        } catch (Exception e) {
            // Parse errors end the handling here, and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * 鉴权码失效时刷新鉴权,返回true
     *
     * @param code server error code
     * @return true or false
     */
    private boolean needToRefreshAuthCode(String code) {
        // Only these two codes count as auth errors. The counter is shared, so the first five
        // matches (counts 0 to 4) each force a refresh; from the sixth match on, each one only
        // schedules a reset of the counter to 0 after 10 s. True is returned in both cases.
        if ("25001".equals(code) || "25002".equals(code)) {
            if (retryCount.getAndIncrement() < 5) {
                refreshAuthCode(true);
            } else {
                ThreadManager.postDelayed(ThreadManager.THREAD_UI, () -> retryCount.set(0), 10 * 1000L);
            }
            return true;
        }
        return false;
    }


    /**
     * Clears the shared auth-error counter, so the next auth-error code forces a refresh again.
     */
    public void resetRetryCount() {
        retryCount.set(0);
    }
}
