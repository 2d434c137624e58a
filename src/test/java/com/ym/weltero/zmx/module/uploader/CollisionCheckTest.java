/*
 * Tests AntiCollisionHelper's speed check after an event, fed with AMap fixes through
 * LocationManager, and the TestCollisionActivity buttons against UploadHosts. The Config
 * instruments EventUploadController and LocationManager for Robolectric. The check tests align the
 * fake clock to x.500 s, record marks with onCheckMark, start isCollisionHappened with
 * results::add as the callback, then drive() reports one fix per fake second.
 */
package com.ym.weltero.zmx.module.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.ym.weltero.zmx.R;
import com.ym.weltero.zmx.commons.SharePreferenceUtil;
import com.ym.weltero.zmx.module.location.LocationManager;
import com.ym.weltero.zmx.module.uploader.data.model.AccData;
import com.ym.weltero.zmx.module.uploader.data.model.AntiCheckData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The anti-collision check on the recorded AMap fixes (native WelteroShake stand-in) and the
 * TestCollisionActivity screen (sensitivity sync: CollisionSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.ym.weltero.zmx.module.uploader.EventUploadController",
        "com.ym.weltero.zmx.module.location.LocationManager"})
public class CollisionCheckTest {

    // Started in setUp and stopped in tearDown for each test.
    private UploadHosts hosts;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AntiCheckData<AccData>> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        hosts = new UploadHosts().start();
    }

    @After
    public void tearDown() throws Exception {
        hosts.stop();
    }

    @Test
    public void sharpSpeedDropAfterTheEventConfirmsTheCollision() {
        AntiCollisionHelper helper = AntiCollisionHelper.getInstance();
        // Aligned so that each fix from drive() lands just before the check's tick for that
        // second.
        long t = alignClock();
        AccData photo = mark(t, 1);
        helper.onCheckMark(photo);
        helper.onCheckMark(mark(t, 2));
        // The marks at t share the photo's sid, while the one 60 s later has another sid; the
        // result holds exactly the two with the photo's sid.
        helper.onCheckMark(mark(t + 60_000, 2));
        helper.isCollisionHappened(photo, results::add);
        // Speeds 72, 72, 70, 30, 0 km/h give the sharp drop that confirms a collision.
        drive(72, 72, 70, 30, 0);

        assertEquals(1, results.size());
        assertTrue(results.get(0).successful);
        assertEquals(2, results.get(0).data.size());
        for (AccData d : results.get(0).data) {
            assertEquals(photo.getSid(), d.getSid());
        }
    }

    @Test
    public void steadySpeedEndsTheCheckWithoutCallback() {
        AntiCollisionHelper helper = AntiCollisionHelper.getInstance();
        AccData photo = mark(alignClock(), 1);
        helper.onCheckMark(photo);
        helper.isCollisionHappened(photo, results::add);
        // A gradual fall from 60 to 45 km/h gives no callback; 40 more seconds let the check end,
        // after which the location list is empty.
        drive(60, 58, 55, 50, 45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertTrue(results.isEmpty());
        assertTrue(LocationManager.getInstance(context).getLocationList().isEmpty());
    }

    @Test
    public void testScreenDrivesAuthAndTheUploads() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Files of fixed size on external storage for the upload buttons; the 700000-byte video
        // goes up in two parts.
        sized(new File(root, "test3.jpg"), 1500);
        sized(new File(root, "test.mp4"), 700_000);
        TestCollisionActivity activity = Robolectric.buildActivity(TestCollisionActivity.class).setup().get();
        activity.findViewById(R.id.btnUploadAuth).performClick();
        // The auth button stores key_oss_data in shared preferences.
        UploadHosts.await(() -> !TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString("key_oss_data")));

        activity.findViewById(R.id.btnUploadPic).performClick();
        UploadHosts.await(() -> hosts.count("/zmx/app/push") == 1);
        // The picture push is sent with actionType "3".
        assertEquals("3", new JSONObject(UploadHosts.parameters(hosts.to("/zmx/app/push").get(0))).getString("actionType"));
        activity.findViewById(R.id.btnUploadStart).performClick();
        UploadHosts.await(() -> hosts.count("/zmx/ops/push") == 2);
        // Requests to the video's object path carrying partNumber= are the multipart parts; there
        // must be two.
        assertEquals(2, hosts.to("/bkt/p8000/dev/s1-test.mp4").stream().filter(r -> r.getPath().contains("partNumber=")).count());
    }

    /** Moves the device clock to half a second past a whole second and returns it. */
    private static long alignClock() {
        long now = ShadowSystem.currentTimeMillis();
        // Idles 1500 - now % 1000 ms: for now % 1000 = 200 that is 1300 ms, and for 800 it is 700
        // ms, always ending at x.500 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500 - now % 1000));
        return ShadowSystem.currentTimeMillis();
    }

    private static AccData mark(long time, int fileType) {
        AccData d = new AccData();
        d.setEventId(1);
        d.setFileType(fileType);
        // actionTime is whole seconds, and sid is that value times 1000 as a string, so marks in
        // the same second share a sid.
        d.setActionTime((int) (time / 1000));
        d.setSid(d.getActionTime() * 1000L + "");
        return d;
    }

    /**
     * One AMap fix a second, each reported just before the check's tick for that second looks for
     * it (the check started half a second past a whole second).
     */
    private void drive(int... kmh) {
        LocationManager locations = LocationManager.getInstance(context);
        for (int i = 0; i < kmh.length; i++) {
            AMapLocation fix = new AMapLocation("gps");
            fix.setErrorCode(0);
            fix.setLatitude(30.1);
            fix.setLongitude(120.1);
            fix.setAddress("A省B市");
            // AMap speed is in m/s, so km/h is divided by 3.6.
            fix.setSpeed(kmh[i] / 3.6f);
            locations.onLocationChanged(fix);
            // From x.500 the first 500 ms reaches the next whole second, then each fix is one
            // second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 500 : 1000));
        }
    }



    // Creates parent folders and sets the file's length without writing content.
    private static void sized(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
    }
}
