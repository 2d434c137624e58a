package com.ym.weltero.zmx.module.config;

import static com.ym.weltero.zmx.commons.http.ApiHost.IMEI;
import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.commons.ThreadManager;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.uploader.request.LogUpLoadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * ConfigController fetches the remote config on start and at most every 30 minutes on the
 * device heartbeat; then the logs are zipped and sent to the file-transfer host when logFlag is 1,
 * or the zips are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigControllerTest {

    private static final String META = "/ft/file/create-file-meta-info";
    private static final String PART = "/ft/file/multipart-upload";
    private static final String HEART_BEAT = "ime.service.intent.action.ACTION_HEART_BEAT";

    private ApiHost host;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConfigController controller = new ConfigController();
    private ControllerManager manager;

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
        SharePreferenceUtil.getInstance().putString("request_token", "tok0");
        host.payloads.put("/ft/file/create-file-meta-info", "{\"fileId\":\"f1\"}");
        host.payloads.put("/ft/file/multipart-upload", "{\"path\":\"http://127.0.0.1/f1\"}");
        manager = ApiHost.join(controller);
        // The log uploader is a process singleton: back to its first state.
        for (String name : new String[]{"isInit", "isUploadIng", "mNetworkConnectChangedReceiver"}) {
            Field f = LogUpLoadManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(LogUpLoadManager.getInstance(), f.getType() == boolean.class ? (Object) false : null);
        }
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private void serveConfig(String logFlag) throws Exception {
        host.payloads.put("/zmx/clientConfig", new JSONObject(host.payloads.get("/zmx/clientConfig")).put("logFlag", logFlag).toString());
    }

    /** The heartbeat after the 30-minute window has passed. */
    private void heartbeatLater() throws Exception {
        Field last = ConfigController.class.getDeclaredField("mAccumulativeTime");
        last.setAccessible(true);
        last.setLong(controller, System.currentTimeMillis() - 31 * 60 * 1000L);
        manager.performIntent(ApiHost.deviceIntent(HEART_BEAT, new Bundle()));
    }

    @Test
    public void heartbeatRefreshesConfigAndUploadsOrDropsTheLogs() throws Exception {
        serveConfig("1");
        manager.performOnCreate();
        await(() -> ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false));
        assertEquals(host.url("ft/"), ConfigManager.getInstance().getString(ConfigKeyDefine.KEY_UPLOAD_URL, null));

        // Inside the 30 minutes a heartbeat does nothing.
        manager.performIntent(ApiHost.deviceIntent(HEART_BEAT, new Bundle()));
        Thread.sleep(300);
        assertEquals(1, host.to("/zmx/clientConfig").size());

        // The file-transfer host refuses this heartbeat's upload: both tries fail and the zip stays.
        String meta = host.payloads.remove("/ft/file/create-file-meta-info");
        heartbeatLater();
        await(() -> host.to("/ft/file/create-file-meta-info").size() == 2);
        assertEquals(2, host.to("/zmx/clientConfig").size());
        File zips = new File(app.getExternalCacheDir(), "zip");
        assertEquals(1, zips.list().length);

        // logFlag 0: no upload, the zip folder goes.
        serveConfig("0");
        heartbeatLater();
        await(() -> !zips.exists());
        assertEquals(3, host.to("/zmx/clientConfig").size());
        assertEquals(2, host.to("/ft/file/create-file-meta-info").size());
        assertFalse(ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, true));

        // logFlag 1 again: the logs are zipped afresh, registered and sent; once sent the zip is deleted.
        host.payloads.put("/ft/file/create-file-meta-info", meta);
        serveConfig("1");
        heartbeatLater();
        await(() -> host.to("/ft/file/multipart-upload").size() == 1);
        RecordedRequest created = host.to("/ft/file/create-file-meta-info").get(2);
        assertEquals("3", created.getHeader("x-origin"));
        assertEquals("ZMX tok0", created.getHeader("Authorization"));
        JSONObject file = new JSONObject(created.getBody().clone().readUtf8());
        assertTrue(file.getString("fileName").matches(IMEI + "_.*_\\d{14}\\.zip"));
        RecordedRequest part = host.to("/ft/file/multipart-upload").get(0);
        JSONObject xData = new JSONObject(part.getHeader("x-data"));
        assertEquals("f1", xData.getString("fileId"));
        assertEquals(1, xData.getInt("partId"));
        // The zip holds the app's config prefs beside the log folder.
        assertTrue(part.getBody().clone().readString(java.nio.charset.StandardCharsets.ISO_8859_1).contains("zmx_config_sp"));
        await(() -> zips.list() != null && zips.list().length == 0);
    }

    @Test
    public void logUploadRunsOnceAndGetsPastALostReplyAndAClearedCache() throws Exception {
        serveConfig("1");
        manager.performOnCreate();
        await(() -> ConfigManager.getInstance().getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false));
        File zips = new File(app.getExternalCacheDir(), "zip");
        // Registering the receiver delivers the sticky connectivity broadcast, so its upload call
        // comes right before start's own, here while every worker is busy.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CountDownLatch busy = new CountDownLatch(4);
        CountDownLatch free = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) {
            ThreadManager.execute(() -> {
                busy.countDown();
                try {
                    free.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        // The zip's only part reaches the host, but both replies are lost.
        loseTwoPartReplies();
        LogUpLoadManager.getInstance().start(app);
        free.countDown();
        await(() -> host.to(PART).size() == 2);
        Thread.sleep(500);
        assertEquals(1, host.to(META).size());
        assertEquals(2, host.to(PART).size());

        // The external cache is cleared: the saved record's zip is gone, so the logs are zipped afresh.
        for (File zip : zips.listFiles()) {
            zip.delete();
        }
        loseTwoPartReplies();
        heartbeatLater();
        await(() -> host.to(PART).size() == 4);
        assertEquals(2, host.to(META).size());
        assertEquals(1, zips.list().length);

        // The resent part is already there: the upload is done and its zip goes.
        host.queue(PART, new MockResponse().setBody("{\"code\":413,\"message\":\"exists\",\"data\":{}}"));
        heartbeatLater();
        await(() -> zips.list().length == 0);
        assertEquals(5, host.to(PART).size());
        assertEquals(2, host.to(META).size());
    }

    private void loseTwoPartReplies() {
        host.queue(PART, new MockResponse().setResponseCode(500));
        host.queue(PART, new MockResponse().setResponseCode(500));
    }
}
