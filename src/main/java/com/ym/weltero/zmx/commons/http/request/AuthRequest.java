/*
 * Obtains a request token from the configured auth service and stores it in shared preferences
 * with the login time. getToken runs getTokenSync on a background thread. getTokenSync skips the
 * request if a token is fresh or an attempt ran under 600 ms ago. Otherwise it resolves the device
 * id and makes three posts in order: cipher, then encipher, whose "data" field auth() sends to the
 * auth endpoint. getTokenSync must run first because it sets the cid and base URL fields that
 * auth() reads.
 */
package com.ym.weltero.zmx.commons.http.request;

import android.text.TextUtils;

import com.ym.weltero.common.log.manager.LogHelper;
import com.ym.weltero.zmx.GlobalApplication;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.SpKeyConst;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.RestApi;
import com.ym.weltero.zmx.commons.http.data.HttpUrl;
import com.ym.weltero.zmx.module.config.ConfigKeyDefine;
import com.ym.weltero.zmx.module.config.ConfigManager;
import com.ym.weltero.zmx.module.uploader.oss.OssRequest;

import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthRequest {
    /**
     * Base address used when the config has no KEY_AUTH_URL value.
     */
    public static final String TEST_URL = "http://test-service.example/";
    public static final String RELEASE_URL = "http://release-service.example/";
    /**
     * Re-read from config at the start of each attempt in getTokenSync, then reused by auth().
     */
    private String BASE_AUTH_URL;
    private static AuthRequest authRequest;
    private static final String CP1 = "cp001";
    private static final String CP2 = "cp002";

    private AuthRequest() {
    }

    /**
     * Lazily creates the single shared instance, using double-checked locking on the class.
     */
    public static AuthRequest get() {
        if (authRequest == null) {
            synchronized (AuthRequest.class) {
                if (authRequest == null) {
                    authRequest = new AuthRequest();
                }
            }
        }
        return authRequest;
    }

    /**
     * Counts attempts that got past both early exits; it appears only in log lines.
     */
    private int taskId;
    /**
     * Time of the last attempt that passed the early exits, used by the 600 ms guard.
     */
    private long executeTime;
    private String cid;

    /**
     * The result code from getTokenSync is discarded.
     */
    public void getToken() {
        ThreadManager.execute(this::getTokenSync);
    }

    /**
     * Returns 999 when skipped, 200 when a new token was stored, and -100 on any failure.
     */
    public int getTokenSync() {
        long last = SharePreferenceUtil.getInstance().getLong(SpKeyConst.KEY_LAST_LOGIN_TIME);
        // 1200000 ms is 20 minutes, so a token saved 19 minutes ago skips the request and only
        // re-checks the OSS token.
        if (!TextUtils.isEmpty(getRealToken()) && (System.currentTimeMillis() - last) <= 1200000L) {
            OssRequest.get().checkTokenExisted();
            return 999;
        }
        // executeTime is updated only after this check, so the 600 ms window counts from the last
        // attempt that passed.
        if (System.currentTimeMillis() - executeTime < 600) {
            return 999;
        }
        executeTime = System.currentTimeMillis();
        cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        // With no IMEI, a UUID-based id is used instead and written under KEY_DEVICE_IMEI.
        if (TextUtils.isEmpty(cid)) {
            cid = DeviceInfoUtils.getUUID();
            SharePreferenceUtil.getInstance().putString(SharePreferenceUtil.KEY_DEVICE_IMEI, cid);
        }
        taskId++;
        LogHelper.getInstance().d("authTag", "==AuthRequest token start: #taskId: " + taskId + " #cid:" + cid);
        try {
            BASE_AUTH_URL = ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_AUTH_URL, RELEASE_URL);

            RestApi restApi = RestApi.getInstance();
            final OkHttpClient client = restApi.client();

            RequestBody requestBody = new FormBody.Builder().add("cid", cid).add("codes", CP1).build();
            Request request = new Request.Builder()
                    .url(BASE_AUTH_URL + HttpUrl.CIPHER_URL)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            // Only a non-null body matters here; the cipher content is never read before the
            // close.
            if (response.body() == null) {
                return -100;
            } else {
                response.close();
                // Payload has the form "<cid>:<current millis>:<random UUID>".
                String s = cid + ":" + System.currentTimeMillis() + ":" + UUID.randomUUID().toString();
                RequestBody requestBody1 = new FormBody.Builder().add("cid", cid).add("data", s).build();
                Request request1 = new Request.Builder().url(BASE_AUTH_URL + HttpUrl.ENCIPHER_URL).post(requestBody1).build();
                Response response1 = client.newCall(request1).execute();
                String json = response1.body().string();
                JSONObject jsonObject = new JSONObject(json);
                // optString yields "" when "data" is absent, and auth() then posts that empty
                // value.
                String data = jsonObject.optString("data");
                return auth(data);
            }
        } catch (Exception e) {
            // Any network or JSON exception, including a missing encipher body, ends at the -100
            // return below.
            e.printStackTrace();
        }
        return -100;
    }

    /**
     * Posts cid and the enciphered data to the auth endpoint and reads the token from its "data"
     * field. Like getTokenSync, it returns 200 on success and -100 on failure.
     */
    private int auth(String data) throws Exception {
        if (TextUtils.isEmpty(cid)) {
            cid = DeviceInfoUtils.getIMEI(GlobalApplication.getInstance());
        }
        RestApi restApi = RestApi.getInstance();
        final OkHttpClient client = restApi.client();
        RequestBody requestBody = new FormBody.Builder().add("cid", cid).add("data", data).build();
        Request request = new Request.Builder().url(BASE_AUTH_URL + HttpUrl.AUTH_URL).post(requestBody).build();
        Response response1 = client.newCall(request).execute();
        if (response1.body() == null) {
            return -100;
        }
        String json1 = response1.body().string();
        JSONObject jsonObject1 = new JSONObject(json1);
        String token = jsonObject1.optString("data");
        LogHelper.getInstance().d("authTag", "==AuthRequest success: #taskId: " + taskId);
        if (!TextUtils.isEmpty(token)) {   //获取到了token并且保存，同时检测oss token是否存在
            // The saved time feeds the 20-minute freshness check in getTokenSync.
            SharePreferenceUtil.getInstance().putLong(SpKeyConst.KEY_LAST_LOGIN_TIME, System.currentTimeMillis());
            SharePreferenceUtil.getInstance().putString(SpKeyConst.KEY_REQUEST_TOKEN, token);
            OssRequest.get().checkTokenExisted();
        }
        return !TextUtils.isEmpty(token) ? 200 : -100;
    }


    /**
     * Stays empty until auth() has stored a token.
     */
    public String getRealToken() {
        return SharePreferenceUtil.getInstance().getString(SpKeyConst.KEY_REQUEST_TOKEN);
    }

}
