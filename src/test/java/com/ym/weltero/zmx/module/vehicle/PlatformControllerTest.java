/*
 * Robolectric tests of PlatformController, joined into a ControllerManager and talking to a
 * FakePlatform whose loopback address and port setUp writes to the preferences. start() posts the
 * sticky ACC state and then creates the controller; acc() changes that state and also delivers it
 * as an intent. Virtual time moves only through advance(), which runs due work on the main looper
 * and idles every other looper. await() polls in real time for work done on socket threads.
 * session() walks the pc1, pc15, pc4 handshake that several tests build on, and tearDown
 * disconnects and resets the timers, the serial port and its path properties.
 */
package com.ym.weltero.zmx.module.vehicle;

import com.ym.weltero.zmx.framework.ControllerJoin;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.ym.weltero.zmx.DeviceProto;
import com.ym.weltero.zmx.ResponseProto;
import com.ym.weltero.zmx.commons.MobileDataManager;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.frame.SafetyMonitoringFrame;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;
import com.ym.weltero.zmx.module.vehicle.manager.VehicleManager;
import com.ym.weltero.zmx.module.vehicle.util.LongConnectTimer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The platform link through PlatformController, registered with the ControllerManager as the service
 * registers it, against an in-process platform on loopback (prefs key_platform_ip/port).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformControllerTest {

    /**
     * The intent action carrying ACC state, both as a sticky broadcast and as a controller intent.
     */
    private static final String ACC = "com.intent.action.ACTION_IME_ACC_STATE";

    private Application app;
    private FakePlatform platform;
    private ControllerManager manager;
    private File serialOut;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, which the next lines store as the platform address.
        platform = new FakePlatform(0);
        SharePreferenceUtil.getInstance().putString("key_platform_ip", "127.0.0.1");
        SharePreferenceUtil.getInstance().putInt("key_platform_port", platform.port());
        // Starting from session 0 makes the handshake numbers fixed: after the reply
        // "YM+SESSION=41", pc15 carries 42 and 43 is stored.
        SharePreferenceUtil.getInstance().setSession(0);
        // These values are cleared so that a command, parameter set, long-link flag or voltage
        // left by an earlier test does not change this one.
        SharePreferenceUtil.getInstance().putString("device_at_comm", "");
        DeviceDataManager.putBoolean("customer_paraset", false);
        DeviceDataManager.putBoolean("is_long_connect", false);
        DeviceDataManager.putInt("voltage_curr", 0);
    }

    @After
    public void tearDown() throws Exception {
        VehicleManager.getInstance().disConnect();
        // The telemetry test moves this value to 6, so it is restored to 5 before the timer is
        // closed.
        LongConnectTimer.getInstance().setObdLocationTime(5);
        LongConnectTimer.getInstance().close();
        SerialPortManager.getInstance().close();
        System.clearProperty("zmx.serial.path");
        System.clearProperty("zmx.serial.out.path");
        platform.close();
    }

    /** ACC state as the system keeps it (sticky), then the controller's start. */
    private void start(boolean accOn) {
        // The sticky intent is in place before onCreate, so the controller can read the ACC state
        // as it starts.
        app.sendStickyBroadcast(new Intent(ACC).putExtra("state", accOn));
        manager = ControllerJoin.join(null, new PlatformController());
        manager.performOnCreate();
    }

    private void intent(String action, String key, java.io.Serializable value) {
        manager.performIntent(new Intent(action).putExtra(key, value));
    }

    private void acc(boolean on) {
        app.sendStickyBroadcast(new Intent(ACC).putExtra("state", on));
        // The controller intent carries the state inside a Bundle under "bundle_extras"; the
        // sticky broadcast above keeps the system state in step with it.
        Bundle extras = new Bundle();
        extras.putBoolean("state", on);
        manager.performIntent(new Intent(ACC).putExtra("bundle_extras", extras));
    }

    /** The OBD side of the serial port: frames the app writes to the OBD land in a file. */
    private void openSerial() throws Exception {
        // Two temp files stand in for the serial port: the app reads the first and writes OBD
        // frames to serialOut.
        File in = File.createTempFile("obd-in", ".bin");
        serialOut = File.createTempFile("obd-out", ".bin");
        System.setProperty("zmx.serial.path", in.getPath());
        System.setProperty("zmx.serial.out.path", serialOut.getPath());
        SerialPortManager.getInstance().accOffOpen();
        // Opening runs on other threads, so the test polls the flag in real time.
        await(() -> SerialPortManager.getInstance().getIsFlagSerial());
        // The open ends by starting the GPS loop on the main looper, which is empty before it.
        // Waiting for the loop keeps a late start out of the next test.
        awaitPosted(null, 0);
    }

    /** A 10-83 frame {01, type, 01, bytes} was written to the OBD. */
    private void assertRelayedToObd(int type, byte[] bytes) throws Exception {
        // The payload must sit at least 8 bytes in, because the header is checked in the 8 bytes
        // before it. If the payload starts at 20, bytes 12 to 14 must be 55 10 83 and bytes 17 to
        // 19 must be 01, type, 01; bytes 15 and 16 are not checked.
        await(() -> indexOf(read(serialOut), bytes) >= 8);
        byte[] out = read(serialOut);
        int i = indexOf(out, bytes);
        assertArrayEquals(new byte[]{0x55, 0x10, (byte) 0x83}, Arrays.copyOfRange(out, i - 8, i - 5));
        assertArrayEquals(new byte[]{1, (byte) type, 1}, Arrays.copyOfRange(out, i - 3, i));
    }

    /**
     * A file that is missing or unreadable reads as empty, so await simply keeps polling.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static int indexOf(byte[] hay, byte[] needle) {
        // A plain scan that returns the first match, or -1.
        for (int i = 0; i + needle.length <= hay.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(hay, i, i + needle.length), needle)) {
                return i;
            }
        }
        return -1;
    }

    /** Advances the shared clock and runs what came due on the main and background loopers. */
    private static void advance(long ms) {
        // idleFor moves the shared clock and runs main-looper tasks that come due; the other
        // loopers are then idled at the new time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Waits (real time) for work done on the socket and worker threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms sleep (about 10 s real). advance(0) runs due work without
        // moving the clock.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            advance(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits until a task due in {@code ms} or later sits on the looper of the named thread (null:
     * the main looper).
     */
    private static void awaitPosted(String thread, long ms) throws InterruptedException {
        await(() -> {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // A looper is chosen by thread name, or the main looper for null. It qualifies
                // when its next task is due at least ms past the current uptime.
                if ((thread == null ? looper == getMainLooper() : thread.equals(looper.getThread().getName()))
                        && shadowOf(looper).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + ms) {
                    return true;
                }
            }
            return false;
        });
    }

    private static ResponseProto.Response.Builder serverTime() {
        // The reply to pc1 carries the current server time in seconds.
        return ResponseProto.Response.newBuilder().setServiceParasetResponse(
                ResponseProto.ServiceParasetResponse.newBuilder().setCurrentTime(System.currentTimeMillis() / 1000));
    }

    /** An OBD-made platform frame (dataSource 1) with its 4-byte length, as 10-03 carries it. */
    private static byte[] obdFrame(int processCode) {
        // Fixed sequence 9, session 7 and dataSource 1 mark the frame as made by the OBD.
        byte[] body = DeviceProto.Frame.newBuilder().setMessage(DeviceProto.Message.newBuilder().setHeader(
                DeviceProto.Header.newBuilder().setSequence(9).setProcessCode(processCode).setTerminalType("ZMX")
                        .setTerminalNumber("OBD").setTime(1).setSession(7).setDataSource(1))).build().toByteArray();
        byte[] bytes = new byte[body.length + 4];
        // Only the lowest length byte is set, which holds for bodies under 256 bytes, like these
        // header-only frames.
        bytes[3] = (byte) body.length;
        System.arraycopy(body, 0, bytes, 4, body.length);
        return bytes;
    }

    private static ObdNetWorkBean obdRequest(int type, byte[] data) {
        ObdNetWorkBean bean = new ObdNetWorkBean();
        bean.setType(type);
        bean.setData(data);
        return bean;
    }

    /**
     * pc1 -> pc15 -> pc4 with the voltage below 1320, up to the stored parameter set; returns the
     * pc4 reply as sent.
     */
    private byte[] session(String pc15Command) throws Exception {
        // The first pc1 arrives after 10 s of clock; every test here advances that much before
        // reading it.
        advance(10_000);
        FakePlatform.Received pc1 = platform.next();
        assertEquals(1, pc1.header().getProcessCode());
        assertEquals(2, pc1.header().getDataSource());
        // The session in the reply command sets the next session: pc15 must carry 42.
        platform.reply(pc1, 2, "YM+SESSION=41", serverTime());

        FakePlatform.Received pc15 = platform.next();
        assertEquals(15, pc15.header().getProcessCode());
        assertEquals(42, pc15.header().getSession());
        platform.reply(pc15, 2, pc15Command, null);
        // Once the handler thread has posted work 15 s ahead, the pc15 reply has been handled, so
        // the stored session can be read.
        awaitPosted("zmx-handler-3", 15_000);
        assertEquals(43, SharePreferenceUtil.getInstance().getSession());

        // Nothing may be sent in the first 15 s after pc15; pc4 follows once 20 s have passed.
        advance(15_000);
        assertTrue(platform.isEmpty());
        advance(5_000);
        FakePlatform.Received pc4 = platform.next();
        assertEquals(4, pc4.header().getProcessCode());
        assertEquals(43, pc4.header().getSession());
        // A command given to pc15 comes back in the pc4 header.
        if (pc15Command != null) {
            assertEquals(pc15Command, pc4.header().getCommand());
        }
        // The pc4 reply bytes are returned so the type-4 test can compare them with what is
        // relayed to the OBD.
        byte[] reply = platform.reply(pc4, 2, null, null);
        awaitPosted("zmx-handler-3", 10_000);
        assertTrue(DeviceDataManager.getBoolean("customer_paraset"));
        return reply;
    }

    @Test
    public void sessionPc1ThenPc15ThenPc4() throws Exception {
        start(true);
        session("YM+P8000=1");
        assertEquals("YM+P8000=1", SharePreferenceUtil.getInstance().getString("device_at_comm"));
    }

    @Test
    public void reconnectsEvery30SecondsWhileAccOn() throws Exception {
        // The platform is closed first so the first connect fails; the new one reuses the port the
        // preferences hold.
        int port = platform.port();
        platform.close();
        start(true);
        advance(10_000);
        // The retry sits on the main looper 30 s ahead.
        awaitPosted(null, 30_000);

        platform = new FakePlatform(port);
        advance(30_000);
        // Nothing arrives within 30 s; pc1 shows up by 40 s.
        assertTrue(platform.isEmpty());
        advance(10_000);
        assertEquals(1, platform.next().header().getProcessCode());
    }

    @Test
    public void accOffStopsTheReconnectLoop() throws Exception {
        int port = platform.port();
        platform.close();
        start(true);
        advance(10_000);
        awaitPosted(null, 30_000);
        // ACC goes off while the retry is pending; after the same 40 s and a real-time pause, no
        // link exists.
        acc(false);

        platform = new FakePlatform(port);
        advance(30_000);
        advance(10_000);
        Thread.sleep(500);
        assertFalse(VehicleManager.getInstance().isConnect());
    }

    @Test
    public void reconnectAfterAccOffAndOnClosesThePreviousConnection() throws Exception {
        start(true);
        advance(10_000);
        // next(1) skips any other frames sent before pc1.
        FakePlatform.Received first = platform.next(1);
        acc(false);
        acc(true);
        advance(10_000);
        // After ACC off and on, pc1 comes over a new socket.
        assertTrue(platform.next(1).socket != first.socket);
        // The platform's reader holds the stream, so this read waits on another thread.
        FutureTask<Integer> eof = new FutureTask<>(() -> first.socket.getInputStream().read());
        Thread reader = new Thread(eof);
        reader.setDaemon(true);
        reader.start();
        // A read of -1 means the app closed its end of the first socket.
        assertEquals(-1, (int) eof.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void obdNetworkRequestGoesToPlatformAndReplyBackToObd() throws Exception {
        start(true);
        advance(10_000);
        platform.next(1);
        openSerial();

        // A type-3 OBD request is forwarded byte for byte, length prefix included, and the
        // platform's reply goes back to the OBD as type 3.
        byte[] request = obdFrame(14);
        intent("action_device_fetch_message", "key_serial_web_data", obdRequest(3, request));
        FakePlatform.Received proxied = platform.next();
        assertArrayEquals(request, proxied.raw);

        byte[] reply = platform.reply(proxied, 1, null, null);
        assertRelayedToObd(3, reply);
    }

    @Test
    public void busMaskForwardsOnlyType3() throws Exception {
        start(true);
        advance(10_000);
        platform.reply(platform.next(1), 2, null, serverTime());
        // The handshake stops after pc15, so no pc4 parameter set is stored.
        platform.reply(platform.next(15), 2, "YM+P8000=1", null);
        awaitPosted("zmx-handler-3", 15_000);

        // Of types 2, 4 and 3, only the type-3 frame (pc11) reaches the platform; the real pause
        // gives the others time to show if they were sent.
        intent("action_device_fetch_message", "key_serial_web_data", obdRequest(2, obdFrame(8)));
        intent("action_device_fetch_message", "key_serial_web_data", obdRequest(4, obdFrame(4)));
        intent("action_device_fetch_message", "key_serial_web_data", obdRequest(3, obdFrame(11)));
        assertEquals(11, platform.next().header().getProcessCode());
        Thread.sleep(200);
        assertTrue(platform.isEmpty());
    }

    @Test
    public void type4IsAnsweredFromTheStoredParameterSet() throws Exception {
        start(true);
        // The pc4 reply stored by the handshake is what the type-4 request gets back, with no
        // request to the platform.
        byte[] parameterSet = session(null);
        openSerial();

        intent("action_device_fetch_message", "key_serial_web_data", obdRequest(4, obdFrame(4)));
        assertRelayedToObd(4, parameterSet);
        assertTrue(platform.isEmpty());
    }

    @Test
    public void obdDebugTextRidesOnTheNextFrameOnly() throws Exception {
        start(true);
        ObdDebugInfoBean debug = new ObdDebugInfoBean();
        debug.setCommand("CAN err 3");
        // Debug text sent before the link appears in the pc1 header, and pc15 after it carries no
        // command.
        intent("action_obd_debug_info_message", "key_serial_obd_debug_msg", debug);
        advance(10_000);
        FakePlatform.Received pc1 = platform.next();
        assertEquals("CAN err 3", pc1.header().getCommand());
        platform.reply(pc1, 2, null, serverTime());
        assertFalse(platform.next(15).header().hasCommand());
    }

    @Test
    public void telemetryLocationBatchesTrafficAndHabitAfterTheParameterSet() throws Exception {
        MobileDataManager.getInstance().enableMobileData();
        start(true);
        session(null);
        // 35 s after the parameter set, pc8 carries 10 GPS points. The reply interval of 30 then
        // turns the OBD location time into 6.
        advance(10_000);
        advance(25_000);
        FakePlatform.Received pc8 = platform.next(8);
        assertEquals(10, pc8.frame.getMessage().getRequest().getLocationRequest().getGpsList().size());
        platform.reply(pc8, 2, null, ResponseProto.Response.newBuilder()
                .setLocationResponse(ResponseProto.LocationResponse.newBuilder().setInterval(30)));
        await(() -> LongConnectTimer.getInstance().getObdLocationTime() == 6);

        // After 55 s more, frames with codes 11, 13, 5 and 6 come in any order, and only pc11 is
        // answered (traffic value 0). The test then waits until mobile data is off.
        advance(55_000);
        Set<Integer> codes = new HashSet<>();
        while (!codes.containsAll(Arrays.asList(11, 13, 5, 6))) {
            FakePlatform.Received r = platform.next();
            codes.add(r.header().getProcessCode());
            if (r.header().getProcessCode() == 11) {
                platform.reply(r, 2, null, ResponseProto.Response.newBuilder()
                        .setTrafficStatResponse(ResponseProto.TrafficStatResponse.newBuilder().setTrafficValue(0)));
            }
        }
        await(() -> !MobileDataManager.getInstance().isMobileDataEnable());
    }

    @Test
    public void accOffSendsTheTripThenAHeartbeat() throws Exception {
        start(true);
        session(null);
        // ACC off sends pc7, and pc14 once pc7 is answered. The voltage is set to 1250 before the
        // pc14 reply and must then read 0.
        acc(false);
        FakePlatform.Received pc7 = platform.next(7);
        platform.reply(pc7, 2, null, null);
        FakePlatform.Received pc14 = platform.next(14);
        DeviceDataManager.putInt("voltage_curr", 1250);
        platform.reply(pc14, 2, null, null);
        await(() -> DeviceDataManager.getInt("voltage_curr") == 0);
    }

    @Test
    public void every24thHeartbeatWithAccOffSendsPc14OverAShortConnection() throws Exception {
        start(false);
        // With ACC off, 23 heartbeats send nothing.
        for (int i = 0; i < 23; i++) {
            manager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        }
        advance(10_000);
        Thread.sleep(200);
        assertTrue(platform.isEmpty());

        // The 24th heartbeat sends pc14. Its reply command is stored, and the app then closes that
        // socket, so the read returns -1.
        manager.performIntent(new Intent("ime.service.intent.action.ACTION_HEART_BEAT"));
        advance(10_000);
        FakePlatform.Received pc14 = platform.next();
        assertEquals(14, pc14.header().getProcessCode());
        platform.reply(pc14, 2, "YM+P8000=1", null);
        await(() -> "YM+P8000=1".equals(SharePreferenceUtil.getInstance().getString("device_at_comm")));
        assertEquals(-1, pc14.socket.getInputStream().read());
    }

    @Test
    public void platformCommandsInTheHeader() throws Exception {
        MobileDataManager.getInstance().enableMobileData();
        start(true);
        advance(10_000);
        platform.next(1);
        openSerial();

        // A frame whose message lacks the required header is dropped; the link stays.
        platform.pushRaw(new byte[]{0x0A, 0x00});
        // Commands in pushed headers switch mobile data off and on, store the YM+P8000 command,
        // and relay the force-upgrade frame to the OBD as type 0.
        platform.push(0, 2, "YM-FLOW+P8000=0");
        await(() -> !MobileDataManager.getInstance().isMobileDataEnable());
        platform.push(0, 2, "YM-FLOW+P8000=1");
        await(() -> MobileDataManager.getInstance().isMobileDataEnable());
        platform.push(0, 2, "YM+P8000=0");
        await(() -> "YM+P8000=0".equals(SharePreferenceUtil.getInstance().getString("device_at_comm")));
        byte[] upgrade = platform.push(0, 2, "YM+OBDFORCEUPGRADE");
        assertRelayedToObd(0, upgrade);
    }

    @Test
    public void safetyMonitoringGoesOverAShortConnectionWithoutTheLongOne() throws Exception {
        start(false);
        SafetyMonitoringFrame.Model model = new SafetyMonitoringFrame.Model();
        // With ACC off, pc10 carries the status and the 96 shake bytes, here checked at index 95.
        // After the reply the app closes this short connection.
        model.status = 2;
        model.bytes = new byte[96];
        model.bytes[95] = 7;
        intent("acton_safety_monitoring", "model", model);
        FakePlatform.Received pc10 = platform.next();
        assertEquals(10, pc10.header().getProcessCode());
        assertEquals(2, pc10.frame.getMessage().getRequest().getSafetyMonitoringRequest().getStatus());
        assertEquals(7, pc10.frame.getMessage().getRequest().getSafetyMonitoringRequest().getShake().byteAt(95));
        platform.reply(pc10, 2, null, null);
        assertEquals(-1, pc10.socket.getInputStream().read());
    }

    @Test
    public void safetyMonitoringWithoutShakeBytesIsStillSent() throws Exception {
        start(false);
        SafetyMonitoringFrame.Model model = new SafetyMonitoringFrame.Model();
        // With no shake bytes set, pc10 is still sent, with status 3 and an empty shake field.
        model.status = 3;
        intent("acton_safety_monitoring", "model", model);
        FakePlatform.Received pc10 = platform.next();
        assertEquals(3, pc10.frame.getMessage().getRequest().getSafetyMonitoringRequest().getStatus());
        assertTrue(pc10.frame.getMessage().getRequest().getSafetyMonitoringRequest().getShake().isEmpty());
    }
}
