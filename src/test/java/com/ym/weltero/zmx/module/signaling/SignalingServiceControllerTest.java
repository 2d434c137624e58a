/*
 * Runs SignalingServiceController in a ControllerManager from ApiHost.join, which records its
 * broadcasts in mSent. The tests run against one Node signaling server shared by the class and a
 * per-test MockWebServer that answers /zmx/clientConfig with singnlingServer set to mSignalingUrl.
 * Each test steers the server through stdin commands (register-code, heartbeat-ack, message, ask,
 * check, clients) and waits for its log lines. The main looper's fake clock is advanced to reach
 * heartbeat timeouts and 3 s reconnect delays. Socket threads post their events to the main
 * looper, which runs only when idled, so settle() or awaitSent follows socket activity.
 */
package com.ym.weltero.zmx.module.signaling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.AbstractController;
import com.ym.weltero.zmx.framework.ControllerJoin;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.config.ConfigManager;
import com.ym.weltero.zmx.module.deviceInfo.DeviceInfoTraceController;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * SignalingServiceController against the Node signaling stand-in on loopback; the API stand-in (MockWebServer)
 * hands out its address as config singnlingServer.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalingServiceControllerTest {

    /**
     * The device id set on the telephony shadow; tests expect it back as deviceId, di and from.
     */
    private static final String IMEI = "860000000000001";
    /**
     * Static so node starts once for the class and is reused by every test; stopped in stopServer.
     */
    private static SignalingServer sServer;
    private MockWebServer mApi;
    /** The singnlingServer the API stand-in hands out. */
    private volatile String mSignalingUrl;
    private ControllerManager mManager;
    /**
     * Records only these four broadcast actions, read back with of(action).
     */
    private final ControllerJoin.Recorder mSent = new ControllerJoin.Recorder("action_signaling_connect_success",
            "action_signaling_register_success", "action_signaling_ack_result", "action_signaling_message");

    @Before
    public void setUp() throws Exception {
        if (sServer == null) {
            sServer = new SignalingServer();
        }
        // Restores the server's defaults that earlier tests change: register answers 1000 and
        // heartbeats are acked. Waiting for "heartbeat ack on" ensures the commands are applied
        // before the controller connects.
        sServer.command("register-code 1000");
        sServer.command("heartbeat-ack on");
        sServer.await("heartbeat ack on");
        Application app = RuntimeEnvironment.getApplication();
        // Grants READ_PHONE_STATE so that the device id set below can be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        mSignalingUrl = sServer.url;
        mApi = new MockWebServer();
        mApi.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only clientConfig carries the signaling URL; every other path gets empty data in
                // the same code/message/data envelope.
                String data = request.getPath().startsWith("/zmx/clientConfig")
                        ? "{\"singnlingServer\":\"" + mSignalingUrl + "\"}" : "{}";
                return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}");
            }
        });
        mApi.start();
        // Points zmx.api.url at this MockWebServer.
        System.setProperty("zmx.api.url", mApi.url("/").toString());
        // What ConfigController does at start: the server's config is in before signaling connects.
        ConfigManager.getInstance().updateNetworkSync();
        // Marks after setup so no line from earlier tests or from setup can satisfy this test's
        // awaits and counts.
        sServer.mark();
    }

    @After
    public void tearDown() throws Exception {
        if (mManager != null) {
            // Destroys the controllers so their socket goes before the next test.
            mManager.performOnDestroy();
        }
        mApi.shutdown();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (sServer != null) {
            sServer.stop();
        }
        // The destroyed controllers' config listeners go with the config they listened to.
        ApiHost.resetConfig();
    }

    @Test
    public void connectsRegistersAndHeartbeats() throws Exception {
        create();
        // Registration sends the IMEI as deviceId with registerType 1.
        sServer.await("registerDevice \\{\"deviceId\":\"" + IMEI + "\",\"registerType\":1\\}");
        // The heartbeat payload carries di (device id), ot, at and apv; ot and at start at "0",
        // and ot follows the OBD state sent later.
        JSONObject beat = new JSONObject(sServer.await(">> \\S+ heartbeat (\\{.*\\})").group(1));
        assertEquals(IMEI, beat.getString("di"));
        assertEquals("0", beat.getString("ot"));
        assertEquals("0", beat.getString("at"));
        assertEquals("1.2.7", beat.getString("apv"));
        sServer.await("ack\\(heartbeat\\) 1000");
        List<Intent> registered = awaitSent("action_signaling_register_success");
        assertTrue(mSent.of("action_signaling_connect_success").size() >= 1);
        assertEquals(1, registered.size());
        // The register ack's resultCode 1000 is passed on inside the register_success broadcast.
        assertEquals(1000, ((JSONObject) ((Data) registered.get(0).getSerializableExtra("key_params")).data).getInt("resultCode"));
        settle();

        // The OBD state change goes out at once in the next heartbeat; acked beats never reconnect.
        Data obd = new Data();
        obd.arg0 = 1;
        mManager.performIntent(new Intent("action_device_info_obd_state").putExtra("key_params", obd));
        // Setting OBD state arg0 = 1 sends a heartbeat whose ot is "1".
        assertEquals("1", new JSONObject(sServer.await(">> \\S+ heartbeat (\\{.*\\})").group(1)).getString("ot"));
        sServer.await("ack\\(heartbeat\\) 1000");
        settle();
        // 65 s of fake time is more than two 31 s heartbeat waits; since beats are acked, no
        // disconnect or connect line may follow the last ack.
        shadowOf(Looper.getMainLooper()).idleFor(65, TimeUnit.SECONDS);
        mManager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        sServer.await("ack\\(heartbeat\\) 1000");
        assertEquals(0, sServer.count("disconnect|connect "));
    }

    @Test
    public void sendsEventsForwardsMessagesAndAnswersAsk() throws Exception {
        create();
        sServer.await("ack\\(heartbeat\\)");
        settle();
        Intent send = new Intent("action_signaling_send_message");
        send.putExtra("key_signaling_send_message_id", "custom");
        // Request code 7 must come back in ack_result together with the acknowledged data.
        send.putExtra("key_signaling_ack_request_code", 7);
        send.putExtra("key_params", new Data(new JSONObject("{\"k\":\"v\"}")));
        mManager.performIntent(send);
        sServer.await(">> \\S+ custom \\{\"k\":\"v\"\\}");
        sServer.await("ack\\(custom\\)");
        Intent result = awaitSent("action_signaling_ack_result").get(0);
        assertEquals(7, result.getIntExtra("key_signaling_ack_request_code", -1));
        assertEquals("v", ((JSONObject) ((Data) result.getSerializableExtra("key_params")).data).getString("k"));

        // The server pushes a message; the controller must broadcast action_signaling_message with
        // the payload, from included.
        sServer.command("message {\"dataType\":1,\"from\":\"u9\",\"data\":{\"text\":\"hi\"}}");
        sServer.await("<< \\S+ message");
        Intent forwarded = awaitSent("action_signaling_message").get(0);
        assertEquals("u9", ((JSONObject) ((Data) forwarded.getSerializableExtra("key_params")).data).getString("from"));

        // The server asks with id q7; the controller replies with that requestId and a positive
        // time.
        sServer.command("ask q7");
        JSONObject reply = new JSONObject(sServer.await(">> \\S+ reply (\\{.*\\})").group(1));
        assertEquals("q7", reply.getString("requestId"));
        assertTrue(reply.getLong("time") > 0);
    }

    @Test
    public void deviceCheckIsAnsweredWithDeviceState() throws Exception {
        // The sticky ACC-state broadcast is sent before create so DeviceInfoTraceController sees
        // it at start, which the reply's accState 1 confirms.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent("com.intent.action.ACTION_IME_ACC_STATE").putExtra("state", true));
        create(new DeviceInfoTraceController());
        sServer.await("ack\\(heartbeat\\)");
        settle();
        Data obd = new Data();
        obd.arg0 = 1;
        mManager.performIntent(new Intent("action_device_info_obd_state").putExtra("key_params", obd));
        // check u1 makes the server send a dataType 7 message; the reply is dataType 8, addressed
        // to u1, from the IMEI, with the device state fields.
        sServer.command("check u1");
        sServer.await("<< \\S+ message \\{\"dataType\":7");
        awaitSent("action_signaling_message");
        JSONObject reply = new JSONObject(sServer.await(">> \\S+ message (\\{.*\\})").group(1));
        assertEquals("u1", reply.getString("to"));
        assertEquals(IMEI, reply.getString("from"));
        assertEquals(8, reply.getInt("dataType"));
        JSONObject state = reply.getJSONObject("data");
        assertEquals(1, state.getInt("accState"));
        assertEquals(1, state.getInt("obdState"));
        assertTrue(state.has("simState") && state.has("gsmDbm") && state.has("sdState")
                && state.has("gpsState") && state.has("backCamState"));
    }

    @Test
    public void twoMissedHeartbeatsReconnect() throws Exception {
        // Heartbeats go unacked from the start of this test.
        sServer.command("heartbeat-ack off");
        create();
        sServer.await(">> \\S+ heartbeat");
        settle();
        // First miss after 30 s: still connected.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        // The heartbeat intent sends the next beat; after only one miss no disconnect is logged.
        mManager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        sServer.await(">> \\S+ heartbeat");
        assertEquals(0, sServer.count("disconnect"));
        // Second miss: the socket is closed and a new one connects 3 s later.
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        sServer.await("disconnect ");
        sServer.command("heartbeat-ack on");
        // Acks are back on before the 3 s reconnect delay passes, so the new socket registers with
        // 1000.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        sServer.await("connect ");
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1000\\}");
        settle();
    }

    @Test
    public void refusedRegisterReconnectsOnceAfterThreeSeconds() throws Exception {
        // Registration is refused with 1003, after which the controller closes the socket.
        sServer.command("register-code 1003");
        create();
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1003\\}");
        sServer.await("disconnect ");
        sServer.command("register-code 1000");
        settle();
        // A heartbeat while the reconnect is pending finds no socket and is skipped.
        mManager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        // 2900 ms of fake time plus 500 ms of real sleep gives an early connect time to reach the
        // server; none may appear. Another 200 ms (3100 in all) passes the 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertEquals(0, sServer.count("connect "));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1000\\}");
        settle();
        // After the successful register, no second connect follows, and register_success was
        // broadcast once, since the 1003 answer is not a success.
        assertEquals(0, sServer.count("connect "));
        assertEquals(1, mSent.of("action_signaling_register_success").size());
    }

    @Test
    public void sendsWithoutSocketAndBadUrlsAreDroppedUntilAGoodUrl() throws Exception {
        create();
        sServer.await("ack\\(heartbeat\\)");
        settle();
        // A URL with a space; the changed config makes the controller drop its socket.
        mSignalingUrl = "http://bad host";
        ConfigManager.getInstance().updateNetworkSync();
        sServer.await("disconnect ");
        // Sends during the 3 s before the reconnect, and after it found no socket for the URL.
        Intent send = new Intent("action_signaling_send_message").putExtra("key_signaling_send_message_id", "custom")
                .putExtra("key_params", new Data(new JSONObject("{\"k\":\"v\"}")));
        mManager.performIntent(send);
        // A copy with ack request code 7 goes the same way while there is no socket.
        mManager.performIntent(new Intent(send).putExtra("key_signaling_ack_request_code", 7));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        mManager.performIntent(send);
        mManager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        // The trailing slash makes the URL differ from the current one, so it counts as new and
        // leads to a connect and register.
        mSignalingUrl = sServer.url + "/";
        ConfigManager.getInstance().updateNetworkSync();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1000\\}");
    }

    @Test
    public void aNewUrlWhileStartingLeavesOneSocket() throws Exception {
        // The server hands out another address than the one loaded before the start.
        mSignalingUrl = sServer.url + "/";
        // setUp loaded sServer.url, and the first config fetch after start returns the slashed
        // URL, so a second register follows 3 s later. The clients command logs one "client " line
        // per connected socket; exactly one must remain.
        create();
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1000\\}");
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        sServer.await("ack\\(registerDevice\\) \\{\"resultCode\":1000\\}");
        settle();
        sServer.command("clients");
        // There is no line to await for the clients output, so a real sleep gives node time to log
        // it.
        Thread.sleep(500);
        assertEquals(1, sServer.count("^client "));
    }

    @Test
    public void destroyDropsThePendingReconnectAndLaterUrls() throws Exception {
        sServer.command("register-code 1003");
        create();
        sServer.await("disconnect ");
        sServer.command("register-code 1000");
        // The socket's thread schedules the reconnect after it closes the socket; destroy once it is pending.
        settle();
        mManager.performOnDestroy();
        // Set to null so tearDown does not destroy the manager again.
        mManager = null;
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        mSignalingUrl = sServer.url + "/";
        ConfigManager.getInstance().updateNetworkSync();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        settle();
        // Counts lines since the disconnect await, across both pending reconnect delays and the
        // new URL.
        assertEquals("no socket after destroy", 0, sServer.count("Z connect "));
    }

    /**
     * Every extra controller is registered before performOnCreate, so all of them get the create.
     */
    private void create(AbstractController... others) {
        mManager = ApiHost.join(new SignalingServiceController(), mSent);
        for (AbstractController other : others) {
            mManager.registerController(other);
        }
        mManager.performOnCreate();
    }

    /**
     * Lets the socket's threads hand their events to the main looper, then runs them.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 10 s, idling the main looper every 50 ms since broadcasts are delivered
     * there; fails if none arrived, else returns all recorded for the action.
     */
    private List<Intent> awaitSent(String action) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (mSent.of(action).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no " + action, !mSent.of(action).isEmpty());
        return mSent.of(action);
    }
}
