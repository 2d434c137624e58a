/*
 * Drives ZegoController through ApiHost's join with a recorder that captures the signaling replies
 * it sends, then sends it signaling and ACC intents as the app would receive them. setUp creates
 * the controller, runs its main-looper work, and starts the camera daemon. It is stopped again in
 * tearDown. Each test checks the capture state reported by ZegoExternalVideoCapture, the frame
 * counts and format that reach it over the loopback sockets, and the JSON the controller sends
 * back.
 */
package com.ym.weltero.zmx.module.zego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.http.ApiHost;
import com.ym.weltero.zmx.framework.ControllerJoin;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.zego.zegoavkit2.ZegoExternalVideoCapture;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

import ime.extsdk.ipc.CameraDaemon;
import ime.extsdk.ipc.LoopbackLocalSockets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An RTC_INIT signaling message makes ZegoController log in and publish; the Zego stand-in
 * drives YmVideoCaptureFactory/Device, whose frames come from ImePreviewDataManager/CameraProxy
 * reading the camera daemon stand-in over loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoopbackLocalSockets.ServerShadow.class, LoopbackLocalSockets.SocketShadow.class})
public class ZegoControllerTest {

    private static final String IMEI = "860000000000001";
    private Application mApp;
    private ControllerManager mManager;
    // Collects every intent the controller sends with this action; lastReply reads the newest of
    // them.
    private final ControllerJoin.Recorder mSent = new ControllerJoin.Recorder("action_signaling_send_message");
    private final CameraDaemon mCamera = new CameraDaemon(640, 480, 640, 480, 20);

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device ID set here is what the controller reports as the streamId and as the reply's
        // "from".
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        mManager = ApiHost.join(new ZegoController(), mSent);
        mManager.performOnCreate();
        // Runs the work that onCreate posted to the main looper before any test sends an intent.
        shadowOf(Looper.getMainLooper()).idle();
        mCamera.start();
    }

    @After
    public void tearDown() {
        mCamera.stop();
    }

    @Test
    public void rtcInitPublishesCameraFramesUntilStopCommand() throws Exception {
        mManager.performIntent(rtc("start", "room-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZegoExternalVideoCapture.isCapturing(0));
        // The reply state is checked only after idling, because the start command's reply is sent
        // from main-looper work.
        assertEquals("publishing", lastReply().getJSONObject("data").getString("state"));
        assertEquals("room-1", lastReply().getJSONObject("data").getString("roomId"));
        assertEquals(IMEI, lastReply().getJSONObject("data").getString("streamId"));

        // The device starts the preview on a worker once the camera client is ready; the daemon
        // then streams 460800-byte frames.
        awaitFrames(10);
        assertTrue(mCamera.isStreaming(0));
        long frames = ZegoExternalVideoCapture.getCapturedFrameCount(0);
        // Each counted frame must have been delivered whole, so the byte total is the frame count
        // times one frame's size.
        assertEquals(frames * 460800L, ZegoExternalVideoCapture.getCapturedByteCount(0));
        ZegoVideoCaptureDevice.VideoCaptureFormat format = ZegoExternalVideoCapture.getLastFormat(0);
        assertEquals(640, format.width);
        assertEquals(480, format.height);
        // In NV21 the second plane holds interleaved V and U samples at half height, so its row
        // stride equals the width.
        assertEquals(640, format.strides[1]);
        assertEquals(ZegoVideoCaptureDevice.PIXEL_FORMAT_NV21, format.pixel_format);

        mManager.performIntent(rtc("stop", null));
        // No looper idle comes before this check, so stopping must take effect inside
        // performIntent itself.
        assertFalse(ZegoExternalVideoCapture.isCapturing(0));
        JSONObject reply = lastReply();
        assertEquals("u1", reply.getString("to"));
        assertEquals(IMEI, reply.getString("from"));
        assertEquals(5, reply.getInt("dataType"));
        assertEquals("stopped", reply.getJSONObject("data").getString("state"));
        // The count is taken right after stop and compared after half a second to show that no
        // frame arrives once capture has stopped.
        frames = ZegoExternalVideoCapture.getCapturedFrameCount(0);
        Thread.sleep(500);
        assertEquals(frames, ZegoExternalVideoCapture.getCapturedFrameCount(0));
        assertFalse(mCamera.isStreaming(0));
    }

    @Test
    public void accOffAndDestroyStopPublishing() throws Exception {
        // With both arguments null, JSONObject.put removes the keys, so the message carries no cmd
        // and no roomId, and publishing still starts.
        mManager.performIntent(rtc(null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZegoExternalVideoCapture.isCapturing(0));
        Intent acc = new Intent("com.intent.action.ACTION_IME_ACC_STATE");
        Bundle extras = new Bundle();
        extras.putBoolean("state", false);
        acc.putExtra("bundle_extras", extras);
        // An ACC state of false in the bundle_extras extra must stop capture synchronously, just
        // as the stop command does.
        mManager.performIntent(acc);
        assertFalse(ZegoExternalVideoCapture.isCapturing(0));

        mManager.performIntent(rtc("start", "room-2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZegoExternalVideoCapture.isCapturing(0));
        mManager.performOnDestroy();
        assertFalse(ZegoExternalVideoCapture.isCapturing(0));
    }

    // Builds the incoming signaling intent: dataType 5, sender "u1", and a data object with cmd
    // and roomId, wrapped in Data under key_params. The reply's "to" is expected to echo this
    // sender.
    private static Intent rtc(String cmd, String roomId) throws Exception {
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);
        data.put("roomId", roomId);
        JSONObject message = new JSONObject();
        message.put("dataType", 5);
        message.put("from", "u1");
        message.put("data", data);
        Intent intent = new Intent("action_signaling_message");
        intent.putExtra("key_params", new Data(message));
        return intent;
    }

    // Takes the newest recorded send. It fails with an index error if nothing was sent, and it
    // asserts that the send used the "message" id before unwrapping the JSON payload.
    private JSONObject lastReply() {
        List<Intent> sent = mSent.of("action_signaling_send_message");
        Intent intent = sent.get(sent.size() - 1);
        assertEquals("message", intent.getStringExtra("key_signaling_send_message_id"));
        return (JSONObject) ((Data) intent.getSerializableExtra("key_params")).data;
    }

    // Polls every 50 ms for up to 20 s, because frames arrive on worker threads. The failure
    // message reports how many frames did arrive.
    private static void awaitFrames(long count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (ZegoExternalVideoCapture.getCapturedFrameCount(0) < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue("frames reaching the Zego client: " + ZegoExternalVideoCapture.getCapturedFrameCount(0),
                ZegoExternalVideoCapture.getCapturedFrameCount(0) >= count);
    }
}
