/*
 * Drives the app's serial link end to end against ObdPort, the device end of the port, while the
 * paused main looper is advanced by hand. Each test opens the port either through
 * controller.onCreate with a sticky ACC broadcast or directly through SerialPortManager.open. It
 * then runs linkUp, so the device's info (10-01) and status (10-02) frames are acknowledged before
 * anything else. Intents the controller would route to other controllers are caught in sent and
 * searched by action, and TTS broadcasts are read from the application shadow. tearDown destroys
 * the controller only if onCreate ran, closes the shared manager and clears the connected flag, so
 * each test starts disconnected.
 */
package com.ym.weltero.zmx.module.vehicle;

import com.ym.weltero.zmx.framework.ControllerJoin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.ime.system.setttings.util.SystemSettingsProvider;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.Data;
import com.ym.weltero.zmx.commons.DeviceInfoUtils;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.framework.ControllerManager;
import com.ym.weltero.zmx.module.db.DbContentResolverHelper;
import com.ym.weltero.zmx.module.vehicle.bean.ObdDebugInfoBean;
import com.ym.weltero.zmx.module.vehicle.bean.ObdNetWorkBean;
import com.ym.weltero.zmx.module.vehicle.handler.FrameHandler;
import com.ym.weltero.zmx.module.vehicle.manager.DeviceDataManager;
import com.ym.weltero.zmx.module.vehicle.manager.SerialPortManager;
import com.ym.weltero.zmx.module.vehicle.model.SerialDataObject;
import com.ym.weltero.zmx.module.vehicle.util.RespondFrameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/** The OBD serial link through SerialPortController and SerialPortManager, the port being two files. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortJobsTest {

    /**
     * Action of the ACC broadcast, whose boolean extra "state" tells whether ACC is on.
     */
    private static final String ACC = "com.intent.action.ACTION_IME_ACC_STATE";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because intents are added from threads other than the test thread
     * while extra and lastObdState iterate it.
     */
    private final List<Intent> sent = new CopyOnWriteArrayList<>();
    private ObdPort obd;
    private SerialPortController controller;
    /**
     * Set only after onCreate, so tearDown calls onDestroy just for a controller that was created.
     */
    private boolean created;

    @Before
    public void setUp() throws Exception {
        obd = new ObdPort();
        // The override records intents instead of routing them, so assertions can see what the
        // controller publishes.
        controller = new SerialPortController() {
            @Override
            public void sendIntentToOtherController(Intent intent) {
                sent.add(intent);
            }
        };
    }

    @After
    public void tearDown() {
        if (created) {
            controller.onDestroy();
        }
        // The manager is a singleton shared by every test, so closing it here keeps an open port
        // from carrying into the next test.
        SerialPortManager.getInstance().close();
        DeviceDataManager.putBoolean("is_serial_connect", false);
    }

    @Test
    public void opensLinkKeepsItAliveAndReportsPresence() throws Exception {
        // ACC is made sticky before onCreate, and the test then expects the port to be open within
        // the ten idled seconds.
        setAcc(true);
        controller.onCreate();
        created = true;
        idle(10);
        awaitPort(true);
        linkUp();
        // These values come from linkUp's payloads: the 15-character ESN, version byte 3 and
        // V1.0.8 from 10-01, then voltages 1350, 1340, 1300 and 1380 from 10-02.
        assertEquals("860000000000001", SharePreferenceUtil.getInstance().getString("esn"));
        assertEquals("V1.0.8", SharePreferenceUtil.getInstance().getString("firmware_version_no"));
        assertEquals("3", SharePreferenceUtil.getInstance().getString("device_version_no"));
        assertEquals(1350, (int) DeviceDataManager.getInt("voltage_curr"));
        assertEquals(1340, (int) DeviceDataManager.getInt("voltage_avg"));
        assertEquals(1300, (int) DeviceDataManager.getInt("voltage_min"));
        assertEquals(1380, (int) DeviceDataManager.getInt("voltage_max"));
        assertTrue(DeviceDataManager.getBoolean("is_serial_connect"));

        idle(1);
        // After link-up the app sends its own 11-01 frame, whose data must be 38 bytes long.
        assertEquals(38, obd.await(0x11, 0x01).getDataLen());
        idle(9);
        // The 11-02 car-state frame carries 1 while ACC is on; the ACC-off test expects 2.
        SerialDataObject carState = obd.await(0x11, 0x02);
        assertEquals(1, carState.getData()[0]);
        assertEquals(1, lastObdState());

        // No heartbeat for more than 10 s (wall clock, which the watchdog reads): it drops the
        // link at its next check and the poll after that reports it.
        Thread.sleep(10500);
        idle(20);
        assertFalse(DeviceDataManager.getBoolean("is_serial_connect"));
        assertEquals(0, lastObdState());
    }

    @Test
    public void accOffClosesPortAfter60sUnlessAccReturns() throws Exception {
        setAcc(true);
        controller.onCreate();
        created = true;
        idle(10);
        awaitPort(true);
        linkUp();

        // accIntent updates the sticky state and also hands the intent straight to handlerIntent.
        accIntent(false);
        idle(10);
        assertEquals(2, obd.await(0x11, 0x02).getData()[0]);
        idle(20);
        // ACC comes back after 30 s (10 + 20), inside the 60 s grace, so 70 s after the first off
        // the port is still open.
        accIntent(true);
        idle(40);
        assertTrue(SerialPortManager.getInstance().getIsFlagSerial());

        accIntent(false);
        // A second ACC off with no return: after a full 60 s the port closes, and the connected
        // flag and obd state drop to false and 0.
        idle(60);
        awaitPort(false);
        assertFalse(DeviceDataManager.getBoolean("is_serial_connect"));
        assertEquals(0, lastObdState());
    }

    @Test
    public void networkRequestIsAckedAndHandedOnWhole() throws Exception {
        open();
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // 116-byte payload: the 127-byte frame reaches the app in two reads and is joined again.
        ByteBuffer payload = ByteBuffer.allocate(16 + data.length).put((byte) 0).put((byte) 3)
                .putInt(7).putInt(42).putInt(1700000000).putShort((short) data.length).put(data);
        // Payload: 0, type 3, session 7, serial 42, a 4-byte time, length 100, then the data;
        // 1+1+4+4+4+2 = 16 header bytes plus 100.
        obd.send(0x10, 0x03, payload.array());
        // The 10-83 ack echoes the payload's first two bytes (0, 3) and adds 1.
        assertArrayEquals(new byte[]{0, 3, 1}, obd.await(0x10, 0x83).getData());
        // The bean holds all 100 data bytes 0..99, which shows that the two reads were joined in
        // order.
        ObdNetWorkBean bean = (ObdNetWorkBean) extra("action_device_fetch_message", "key_serial_web_data");
        assertEquals(3, bean.getType());
        assertEquals(7, bean.getSession());
        assertEquals(42, bean.getSerial());
        assertArrayEquals(data, bean.getData());
    }

    @Test
    public void deviceInfoRequestIsAnsweredWithDeviceFields() throws Exception {
        open();
        // In seconds, the form expected in field 0 of the reply.
        long serverTime = System.currentTimeMillis() / 1000;
        DeviceDataManager.putLong("key_custom_param_server_time", serverTime);
        // Session 9 is expected in field 12 of the reply, the fourth of the five fixed trailing
        // fields.
        SharePreferenceUtil.getInstance().setSession(9);
        obd.send(0x10, 0x05, (byte) 1);
        // The 10-85 reply is comma-separated ASCII; a limit of -1 keeps trailing empty fields, so
        // the count of 14 includes them.
        String[] fields = new String(obd.await(0x10, 0x85).getData(), StandardCharsets.US_ASCII).split(",", -1);
        assertEquals(14, fields.length);
        assertEquals(String.valueOf(serverTime), fields[0]);
        assertEquals(DeviceInfoUtils.getIMEI(context), fields[2]);
        assertEquals(DeviceInfoUtils.getApkVersion(), fields[3]);
        assertEquals(Arrays.asList("1", "0", "0", "9", "1"), Arrays.asList(fields).subList(9, 14));
    }

    @Test
    public void framesSplitAcrossReadsOrFillingAWholeReadAreAnswered() throws Exception {
        open();
        // A 12-byte frame that arrives in two reads, 5 bytes and then 7.
        byte[] frame = FrameHandler.code(new SerialDataObject(1, 0x10, 0x05, new byte[]{1}));
        obd.write(Arrays.copyOf(frame, 5));
        // The 300 ms gap lets the first five bytes be read on their own, so the app must keep the
        // partial frame until the rest comes.
        Thread.sleep(300);
        obd.write(Arrays.copyOfRange(frame, 5, frame.length));
        obd.await(0x10, 0x85);
        // A 100-byte frame fills one read exactly and is answered without waiting for the next.
        byte[] text = new byte[89];
        Arrays.fill(text, (byte) 'a');
        obd.send(0x10, 0x07, text);
        assertArrayEquals(new byte[]{1}, obd.await(0x10, 0x87).getData());
    }

    @Test
    public void gpsFrameCarriesTheAltitudeAsAFloat() throws Exception {
        // Altitude is stored as text; requestGps is expected to put it as a big-endian float in
        // data bytes 26 to 29.
        SharePreferenceUtil.getInstance().putString("altitude", "123.5");
        byte[] gps = RespondFrameHelper.requestGps().getData();
        assertArrayEquals(ByteBuffer.allocate(4).putFloat(123.5f).array(), Arrays.copyOfRange(gps, 26, 30));
    }

    @Test
    public void frameWithBadCrcIsDroppedAndTheNextOneAnswered() throws Exception {
        open();
        byte[] bad = FrameHandler.code(new SerialDataObject(1, 0x10, 0x05, new byte[]{1}));
        // Flipping the low bit of the data byte makes the stored CRC mismatch.
        bad[5] ^= 1;
        obd.write(bad);
        // Unlike await, poll lets the test assert that no 10-85 comes back for the dropped frame.
        assertNull(obd.poll(0x10, 0x85, 25));
        // The next well-formed request must still be answered after the bad bytes.
        obd.send(0x10, 0x05, (byte) 1);
        obd.await(0x10, 0x85);
    }

    @Test
    public void drivingEventIsAnnouncedAndShownWhenTheSettingsAllow() throws Exception {
        // Registers the settings provider that updateDb writes; driving voice 1 and media stream
        // state 1 are the settings under which the event is announced.
        Robolectric.setupContentProvider(SystemSettingsProvider.class, SystemSettingsProvider.AUTHORITY);
        DbContentResolverHelper.getInstance().updateDb(context, "ym_driving_voice", 1);
        DbContentResolverHelper.getInstance().updateDb(context, "stream_media_state", 1);
        // The overlay lives only as long as its animation, which ends at once here: record the
        // Lottie views the app inflates and which of them reach a window.
        List<View> shown = new CopyOnWriteArrayList<>();
        LayoutInflater.from(RuntimeEnvironment.getApplication()).setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context ctx, AttributeSet attrs) {
                if (!name.endsWith("LottieAnimationView")) {
                    return null;
                }
                // Only Lottie views are built here so their attachment can be watched; returning
                // null for other names leaves them to the normal inflation.
                View view = new LottieAnimationView(ctx, attrs);
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // A view reaching a window counts as the overlay being shown.
                        shown.add(v);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                return view;
            }

            @Override
            public View onCreateView(String name, Context ctx, AttributeSet attrs) {
                return null;
            }
        });
        // As the service joins them: the serial controller's intent reaches the platform
        // controller, whose DriverCar speaks and shows the event.
        SerialPortController serial = new SerialPortController();
        // Unlike open(), this uses a plain SerialPortController, so its intents go to the
        // PlatformController and never reach sent.
        ControllerJoin.join(null, serial, new PlatformController());
        assertTrue(SerialPortManager.getInstance().open(serial));
        linkUp();

        // Event type 3 followed by four more bytes; the 10-84 ack data must be 1.
        obd.send(0x10, 0x04, (byte) 3, (byte) 0, (byte) 0, (byte) 0, (byte) 70);
        assertArrayEquals(new byte[]{1}, obd.await(0x10, 0x84).getData());
        // Exactly one TTS broadcast is expected, carrying the event's spoken text.
        assertEquals("小心前方路况，注意刹车", tts(1).getStringExtra("yunos.intent.extra.TEXT"));
        // The overlay appears asynchronously, so the loop alternates 20 ms sleeps with 1 ms looper
        // steps and gives up after 250 tries, about 5 s.
        for (int i = 0; i < 250 && shown.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        assertEquals(1, shown.size());
        // The one view that was attached must be the abnormal-event icon.
        assertEquals(R.id.lavViewAbnormalIcon, shown.get(0).getId());

        // Voice off: nothing is said (or shown) for the next event.
        DbContentResolverHelper.getInstance().updateDb(context, "ym_driving_voice", 0);
        obd.send(0x10, 0x04, (byte) 2);
        obd.await(0x10, 0x84);
        // Half a second and a full idle give any speech or overlay time to appear before checking
        // that both counts stayed at 1.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ttsCount());
        assertEquals(1, shown.size());
    }

    @Test
    public void debugTextIsAckedAndHandedOn() throws Exception {
        open();
        // A 104-byte frame: two reads, joined again.
        String text = "CAN1 500k ok; PID 0C 0D 05 polled; DTC none; odometer 123456 km; fuel 45%; battery 13.5 V; ok";
        // With 11 framing bytes this text makes a 104-byte frame, more than the 100 bytes one read
        // takes.
        obd.send(0x10, 0x07, text.getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{1}, obd.await(0x10, 0x87).getData());
        ObdDebugInfoBean bean = (ObdDebugInfoBean) extra("action_obd_debug_info_message", "key_serial_obd_debug_msg");
        // getCommand returns the whole text, so the two reads were joined.
        assertEquals(text, bean.getCommand());
    }

    @Test
    public void firmwareIsDownloadedAndSentInPacks() throws Exception {
        open();
        // Nothing stands before the comma, so no download URL is given; the ack is 1, while the
        // request with a working URL below gets 0.
        obd.send(0x20, 0x01, ",d41d8cd98f00b204e9800998ecf8427e".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{1}, obd.await(0x20, 0x81).getData());

        // 5620 = 1024 + 2048 + 2048 + 500, so the last pack carries 500 real bytes.
        byte[] firmware = new byte[5620];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7 + 3);
        }
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves known bytes, so the app's download and MD5 check run against
            // them; the URL and the lowercase hex MD5 are sent separated by a comma.
            server.enqueue(new MockResponse().setBody(new Buffer().write(firmware)));
            server.start();
            String md5 = hex(MessageDigest.getInstance("MD5").digest(firmware));
            obd.send(0x20, 0x01, (server.url("/fw.bin") + "," + md5).getBytes(StandardCharsets.US_ASCII));
            // The packs below are requested after the server has closed, so they must come from
            // the firmware the app has already fetched.
            assertArrayEquals(new byte[]{0}, obd.await(0x20, 0x81).getData());
        }
        // Pack 0 holds 1024 bytes, then 2048 each; the last announces what is left and pads 0xFF.
        assertPack(0, firmware, 0, 1024, 1024);
        // Pack 0 asked again, as after a timeout, moves no later pack.
        assertPack(0, firmware, 0, 1024, 1024);
        assertPack(1, firmware, 1024, 2048, 2048);
        assertPack(2, firmware, 3072, 2048, 2048);
        assertPack(3, firmware, 5120, 500, 2048);

        obd.send(0x20, 0x03, (byte) 1);
        assertArrayEquals(new byte[]{1}, obd.await(0x20, 0x83).getData());
    }

    /**
     * Requests pack index with 20-02 and checks the reply: two big-endian length bytes, then size
     * bytes taken from offset from and padded with 0xFF. For pack 3 the header says 500, and 1548
     * of the 2048 bytes are 0xFF.
     */
    private void assertPack(int index, byte[] firmware, int from, int length, int size) throws Exception {
        obd.send(0x20, 0x02, (byte) index);
        byte[] pack = obd.await(0x20, 0x82).getData();
        assertEquals(2 + size, pack.length);
        // High byte first, so 500 arrives as 0x01 0xF4.
        assertEquals(length, (pack[0] & 0xFF) << 8 | (pack[1] & 0xFF));
        byte[] expected = new byte[size];
        Arrays.fill(expected, (byte) 0xFF);
        System.arraycopy(firmware, from, expected, 0, length);
        assertArrayEquals(expected, Arrays.copyOfRange(pack, 2, pack.length));
    }

    /** Opens the port as ACC on does, with the controller as the manager's callback. */
    private void open() throws Exception {
        assertTrue(SerialPortManager.getInstance().open(controller));
        linkUp();
    }

    /** The OBD introduces itself (10-01) and sends its status (10-02); the app answers both. */
    private void linkUp() throws Exception {
        // 24-byte 10-01 payload: 15 ESN characters, bytes 0, 3 and 0, then the 6 characters of
        // V1.0.8 (15 + 3 + 6).
        ByteBuffer info = ByteBuffer.allocate(24).put("860000000000001".getBytes(StandardCharsets.US_ASCII))
                .put((byte) 0).put((byte) 3).put((byte) 0).put("V1.0.8".getBytes(StandardCharsets.US_ASCII));
        obd.send(0x10, 0x01, info.array());
        assertArrayEquals(new byte[]{1}, obd.await(0x10, 0x81).getData());
        // 25-byte 10-02 payload: 1, 1, session 7 as an int, three zero bytes, then current,
        // average, minimum and maximum voltage as ints (2 + 4 + 3 + 16).
        ByteBuffer status = ByteBuffer.allocate(25).put(new byte[]{1, 1}).putInt(7).put(new byte[]{0, 0, 0})
                .putInt(1350).putInt(1340).putInt(1300).putInt(1380);
        obd.send(0x10, 0x02, status.array());
        assertArrayEquals(new byte[]{1}, obd.await(0x10, 0x82).getData());
    }

    private void setAcc(boolean on) {
        // Sticky, so the last ACC state can still be read by a receiver that registers afterwards.
        context.sendStickyBroadcast(new Intent(ACC).putExtra("state", on));
    }

    private void accIntent(boolean on) {
        setAcc(on);
        Bundle extras = new Bundle();
        extras.putBoolean("state", on);
        // The extra is also wrapped in a Bundle under bundle_extras, the form in which
        // handlerIntent receives it here.
        controller.handlerIntent(new Intent(ACC).putExtra("bundle_extras", extras));
    }

    /**
     * Each step moves the main looper clock one second and then sleeps 30 ms of real time so
     * background threads can act between steps.
     */
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
    }

    private static void awaitPort(boolean open) throws InterruptedException {
        // Thread 3 opens and closes the port; each 1 ms step of the clock wakes its looper again.
        for (int i = 0; i < 250 && SerialPortManager.getInstance().getIsFlagSerial() != open; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // Fails if the port flag does not reach the wanted state within 250 tries of about 20 ms.
        assertEquals(open, SerialPortManager.getInstance().getIsFlagSerial());
    }

    /**
     * Returns arg0 of the newest obd-state intent and fails if none was sent.
     */
    private int lastObdState() throws InterruptedException {
        Intent last = null;
        for (Intent intent : sent) {
            if ("action_device_info_obd_state".equals(intent.getAction())) {
                last = intent;
            }
        }
        assertTrue("no action_device_info_obd_state", last != null);
        return ((Data) last.getSerializableExtra("key_params")).arg0;
    }

    /**
     * Polls for up to 250 × 20 ms, about 5 s, and returns the extra of the first intent with the
     * action, so the earliest such intent wins.
     */
    private Object extra(String action, String key) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (Intent intent : sent) {
                if (action.equals(intent.getAction())) {
                    return intent.getSerializableExtra(key);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    /** The n-th TTS broadcast the app sent; waits for it. */
    private Intent tts(int n) throws InterruptedException {
        for (int i = 0; i < 250 && ttsCount() < n; i++) {
            Thread.sleep(20);
        }
        assertEquals(n, ttsCount());
        Intent last = null;
        // Keeps the last matching broadcast, which is the n-th because the count was just checked
        // to be n.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            last = "YUNOSCAR_VOICE_STANDARD_BROADCAST_RECV".equals(intent.getAction()) ? intent : last;
        }
        return last;
    }

    private int ttsCount() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "YUNOSCAR_VOICE_STANDARD_BROADCAST_RECV".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, the same form as the checksum text sent earlier.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
