/*
 * Exercises the ConfigManager singleton against an ApiHost server that is started before and
 * closed after each test. host.payloads sets the body served for /zmx/clientConfig, host.queue
 * overrides the next reply for a path, and host.to(path) lists the requests recorded there. The
 * first test walks one instance through its defaults, a merged fetch, a repeated fetch and a
 * failed fetch, then a reset followed by init reading the cache. The second test checks that a
 * listener registered while listeners are being notified is kept for the next change.
 */
package com.ym.weltero.zmx.module.config;

import static com.ym.weltero.zmx.commons.http.ApiHost.IMEI;
import static com.ym.weltero.zmx.commons.http.ApiHost.await;
import static com.ym.weltero.zmx.commons.http.ApiHost.field;
import static com.ym.weltero.zmx.commons.http.ApiHost.parameters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ym.weltero.zmx.commons.http.ApiHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * ConfigManager: built-in defaults, POST /zmx/clientConfig merged in, cached and read back on
 * the next start; an empty value never overwrites, listeners hear only changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * A new server per test, so the request counts from host.to start at zero in each test.
     */
    private ApiHost host;

    @Before
    public void setUp() throws Exception {
        host = new ApiHost().start();
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    @Test
    public void remoteConfigIsMergedCachedAndHeard() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        String defaultAuth = config.getString(ConfigKeyDefine.KEY_AUTH_URL, null);
        String defaultUpload = config.getString(ConfigKeyDefine.KEY_UPLOAD_URL, null);
        assertTrue(defaultAuth.startsWith("http"));
        // The default comes back false even though the fallback passed here is true, so logFlag
        // has a built-in value rather than being absent.
        assertEquals(false, config.getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, true));
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        for (String key : new String[]{ConfigKeyDefine.KEY_AUTH_URL, ConfigKeyDefine.KEY_UPLOAD_URL, ConfigKeyDefine.KEY_LOG_FLAG, "extra"}) {
            // One listener per key, each logging "key:old>new". The key "extra" is not among the
            // defaults, so the first fetch adds it as a new key.
            config.addOnConfigChangeListener(key, (k, oldVal, newVal) -> heard.add(k + ":" + oldVal + ">" + newVal));
        }
        // uploadUrl is sent as an empty string so the next assertions can check that an empty
        // value leaves the default in place. authUrl points at this server so the changed value is
        // recognisable.
        String reply = new JSONObject().put("authUrl", host.url("auth/")).put("uploadUrl", "")
                .put("logFlag", "1").put("extra", "x").toString();
        host.payloads.put("/zmx/clientConfig", reply);

        config.updateNetworkSync();
        assertEquals(host.url("auth/"), config.getString(ConfigKeyDefine.KEY_AUTH_URL, null));
        assertEquals(defaultUpload, config.getString(ConfigKeyDefine.KEY_UPLOAD_URL, null));
        assertTrue(config.getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false));
        assertEquals("x", config.getString("extra", null));
        // A key seen for the first time is stored silently.
        assertEquals("[authUrl:" + defaultAuth + ">" + host.url("auth/") + ", logFlag:0>1]", heard.toString());
        // The request's parameters field is a JSON object carrying the device IMEI, and a separate
        // form field v carries "7.6".
        assertEquals(IMEI, parameters(host.to("/zmx/clientConfig").get(0)).getString("imei"));
        assertEquals("7.6", field(host.to("/zmx/clientConfig").get(0), "v"));

        // The same reply again, or a failed fetch, changes nothing and tells no one.
        config.updateNetworkSync();
        // The queued 500 replaces only the next reply; the stored payload is served again
        // afterwards.
        host.queue("/zmx/clientConfig", new MockResponse().setResponseCode(500));
        config.updateNetworkSync();
        // Still two entries: neither the identical reply nor the failed fetch produced a
        // notification.
        assertEquals(2, heard.size());
        assertEquals(host.url("auth/"), config.getString(ConfigKeyDefine.KEY_AUTH_URL, null));

        // Next start: the built-in defaults, then the cached reply.
        ApiHost.resetConfig();
        // After resetConfig the same instance reports the built-in default again, as on a fresh
        // start.
        assertEquals(defaultAuth, config.getString(ConfigKeyDefine.KEY_AUTH_URL, null));
        config.init();
        // init applies the cached reply off this thread, so the check waits with await instead of
        // asserting at once.
        await(() -> host.url("auth/").equals(config.getString(ConfigKeyDefine.KEY_AUTH_URL, null)));
        assertTrue(config.getBoolean(ConfigKeyDefine.KEY_LOG_FLAG, false));
    }

    @Test
    public void aListenerAddedWhileAnUpdateNotifiesIsKept() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        CountDownLatch notifying = new CountDownLatch(1);
        CountDownLatch added = new CountDownLatch(1);
        // Blocks the notifying thread until the main thread has added a second listener. This
        // forces the registration to happen in the middle of a notification.
        config.addOnConfigChangeListener(ConfigKeyDefine.KEY_LOG_FLAG, (k, oldVal, newVal) -> {
            notifying.countDown();
            try {
                added.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        host.payloads.put("/zmx/clientConfig", new JSONObject().put("logFlag", "1").toString());
        // updateNetworkSync runs on a separate thread so the main thread stays free to register
        // while the first listener holds the worker.
        FutureTask<Void> update = new FutureTask<>(config::updateNetworkSync, null);
        new Thread(update).start();

        // The main thread registers while the worker is telling the listeners of logFlag.
        assertTrue(notifying.await(10, TimeUnit.SECONDS));
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        config.addOnConfigChangeListener(ConfigKeyDefine.KEY_LOG_FLAG, (k, oldVal, newVal) -> heard.add(oldVal + ">" + newVal));
        added.countDown();
        // get rethrows any exception the update raised, and gives up after 10 s if the blocked
        // listener is never released.
        update.get(10, TimeUnit.SECONDS);

        host.payloads.put("/zmx/clientConfig", new JSONObject().put("logFlag", "0").toString());
        config.updateNetworkSync();
        // The late listener did not record the 0>1 change it was added during, but it heard the
        // next change, 1>0. So it was kept.
        assertEquals("[1>0]", heard.toString());
    }
}
